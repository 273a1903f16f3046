/*
 * A response type with no fields and no toString of its own. CREATOR rebuilds it from a Parcel,
 * and its writeToParcel writes nothing.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;

import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResUpdatePushToken extends ResMsg {

    public ResUpdatePushToken() {
        super();
    }

    /**
     * This hands the Parcel to the superclass and reads nothing more, in line with the empty
     * writeToParcel below.
     */
    public ResUpdatePushToken(Parcel parcel) {
        super(parcel);
    }

    public static final Creator<ResUpdatePushToken> CREATOR = new Creator<ResUpdatePushToken>() {
        @Override
        public ResUpdatePushToken createFromParcel(Parcel in) {
            return new ResUpdatePushToken(in);
        }

        @Override
        public ResUpdatePushToken[] newArray(int size) {
            return new ResUpdatePushToken[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}

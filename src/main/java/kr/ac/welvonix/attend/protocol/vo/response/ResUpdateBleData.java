/*
 * A response type with no fields of its own. It writes nothing to a Parcel, is rebuilt through
 * CREATOR from the Parcel constructor, and prints as an empty JSON-like object.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;

import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResUpdateBleData extends ResMsg {
    @Override
    public String toString() {
        return "{}";
    }

    public ResUpdateBleData() {
        super();
    }

    public ResUpdateBleData(Parcel parcel) {
        super(parcel);
    }

    public static final Creator<ResUpdateBleData> CREATOR = new Creator<ResUpdateBleData>() {

        @Override
        public ResUpdateBleData createFromParcel(Parcel in) {
            return new ResUpdateBleData(in);
        }

        @Override
        public ResUpdateBleData[] newArray(int size) {
            return new ResUpdateBleData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * No fields are declared in this class, so there is nothing of its own to write.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}

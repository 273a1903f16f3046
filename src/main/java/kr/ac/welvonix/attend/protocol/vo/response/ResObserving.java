/*
 * Response type with no fields beyond ResMsg; toString returns "{}", writeToParcel writes nothing,
 * and the Parcel constructor only delegates to ResMsg(Parcel).
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResObserving extends ResMsg {


    //----------------------------------------
    //  Constuctor
    //----------------------------------------
    public ResObserving() {

    }

    @Override
    public String toString() {
        String str = "{";

        str += "}";
        return str;
    }


    //------------------------------
    //  Parcelable
    //------------------------------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<ResObserving> CREATOR = new Parcelable.Creator<ResObserving>() {
        public ResObserving createFromParcel(Parcel in) {
            return new ResObserving(in);
        }

        public ResObserving[] newArray(int size) {
            return new ResObserving[size];
        }
    };

    /**
     * Only the parent reads from the Parcel; no reads for this class follow.
     */
    public ResObserving(Parcel in) {
        super(in);
    }
}

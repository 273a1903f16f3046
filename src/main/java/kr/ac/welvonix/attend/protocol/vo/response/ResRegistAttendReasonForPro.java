/*
 * Response type with no fields beyond ResMsg; toString returns "{}", writeToParcel writes nothing,
 * and the Parcel constructor only delegates to ResMsg(Parcel).
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResRegistAttendReasonForPro extends ResMsg {

    public ResRegistAttendReasonForPro() {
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

    public static final Parcelable.Creator<ResRegistAttendReasonForPro> CREATOR = new Parcelable.Creator<ResRegistAttendReasonForPro>() {
        public ResRegistAttendReasonForPro createFromParcel(Parcel in) {
            return new ResRegistAttendReasonForPro(in);
        }

        public ResRegistAttendReasonForPro[] newArray(int size) {
            return new ResRegistAttendReasonForPro[size];
        }
    };

    /**
     * All reading is left to ResMsg(Parcel); this class takes nothing further from the Parcel.
     */
    public ResRegistAttendReasonForPro(Parcel in) {
        super(in);
    }
}

/*
 * Carries the body text of one push message on top of ResMsg. writeToParcel puts that single
 * string into a Parcel. The Parcel constructor reads it back after super(in) has consumed the
 * parent's part. toString prefixes the runtime class name to the field.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResPushHistoryDetail extends ResMsg {
    public String msgContent;                       //  push 내용


    //----------------------------------------
    //  Constuctor
    //----------------------------------------
    public ResPushHistoryDetail() {
    }

    @Override
    public String toString() {
        // getSimpleName uses the runtime class, so a subclass instance prints the subclass name
        // rather than ResPushHistoryDetail.
        String str = getClass().getSimpleName() + "{";
        str += "\"msgContent\":\"" + msgContent + "\"";
        str += "}";
        return str;
    }


    //----------------------------------------
    //  Parcelable
    //----------------------------------------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgContent);
    }

    public static final Parcelable.Creator<ResPushHistoryDetail> CREATOR = new Parcelable.Creator<ResPushHistoryDetail>() {
        public ResPushHistoryDetail createFromParcel(Parcel in) {
            return new ResPushHistoryDetail(in);
        }

        public ResPushHistoryDetail[] newArray(int size) {
            return new ResPushHistoryDetail[size];
        }
    };

    public ResPushHistoryDetail(Parcel in) {
        super(in);

        // Read only after super(in), so the Parcel being read must hold the parent's data ahead of
        // this string.
        msgContent = in.readString();
    }
}

/*
 * Request message with code "R015" carrying one lecture id. When parcelled, the id is written
 * after the ReqMsg header and the Parcel constructor reads it back from that spot. toString
 * renders it as a one-field JSON-like text.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

public class ReqWeekList extends ReqMsg {
    public String lectureId;

    public ReqWeekList() {
        // lectureId stays null until the caller assigns it.
        super(Message.API_MESSAGE_VERSION, "R015");
    }

    @Override
    public String toString() {
        return "{\"lectureId\":\"" + lectureId + "\"}";
    }

    public static final Creator<ReqWeekList> CREATOR = new Creator<ReqWeekList>() {
        @Override
        public ReqWeekList createFromParcel(Parcel in) {
            return new ReqWeekList(in);
        }

        @Override
        public ReqWeekList[] newArray(int size) {
            return new ReqWeekList[size];
        }
    };
    public int describeContents() {
        return 0;
    }


    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(lectureId);
    }

    public ReqWeekList(Parcel in) {
        // Reading the header first keeps lectureId aligned with where writeToParcel wrote it.
        super(in);
        lectureId = in.readString();
    }
}

/*
 * Request message with code "R013" carrying a user id and a current-date string, both null until
 * set. When parcelled it writes the ReqMsg header, then userId, then currentDate, and the Parcel
 * constructor reads them back in that same sequence.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

public class ReqTimeTable extends ReqMsg {
    public String userId;
    public String currentDate;

    public ReqTimeTable() {
        super(Message.API_MESSAGE_VERSION, "R013");
    }

    @Override
    public String toString() {
        return "{\"userId\":\"" + userId + "\", \"currentDate\":\"" + currentDate + "\"}";
    }

    public static final Creator<ReqTimeTable> CREATOR = new Creator<ReqTimeTable>() {
        @Override
        public ReqTimeTable createFromParcel(Parcel in) {
            return new ReqTimeTable(in);
        }

        @Override
        public ReqTimeTable[] newArray(int size) {
            return new ReqTimeTable[size];
        }
    };
    public int describeContents() {
        return 0;
    }


    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(userId);
        out.writeString(currentDate);
    }

    public ReqTimeTable(Parcel in) {
        // The header must be consumed first so that userId and currentDate line up with where
        // writeToParcel put them.
        super(in);
        userId = in.readString();
        currentDate = in.readString();
    }
}

/*
 * Request message tagged with code "R008" and the shared API message version, carrying a student
 * id, a year-term, a week type and a page number as strings. It can be flattened into an Android
 * Parcel and rebuilt from one. The ReqMsg header goes first, then the four fields in a fixed
 * order. toString renders the fields as JSON-like text.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

public class ReqStudentAttendHistoryForStu extends ReqMsg {
    public String yearTerm;
    public String weekType;
    public String studentId;
    public String pageNum;

    public ReqStudentAttendHistoryForStu() {
        // Every instance built this way carries code "R008", and all four fields stay null until
        // the caller assigns them.
        super(Message.API_MESSAGE_VERSION, "R008");
    }

    @Override
    public String toString() {
        // Each field is wrapped in quotes, so a null field appears as the word null inside quotes
        // rather than as a bare JSON null.
        return "{\"studentId\":\"" + studentId + "\", \"yearTerm\":\""+yearTerm+"\", \"weekType\":\"" + weekType +"\", \"pageNum\":"+"\"" + pageNum +  "\"}";
    }

    public static final Creator<ReqStudentAttendHistoryForStu> CREATOR = new Creator<ReqStudentAttendHistoryForStu>() {
        @Override
        public ReqStudentAttendHistoryForStu createFromParcel(Parcel in) {
            return new ReqStudentAttendHistoryForStu(in);
        }

        @Override
        public ReqStudentAttendHistoryForStu[] newArray(int size) {
            return new ReqStudentAttendHistoryForStu[size];
        }
    };
    public int describeContents() {
        return 0;
    }


    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // The fields go after the header as studentId, yearTerm, weekType, pageNum. The Parcel
        // constructor reads them in this same order, so changing one side alone shifts every later
        // value.
        out.writeString(studentId);
        out.writeString(yearTerm);
        out.writeString(weekType);
        out.writeString(pageNum);

    }

    public ReqStudentAttendHistoryForStu(Parcel in) {
        super(in);
        studentId = in.readString();
        yearTerm = in.readString();
        weekType = in.readString();
        pageNum = in.readString();

    }
}

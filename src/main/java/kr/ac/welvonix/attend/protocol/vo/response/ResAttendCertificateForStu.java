/*
 * Response message describing one student's attendance for a lecture. It holds the lecture, room
 * and professor names, the attendance status and time, the current and total period, and four
 * running totals. All twelve values are strings and are parcelled one after another in declaration
 * order, which the Parcel constructor reads back identically. toString renders eleven of them as
 * JSON-like text, leaving out lectureNm.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;

import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResAttendCertificateForStu extends ResMsg {

    public String lectureId;
    public String lectureNm;
    public String roomNm;
    public String profNm;

    public String attendStatus;
    public String attendTime;
    public String currentPeriod;
    public String totalPeriod;

    /**
     * The totals are kept as strings, so any arithmetic needs parsing by the caller, and a missing
     * total stays null.
     */
    public String cntAttend;// 총 출석건수
    public String cntLate;// 총 지각건수
    public String cntAbsence;// 총 결석건수
    public String cntEarly;// 총 조퇴건수

    /**
     * The no-argument constructor leaves every field null.
     */
    public ResAttendCertificateForStu() {}

    @Override
    public String toString() {
        return "{\"lectureId\":\"" + lectureId + "\", \"roomNm\":\"" + roomNm + "\", \"profNm\":" + "\"" +  profNm + "\", \"attendStatus\":\"" + attendStatus+ "\", \"attendTime\":\"" + attendTime + "\", " +
                "\"currentPeriod\":" + "\"" +  currentPeriod + "\", \"totalPeriod\":" + "\"" +  totalPeriod+ "\", \"cntAttend\":\"" + cntAttend + "\", \"cntLate\":" + "\"" +  cntLate + "\", " +
                "\"cntAbsence\":" + "\"" +  cntAbsence+ "\", \"cntEarly\":\"" + cntEarly + "\"}";
    }

    public static final Creator<ResAttendCertificateForStu> CREATOR = new Creator<ResAttendCertificateForStu>() {
        @Override
        public ResAttendCertificateForStu createFromParcel(Parcel in) {
            return new ResAttendCertificateForStu(in);
        }

        public ResAttendCertificateForStu[] newArray(int size) {
            return new ResAttendCertificateForStu[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        // The twelve strings are written in declaration order and the Parcel constructor reads
        // them in the same order. A new field must therefore be added at the same position in
        // both.
        out.writeString(lectureId);
        out.writeString(lectureNm);
        out.writeString(roomNm);
        out.writeString(profNm);
        out.writeString(attendStatus);
        out.writeString(attendTime);
        out.writeString(currentPeriod);
        out.writeString(totalPeriod);
        out.writeString(cntAttend);
        out.writeString(cntLate);
        out.writeString(cntAbsence);
        out.writeString(cntEarly);
    }

    public ResAttendCertificateForStu(Parcel in) {
        super(in);
        lectureId = in.readString();
        lectureNm = in.readString();
        roomNm = in.readString();
        profNm = in.readString();

        attendStatus = in.readString();
        attendTime = in.readString();
        currentPeriod = in.readString();
        totalPeriod = in.readString();

        cntAttend = in.readString();
        cntLate = in.readString();
        cntAbsence= in.readString();
        cntEarly = in.readString();
    }
}

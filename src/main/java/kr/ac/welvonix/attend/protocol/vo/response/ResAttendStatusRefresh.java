/*
 * Response message for an attendance status refresh. It holds the day, lecture and term, campus
 * presence, the student's attendance status and time, five running totals, verification type, flag
 * and time, the professor-side status and time, the next lecture id, campus and professor names,
 * and lists of today's lectures and of auth numbers. Twenty strings are parcelled first in
 * declaration order, followed by the two typed lists. The Parcel constructor reads everything back
 * in that same sequence. AuthNumList is a nested one-string Parcelable used for the second list.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.welvonix.attend.protocol.vo.LectureList;
import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResAttendStatusRefresh extends ResMsg {
    public String day;
    public String lectureId;
    public String term;
    public String inCollegeStatus;
    public String attendStatus;
    public String attendTime;
    /**
     * Fields ending in YN are kept as raw strings, and nothing here interprets their values.
     */
    public String bleAttendYN;
    public String cntAttend;// 총 출석건수
    public String cntLate;// 총 지각건수
    public String cntAbsence;// 총 결석건수
    public String cntUnknown;// 총 미확건수
    public String cntEarly;// 총 조퇴건수
    public String verifyType;
    public String verifyYN;
    public String verifyTime;
    public String attendStatusProf;
    public String attendTimeProf;
    public String nextLectureId;
    public String campusNm;
    public String profNm;



    /**
     * Both lists start empty in each constructor, so toString and writeToParcel see an empty list
     * unless a caller assigns null.
     */
    public ArrayList<LectureList> todayLectureList;
    public ArrayList<AuthNumList> authNumList;


    public ResAttendStatusRefresh() {
        todayLectureList = new ArrayList<LectureList>();
        authNumList = new ArrayList<AuthNumList>();
    }

    @Override
    public String toString(){
        // Builds a JSON-like text from every string field in declaration order, then appends both
        // lists through their own toString.
        return "{"+
                "\"day\":\""+day+", "+

                "\"lectureId\":\""+lectureId+", "+
                "\"term\":\""+term+", "+
                "\"inCollegeStatus\":"+"\"" + inCollegeStatus+  "\", "+
                "\"attendStatus\":"+"\"" + attendStatus+  "\", "+
                "\"attendTime\":"+"\"" + attendTime+  "\", "+
                "\"bleAttendYN\":"+"\"" + bleAttendYN+  "\", "+
                "\"cntAttend\":"+"\"" + cntAttend+  "\", "+
                "\"cntLate\":"+"\"" + cntLate+  "\", "+
                "\"cntAbsence\":"+"\"" + cntAbsence+  "\", "+
                "\"cntUnknown\":"+"\"" + cntUnknown+  "\", "+
                "\"cntEarly\":"+"\"" + cntEarly+  "\", "+
                "\"verifyType\":"+"\"" + verifyType+  "\", "+
                "\"verifyYN\":"+"\"" + verifyYN+  "\", "+
                "\"verifyTime\":"+"\"" + verifyTime+  "\", "+
                "\"attendStatusProf\":"+"\"" + attendStatusProf+  "\", "+
                "\"attendTimeProf\":"+"\"" + attendTimeProf+  "\", "+
                "\"nextLectureId\":"+"\"" + nextLectureId+  "\", "+
                "\"campusNm\":"+"\"" + campusNm+  "\", "+
                "\"profNm\":"+"\""+profNm+"\", "+
                "\"todayLectureList\":" +"\"" + todayLectureList+ "\", "+
                "\"authNumList\":"+authNumList+
                "}";

    }

    public static final Creator<ResAttendStatusRefresh> CREATOR = new Creator<ResAttendStatusRefresh>() {
        @Override
        public ResAttendStatusRefresh createFromParcel(Parcel in) {
            return new ResAttendStatusRefresh(in);
        }

        public ResAttendStatusRefresh[] newArray(int size) {
            return new ResAttendStatusRefresh[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Twenty strings go out in declaration order, then the two typed lists. The constructor's
        // reads follow exactly this sequence, so a new field must be inserted at the same position
        // on both sides.
        out.writeString(day);
        out.writeString(lectureId);
        out.writeString(term);
        out.writeString(inCollegeStatus);
        out.writeString(attendStatus);
        out.writeString(attendTime);
        out.writeString(bleAttendYN);
        out.writeString(cntAttend);
        out.writeString(cntLate);
        out.writeString(cntAbsence);
        out.writeString(cntUnknown);
        out.writeString(cntEarly);
        out.writeString(verifyType);
        out.writeString(verifyYN);
        out.writeString(verifyTime);
        out.writeString(attendStatusProf);
        out.writeString(attendTimeProf);
        out.writeString(nextLectureId);
        out.writeString(campusNm);
        out.writeString(profNm);
        // Each LectureList element is flattened by its own writeToParcel and rebuilt by
        // LectureList.CREATOR, so that class governs this segment's layout.
        out.writeTypedList(this.todayLectureList);
        out.writeTypedList(this.authNumList);
    }

    public ResAttendStatusRefresh(Parcel in) {
        super(in);
        day = in.readString();
        lectureId = in.readString();
        term = in.readString();
        inCollegeStatus = in.readString();
        attendStatus = in.readString();
        attendTime = in.readString();
        bleAttendYN = in.readString();
        cntAttend = in.readString();
        cntLate = in.readString();
        cntAbsence = in.readString();
        cntUnknown = in.readString();
        cntEarly = in.readString();
        verifyType = in.readString();
        verifyYN = in.readString();
        verifyTime = in.readString();
        attendStatusProf = in.readString();
        attendTimeProf = in.readString();
        nextLectureId = in.readString();
        campusNm = in.readString();
        profNm = in.readString();

        // The lists are recreated before reading because readTypedList fills an existing list
        // instead of returning one.
        todayLectureList = new ArrayList<>();
        authNumList = new ArrayList<>();
        // The lecture list is read before the auth-number list, matching the write order.
        in.readTypedList(this.todayLectureList, LectureList.CREATOR);
        in.readTypedList(this.authNumList, AuthNumList.CREATOR);
    }

    /**
     * Wraps one auth number string so it can travel inside a typed list.
     */
    public static class AuthNumList implements Parcelable{
        public String authNum;





        /**
         * Leaves authNum null until set.
         */
        public AuthNumList(){

        }

        @Override
        public String toString() {
            return "{\"domainNm\":\"" + authNum + "\"}";
        }

        public void writeToParcel(Parcel out, int flags) {
            out.writeString(authNum);
        }

        /**
         * Reads back the single string that writeToParcel writes.
         */
        public AuthNumList(Parcel in){
            authNum = in.readString();
        }
        public static final Creator<AuthNumList> CREATOR = new Creator<AuthNumList>() {
            @Override
            public AuthNumList createFromParcel(Parcel in){
                return new AuthNumList(in);
            }

            @Override
            public AuthNumList[] newArray(int size){
                return new AuthNumList[size];
            }

        };

        public int describeContents(){
            return 0;
        }
    }




}

/*
 * Holds per-student attendance rows for a lecture, together with lecture-level strings such as
 * lectureId, nextPageNum and attendHoldYn. Each StudentAttendList row is Parcelable, with nineteen
 * string fields plus a selected flag that never enters the parcel. The outer class writes its five
 * strings and then the row list. The Parcel constructor reads them back in the same order,
 * rebuilding rows through StudentAttendList.CREATOR, and toString nests each row's own text inside
 * the outer text.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.welvonix.attend.protocol.vo.ResMsg;

import app.attend.util.MessageParserFactory;

public class ResLectureAttendStudentListForPro extends ResMsg{
    public String lectureId;    /* 강의ID       */
    public String nextPageNum;
    public String lectureProcStatus;
    public String finishStanWord;  /* 출석인정문구   */
    /**
     * Separate from the per-row attendHoldYn in StudentAttendList; each one is parcelled by its
     * own class.
     */
    public String attendHoldYn;
    /**
     * Created at declaration so readTypedList in the Parcel constructor fills an existing empty
     * list instead of a null one.
     */
    public ArrayList<StudentAttendList> studentAttendList = new ArrayList<StudentAttendList>();

    public ResLectureAttendStudentListForPro() {
    }

    @Override
    public String toString() {
        // ArrayList.toString joins each row's toString inside brackets, and that whole text lands
        // inside quotes here, e.g. one row gives "studentAttendList":"[{"stdId":...}]".
        return "{"
                +"\"lectureId\":\""+lectureId+"\", "
                +"\"nextPageNum\":\""+nextPageNum+"\", "
                +"\"lectureProcStatus\":\""+lectureProcStatus+"\", "
                +"\"finishStanWord\":\""+finishStanWord+"\", "
                +"\"attendHoldYn\":\""+attendHoldYn+"\", "
                +"\"studentAttendList\":\""+studentAttendList+"\"}";
    }

    /**
     * Row type for one student. Every attendance value, counts included, is a string here, and
     * this class does no parsing.
     */
    public static class StudentAttendList implements Parcelable {

        public String stdId;    /* 학생ID       */
        public String classNm;
        public String stdNm;
        public String attendStatus;
        public String reason;
        public String signFailAttend;
        public String signAlertAttend;
        public String signAlertBleLoc;
        /**
         * Counts such as attendCnt and lateCnt arrive and are parcelled as strings; a null or
         * non-numeric value passes through unchanged.
         */
        public String attendCnt;
        public String lateCnt;
        public String earlyCnt;
        public String absenceCnt;
        public String stdImgUrl;
        public String inCollegeStatus;
        public String bigo;
        public String attendTargetYn;
        public String hbChk;
        public String signCounseling;    /* 상담 출석 여부  */
        public String attendHoldYn;
        /**
         * Neither written by writeToParcel nor read by the Parcel constructor, so a row rebuilt
         * from a parcel always has selected false, whatever it held before. It is the only field
         * marked with MessageParserFactory.Exclude.
         */
        @MessageParserFactory.Exclude public boolean selected = false;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The nineteen strings go out in declaration order. The Parcel constructor reads them
            // in that same order, so a new field must go in at the same position in both methods.
            dest.writeString(stdId);
            dest.writeString(classNm);
            dest.writeString(stdNm);
            dest.writeString(attendStatus);
            dest.writeString(reason);
            dest.writeString(signFailAttend);
            dest.writeString(signAlertAttend);
            dest.writeString(signAlertBleLoc);
            dest.writeString(attendCnt);
            dest.writeString(lateCnt);

            dest.writeString(earlyCnt);
            dest.writeString(absenceCnt);
            dest.writeString(stdImgUrl);
            dest.writeString(inCollegeStatus);
            dest.writeString(bigo);
            dest.writeString(attendTargetYn);
            dest.writeString(hbChk);
            dest.writeString(signCounseling);
            dest.writeString(attendHoldYn);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<StudentAttendList> CREATOR = new Parcelable.Creator<StudentAttendList>() {
            @Override
            public StudentAttendList createFromParcel(Parcel source) {
                return new StudentAttendList(source);
            }

            @Override
            public StudentAttendList[] newArray(int size) {
                return new StudentAttendList[size];
            }
        };

        /**
         * Reads each string back by position; a change in writeToParcel order would put, for
         * example, classNm's value into stdId.
         */
        public StudentAttendList(Parcel source) {
            this.stdId = source.readString();
            this.classNm = source.readString();
            this.stdNm = source.readString();
            this.attendStatus = source.readString();
            this.reason = source.readString();
            this.signFailAttend = source.readString();
            this.signAlertAttend = source.readString();
            this.signAlertBleLoc = source.readString();
            this.attendCnt = source.readString();
            this.lateCnt = source.readString();

            this.earlyCnt = source.readString();
            this.absenceCnt = source.readString();
            this.stdImgUrl = source.readString();
            this.inCollegeStatus = source.readString();
            this.bigo = source.readString();
            this.attendTargetYn = source.readString();
            this.hbChk = source.readString();
            this.signCounseling = source.readString();
            this.attendHoldYn = source.readString();
        }

        @Override
        public String toString() {
            return "{"
                    +"\"stdId\":\""+stdId+"\", "
                    +"\"classNm\":\""+classNm+"\", "
                    +"\"stdNm\":\""+stdNm+"\", "
                    +"\"attendStatus\":\""+attendStatus+"\", "
                    +"\"reason\":\""+reason+"\", "
                    +"\"signFailAttend\":\""+signFailAttend+"\", "
                    +"\"signAlertAttend\":\""+signAlertAttend+"\", "
                    +"\"signAlertBleLoc\":\""+signAlertBleLoc+"\", "
                    +"\"attendCnt\":\""+attendCnt+"\", "
                    +"\"lateCnt\":\""+lateCnt+"\", "
                    +"\"earlyCnt\":\""+earlyCnt+"\", "
                    +"\"absenceCnt\":\""+absenceCnt+"\", "
                    +"\"stdImgUrl\":\""+stdImgUrl+"\", "
                    +"\"inCollegeStatus\":\""+inCollegeStatus+"\", "
                    +"\"bigo\":\""+bigo+"\", "
                    +"\"attendTargetYn\":\""+attendTargetYn+"\", "
                    +"\"hbChk\":\""+hbChk+"\", "
                    +"\"signCounseling\":\""+signCounseling+"\", "
                    +"\"attendHoldYn\":\""+attendHoldYn+"\"}";
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lectureId);
        dest.writeString(nextPageNum);
        dest.writeString(lectureProcStatus);
        dest.writeString(finishStanWord);
        dest.writeString(attendHoldYn);
        // Comes last, after the five strings. writeTypedList writes the list size and then each
        // row through StudentAttendList.writeToParcel.
        dest.writeTypedList(studentAttendList);
    }

    public static final Parcelable.Creator<ResLectureAttendStudentListForPro> CREATOR = new Parcelable.Creator<ResLectureAttendStudentListForPro>() {
        @Override
        public ResLectureAttendStudentListForPro createFromParcel(Parcel source) {
            return new ResLectureAttendStudentListForPro(source);
        }

        @Override
        public ResLectureAttendStudentListForPro[] newArray(int size) {
            return new ResLectureAttendStudentListForPro[size];
        }
    };

    public ResLectureAttendStudentListForPro(Parcel source) {
        // ResMsg gets the parcel first. Then come the five strings and finally the rows, mirroring
        // writeToParcel.
        super(source);
        this.lectureId = source.readString();
        this.nextPageNum = source.readString();
        this.lectureProcStatus = source.readString();
        this.finishStanWord = source.readString();
        this.attendHoldYn = source.readString();
        // Fills studentAttendList, already an empty ArrayList from its declaration; two stored
        // rows yield two StudentAttendList objects built by CREATOR.
        source.readTypedList(studentAttendList,StudentAttendList.CREATOR);
    }
}

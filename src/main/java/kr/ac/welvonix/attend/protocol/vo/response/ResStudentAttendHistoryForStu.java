/*
 * Carries a response made of five string fields and a list of AttendList entries, each of which
 * holds seven strings and its own list of AttendDetail items. The outer class and AttendList both
 * implement Android's Parcelable. writeToParcel flattens the strings first and then the nested
 * list. The matching CREATOR calls the Parcel constructor, which reads the values back in that
 * same order. toString renders the whole tree as JSON-like text.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.welvonix.attend.protocol.vo.AttendDetail;
import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResStudentAttendHistoryForStu extends ResMsg {

    public String studentId;
    public String currentPeriod;
    public String totalPeriod;
    public String currentPeriodStart;
    public String nextPageNum;
    /**
     * This is initialized at declaration, so the list exists before the Parcel constructor body
     * runs. readTypedList fills this existing list rather than creating one.
     */
    public ArrayList<AttendList> attendList = new ArrayList<>();

    @Override
    public String toString() {
        // Each value is concatenated between quotes, so a null field prints as the word null in
        // quotes. The list is rendered by ArrayList.toString, which calls AttendList.toString for
        // each entry.
        return "{\"studentId\":\"" + studentId + "\""
                + ", \"currentPeriod\":\"" + currentPeriod + "\""
                + ", \"totalPeriod\":\"" + totalPeriod + "\""
                + ", \"currentPeriodStart\":\"" + currentPeriodStart + "\""
                + ", \"nextPageNum\":\"" + nextPageNum + "\""
                + ", \"attendList\":" + attendList
                + "}";
    }

    public static class AttendList implements Parcelable {
        public String lectureId;
        public String lectureName;
        public String lectureDate;
        public String lectureStatus;
        public String attendStatus;
        public String attendStartDate;
        public String attendEndData;
        /**
         * This is created at construction so that readTypedList in the Parcel constructor has a
         * list to fill.
         */
        public ArrayList<AttendDetail> attendDetail = new ArrayList<>();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(lectureId);
            parcel.writeString(lectureName);
            parcel.writeString(lectureDate);
            parcel.writeString(lectureStatus);
            parcel.writeString(attendStatus);
            parcel.writeString(attendStartDate);
            parcel.writeString(attendEndData);
            parcel.writeTypedList(attendDetail);
        }

        public AttendList(Parcel parcel) {
            this.lectureId = parcel.readString();
            this.lectureName = parcel.readString();
            this.lectureDate = parcel.readString();
            this.lectureStatus = parcel.readString();
            this.attendStatus = parcel.readString();
            this.attendStartDate = parcel.readString();
            this.attendEndData = parcel.readString();
            // This reads the count stored by writeTypedList and builds each element with
            // AttendDetail.CREATOR.
            parcel.readTypedList(this.attendDetail, AttendDetail.CREATOR);
        }

        @Override
        public String toString() {
            return "{\"lectureId\":\"" + lectureId + "\""
                    + ", \"lectureName\":\"" + lectureName + "\""
                    + ", \"lectureDate\":\"" + lectureDate + "\""
                    + ", \"lectureStatus\":\"" + lectureStatus + "\""
                    + ", \"attendStatus\":\"" + attendStatus + "\""
                    + ", \"attendStartDate\":\"" + attendStartDate + "\""
                    + ", \"attendEndData\":\"" + attendEndData + "\""
                    + ", \"attendDetail\":[" + attendDetail + "]"
                    + "}";
        }

        public static final Creator<AttendList> CREATOR = new Creator<AttendList>() {
            @Override
            public AttendList createFromParcel(Parcel in) {
                return new AttendList(in);
            }

            @Override
            public AttendList[] newArray(int size) {
                return new AttendList[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(studentId);
        parcel.writeString(currentPeriod);
        parcel.writeString(totalPeriod);
        parcel.writeString(currentPeriodStart);
        parcel.writeString(nextPageNum);
        parcel.writeTypedList(attendList);
    }

    public ResStudentAttendHistoryForStu(Parcel parcel) {
        // The superclass is given the Parcel first. The reads below then continue from the
        // Parcel's current position.
        super(parcel);
        studentId = parcel.readString();
        currentPeriod = parcel.readString();
        totalPeriod = parcel.readString();
        currentPeriodStart = parcel.readString();
        nextPageNum = parcel.readString();
        parcel.readTypedList(this.attendList, AttendList.CREATOR);
    }

    /**
     * This builds the object outside a Parcel. All strings stay null and attendList starts empty.
     */
    public ResStudentAttendHistoryForStu() {
        super();
    }

    /**
     * Parcelable requires this object. createFromParcel delegates to the Parcel constructor, and
     * newArray returns an array of the given size with null slots.
     */
    public static final Creator<ResStudentAttendHistoryForStu> CREATOR = new Creator<ResStudentAttendHistoryForStu>() {
        @Override
        public ResStudentAttendHistoryForStu createFromParcel(Parcel in) {
            return new ResStudentAttendHistoryForStu(in);
        }

        @Override
        public ResStudentAttendHistoryForStu[] newArray(int size) {
            return new ResStudentAttendHistoryForStu[size];
        }
    };
}

/*
 * Carries a response with many string fields, including lecture identifiers, count strings and
 * flag strings. It also holds a list of LectureList items from the vo package and a list of
 * AuthNumList entries, each wrapping one string. This class and AuthNumList both implement
 * Parcelable. writeToParcel writes seventeen strings followed by the two typed lists, and the
 * Parcel constructor reads that same sequence after giving the Parcel to the superclass. toString
 * builds JSON-like text from the fields.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.welvonix.attend.protocol.vo.LectureList;
import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResWidgetAttendStatusRefresh extends ResMsg {
    public String day;
    public String lectureId;
    public String nextLectureId;
    public String term;
    public String inCollegeStatus;
    public String attendStatus;
    public String attendTime;
    public String attendTimeProf;
    public String attendStatusProf;
    public String bleAttendYN;
    public String cntAttend;
    public String cntLate;
    public String cntAbsence;
    public String cntUnknown;
    public String cntEarly;
    public String verifyYN;
    public String verifyTime;
    public String campusNm;
    public String profNm;
    public String authType = "";
    /**
     * The element type is the imported vo LectureList, not ResTimeTable.LectureList. Its CREATOR
     * rebuilds these entries in the Parcel constructor.
     */
    public ArrayList<LectureList> todayLectureList = new ArrayList<>();
    /**
     * This is initialized at declaration so readTypedList can fill it during unparceling.
     */
    public ArrayList<AuthNumList> authNumList = new ArrayList<>();
    @Override
    public String toString() {
        // Both lists are appended through ArrayList.toString, which calls each element's own
        // toString.
        return "{\"day\":\"" + this.day + ", \"lectureId\":\"" + lectureId +
                ", \"nextLectureId\":\"" + nextLectureId +
                ", \"term\":\"" + term +
                ", \"inCollegeStatus\":\"" + inCollegeStatus + "\"" +
                ", \"attendStatus\":\"" + attendStatus + "\"" +
                ", \"attendTime\":\"" + attendTime + "\"" +
                ", \"bleAttendYN\":\"" + bleAttendYN + "\"" +
                ", \"cntAttend\":\"" + cntAttend + "\"" +
                ", \"cntLate\":\"" + cntLate + "\"" +
                ", \"cntAbsence\":\"" + cntAbsence + "\"" +
                ", \"cntUnknown\":\"" + cntUnknown + "\"" +
                ", \"cntEarly\":\"" + cntEarly + "\"" +
                ", \"verifyYN\":\"" + verifyYN + "\"" +
                ", \"verifyTime\":\"" + verifyTime + "\"" +
                ", \"campusNm\":\"" + campusNm + "\"" +
                ", \"profNm\":\"" + profNm + "\"" +
                ", \"todayLectureList\":\"" + todayLectureList + "\"" +
                ", \"authNumList\":" + authNumList + "}";
    }

    public static class AuthNumList implements Parcelable {

        public String authNum;

        @Override
        public String toString() {
            return "{\"domainNm\":\"" + authNum + "\"}";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(authNum);
        }

        public AuthNumList(Parcel parcel) {
            this.authNum = parcel.readString();
        }

        /**
         * authNum stays null. This is used when an entry is built outside a Parcel.
         */
        public AuthNumList() {
            super();
        }

        public static final Creator<AuthNumList> CREATOR = new Creator<AuthNumList>() {
            @Override
            public AuthNumList createFromParcel(Parcel in) {
                return new AuthNumList(in);
            }

            @Override
            public AuthNumList[] newArray(int size) {
                return new AuthNumList[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(day);
        parcel.writeString(lectureId);
        parcel.writeString(nextLectureId);
        parcel.writeString(term);
        parcel.writeString(inCollegeStatus);
        parcel.writeString(attendStatus);
        parcel.writeString(attendTime);
        parcel.writeString(bleAttendYN);
        parcel.writeString(cntAttend);
        parcel.writeString(cntLate);
        parcel.writeString(cntAbsence);
        parcel.writeString(cntUnknown);
        parcel.writeString(cntEarly);
        parcel.writeString(verifyYN);
        parcel.writeString(verifyTime);
        parcel.writeString(campusNm);
        parcel.writeString(profNm);
        parcel.writeTypedList(todayLectureList);
        parcel.writeTypedList(authNumList);
    }

    public ResWidgetAttendStatusRefresh(Parcel parcel) {
        // The superclass takes the Parcel first. The reads below continue from the Parcel's
        // position after that.
        super(parcel);

        day = parcel.readString();
        lectureId = parcel.readString();
        nextLectureId = parcel.readString();
        term = parcel.readString();
        inCollegeStatus = parcel.readString();
        attendStatus = parcel.readString();
        attendTime = parcel.readString();
        bleAttendYN = parcel.readString();
        cntAttend = parcel.readString();
        cntLate = parcel.readString();
        cntAbsence = parcel.readString();
        cntUnknown = parcel.readString();
        cntEarly = parcel.readString();
        verifyYN = parcel.readString();
        verifyTime = parcel.readString();
        campusNm = parcel.readString();
        profNm = parcel.readString();
        // Example: if writeTypedList stored a count of 3, this adds three entries built by the vo
        // LectureList.CREATOR, once the seventeen strings above have been consumed.
        parcel.readTypedList(todayLectureList, LectureList.CREATOR);
        // This is read last, matching its position as the final item written in writeToParcel.
        parcel.readTypedList(authNumList, AuthNumList.CREATOR);
    }

    /**
     * Both lists start empty from their initializers, and the undefaulted strings stay null.
     */
    public ResWidgetAttendStatusRefresh() {
        super();
    }

    /**
     * Parcelable requires this object. It delegates to the Parcel constructor, and newArray
     * returns an array of null slots of the given size.
     */
    public static final Creator<ResWidgetAttendStatusRefresh> CREATOR = new Creator<ResWidgetAttendStatusRefresh>() {
        @Override
        public ResWidgetAttendStatusRefresh createFromParcel(Parcel in) {
            return new ResWidgetAttendStatusRefresh(in);
        }

        @Override
        public ResWidgetAttendStatusRefresh[] newArray(int size) {
            return new ResWidgetAttendStatusRefresh[size];
        }
    };
}

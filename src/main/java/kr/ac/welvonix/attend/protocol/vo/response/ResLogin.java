/*
 * Holds the login response: the caller's authority code, a list of term rows and a list of notice
 * rows, added to the attendance-status fields inherited from ResAttendStatusRefresh. The class
 * moves between Android components as a Parcelable. writeToParcel lets the parent write its fields
 * first, then appends authType, termList and noticeList. The Parcel constructor reads the same
 * items in that order after super(in). Each nested row type has its own CREATOR, which the outer
 * constructor passes to readTypedList. toString builds JSON-like text from both its own and
 * inherited fields.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Fields such as day, lectureId, cntAttend and todayLectureList that appear in toString are
 * inherited from ResAttendStatusRefresh, not declared here.
 */
public class ResLogin extends ResAttendStatusRefresh {
    //  AUTH TYPE
    public final static String AUTH_TYPE_STUDENT = "0";         //  학생
    public final static String AUTH_TYPE_PROFESSOR = "1";       //  교수
    public final static String AUTH_TYPE_CHAPEL = "2";          //  채플
    public final static String AUTH_TYPE_MANAGER = "3";         //  관리자
    public final static String AUTH_TYPE_ASSISTANT = "4";       //  조교
    /**
     * Codes from 31 up are two characters long, so authType must be compared as a whole string,
     * e.g. "31".equals(authType), never by its first character.
     */
    public final static String AUTH_TYPE_HEADPROFESSOR = "31";  //  지도교수
    public final static String AUTH_TYPE_DEPARTMENTHEAD = "32"; //  학과장
    public final static String AUTH_TYPE_DEAN = "33";           //  학부장
    public final static String AUTH_TYPE_COLLEGEOFDEAN = "34";  //  단과대학장


    //----------------------------------------
    //  TYPE
    //----------------------------------------
    public String authType;                         //  사용자 권한타입 (0: 학생)

    /**
     * Both lists are created empty at declaration, so the Parcel constructor can pass them
     * straight to readTypedList, and a response built with the no-arg constructor starts with
     * empty lists rather than null.
     */
    public ArrayList<TermList> termList = new ArrayList<ResLogin.TermList>();
    public ArrayList<NoticeList> noticeList = new ArrayList<NoticeList>();


    //----------------------------------------
    //  Constuctor
    //----------------------------------------
    public ResLogin() {
    }

    /**
     * Concatenates quoted name/value pairs; a null field prints as the text null, and each list
     * prints through ArrayList.toString, which calls every row's own toString.
     */
    public String toString() {
        String str = "{ ";
        str += "\"authType\":\"" + authType + "\", ";
        str += "\"day\":\"" + day + "\", ";
        str += "\"lectureId\":\"" + lectureId + "\", ";
        str += "\"term\":\"" + term + "\", ";
        str += "\"attendStatus\":\"" + attendStatus + "\", ";
        str += "\"attendTime\":\"" + attendTime + "\", ";
        str += "\"bleAttendYN\":\"" + bleAttendYN + "\", ";
        str += "\"cntAttend\":\"" + cntAttend + "\", ";
        str += "\"cntLate\":\"" + cntLate + "\", ";
        str += "\"cntAbsence\":\"" + cntAbsence + "\", ";
        str += "\"cntEarly\":\"" + cntEarly + "\", ";
        str += "\"verifyYN\":\"" + verifyYN + "\", ";
        str += "\"verifyTime\":\"" + verifyTime + "\", ";
        str += "\"campusNm\":\"" + campusNm + "\", ";
        str += "\"profNm\":\"" + profNm + "\", ";

        str += "\"termList\":" + termList;
        str += "\"todayLectureList\":" + todayLectureList;
        str += "\"noticeList\":" + noticeList;
        str += "}";
        return str;
    }


    //----------------------------------------
    //  Inner Class
    //----------------------------------------
    //-----------------------------------
    //  TERM LIST
    //-----------------------------------
    public static class TermList implements Parcelable {
        public String yearTerm;                     //  년도 / 학기
        public String domain;                       //  캠퍼스 (영문) (1 : 정문, 2 : 후문)
        public String domainCd;                     //  캠퍼스 코드 (1 : 정문, 2 : 후문)
        public String currentPeriod;                //  현재 학기 (1)
        public String totalPeriod;                  //  수강중인 학기 (1)

        @Override
        public String toString() {
            String str = "{";
            str += "\"yearTerm\":\"" + yearTerm + "\", ";
            str += "\"domain\":\"" + domain + "\", ";
            str += "\"domainCd\":\"" + domainCd + "\", ";
            str += "\"currentPeriod\":\"" + currentPeriod + "\", ";
            str += "\"totalPeriod\":\"" + totalPeriod + "\"";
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
            // Writes five strings in a fixed order; TermList(Parcel) reads them back in exactly
            // this order, so reordering one side alone shifts every value into the wrong field.
            dest.writeString(yearTerm);
            dest.writeString(domain);
            dest.writeString(domainCd);
            dest.writeString(currentPeriod);
            dest.writeString(totalPeriod);
        }

        /**
         * Used by ResLogin(Parcel) through readTypedList to rebuild each term row, and by Android
         * when a lone TermList is unparceled.
         */
        public static final Parcelable.Creator<TermList> CREATOR = new Parcelable.Creator<TermList>() {
            public TermList createFromParcel(Parcel in) {
                return new TermList(in);
            }

            public TermList[] newArray(int size) {
                return new TermList[size];
            }
        };

        /**
         * Lets code create a row and fill its public fields directly; NoticeList has no such
         * constructor and can only be built from a Parcel.
         */
        public TermList() {
        }

        public TermList(Parcel in) {
            yearTerm = in.readString();
            domain = in.readString();
            domainCd = in.readString();
            currentPeriod = in.readString();
            totalPeriod = in.readString();
        }
    }

    //-----------------------------------
    //  NOTICE LIST
    //-----------------------------------
    public static class NoticeList implements Parcelable {
        public String noticeId;                     //  공지사항 id
        public String noticeTitle;                  //  공지사항 제목
        public String noticeDate;                   //  공지사항 날짜

        public String toString() {
            String str = "{ ";
            str += "\"noticeId\":\"" + noticeId + "\", ";
            str += "\"noticeTitle\":\"" + noticeTitle + "\", ";
            str += "\"noticeDate\":\"" + noticeDate + "\"";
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
            dest.writeString(noticeId);
            dest.writeString(noticeTitle);
            dest.writeString(noticeDate);
        }

        public static final Parcelable.Creator<NoticeList> CREATOR = new Parcelable.Creator<NoticeList>() {
            public NoticeList createFromParcel(Parcel in) {
                return new NoticeList(in);
            }

            public NoticeList[] newArray(int size) {
                return new NoticeList[size];
            }
        };

        /**
         * The only NoticeList constructor; it reads noticeId, noticeTitle and noticeDate in the
         * order writeToParcel writes them.
         */
        public NoticeList(Parcel in) {
            noticeId = in.readString();
            noticeTitle = in.readString();
            noticeDate = in.readString();
        }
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
        // The parent's fields go first because ResLogin(Parcel) calls super(in) before reading
        // authType, so both sides consume the shared prefix in the same order.
        super.writeToParcel(dest, flags);
        dest.writeString(authType);
        // writeTypedList writes the element count and then each row in turn; two terms give a
        // count of 2 followed by two TermList bodies of five strings each.
        dest.writeTypedList(termList);
        dest.writeTypedList(noticeList);
    }

    public static final Parcelable.Creator<ResLogin> CREATOR = new Parcelable.Creator<ResLogin>() {
        public ResLogin createFromParcel(Parcel in) {
            return new ResLogin(in);
        }

        public ResLogin[] newArray(int size) {
            return new ResLogin[size];
        }
    };

    public ResLogin(Parcel in) {
        super(in);
        authType = in.readString();
        // Reads into the lists created at declaration; because they start empty, N parcelled rows
        // are appended as N new objects made by the given CREATOR.
        in.readTypedList(termList, TermList.CREATOR);
        in.readTypedList(noticeList, NoticeList.CREATOR);
    }
}

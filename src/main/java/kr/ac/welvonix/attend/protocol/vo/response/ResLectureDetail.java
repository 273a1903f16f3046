/*
 * Describes one lecture, all of it parcelled: lectureNm, finishStanWord, professor and day lists,
 * three time strings, attendance base rows and assistant rows. Strings and typed lists are
 * interleaved, so writeToParcel and the Parcel constructor must keep the same nine-step sequence.
 * Each list is rebuilt through its element's CREATOR: ProfList and DayList for two of them, and
 * the nested AttendBaseList and AsistanceList for the other two. toString wraps each list's own
 * text in an extra pair of brackets.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.welvonix.attend.protocol.vo.DayList;
import kr.ac.welvonix.attend.protocol.vo.ProfList;
import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResLectureDetail extends ResMsg {
    public String lectureNm;    /* 강의명       */
    public String finishStanWord;
    /**
     * The lists start empty at declaration, so readTypedList in the Parcel constructor has a
     * target and a no-argument instance never holds null lists.
     */
    public ArrayList<ProfList> profList = new ArrayList<ProfList>();    /* 교수           */
    public ArrayList<DayList> dayList = new ArrayList<DayList>();    /* 요일목록   */
    /**
     * The three time fields are strings in whatever form the response carries; this class does not
     * parse them.
     */
    public String attendStartTime;  /* 출석시작시간       */
    public String lateStartTime;
    public String absenceStartTime;
    public ArrayList<AttendBaseList> attendBaseList = new ArrayList<AttendBaseList>();
    public ArrayList<AsistanceList> asistanceList = new ArrayList<AsistanceList>();    /* 조교목록   */

    public ResLectureDetail() {
    }

    /**
     * Row of four strings, written and read in the order grade, baseMinAttend, baseMinAbsence,
     * week.
     */
    public static class AttendBaseList implements Parcelable {
        public String grade;
        public String baseMinAttend;
        public String baseMinAbsence;
        public String week;

        @Override
        public String toString() {
            return "{"
                    +"\"grade\":\""+grade+"\", "
                    +"\"baseMinAttend\":\""+baseMinAttend+"\", "
                    +"\"baseMinAbsence\":\""+baseMinAbsence+"\", "
                    +"\"week\":\""+week+"\"}";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(grade);
            dest.writeString(baseMinAttend);
            dest.writeString(baseMinAbsence);
            dest.writeString(week);
        }

        public static final Parcelable.Creator<AttendBaseList> CREATOR = new Parcelable.Creator<AttendBaseList>() {
            @Override
            public AttendBaseList createFromParcel(Parcel source) {
                return new AttendBaseList(source);
            }

            @Override
            public AttendBaseList[] newArray(int size) {
                return new AttendBaseList[size];
            }
        };

        /**
         * Reads the four strings in the same order writeToParcel wrote them; readTypedList calls
         * this once per stored row.
         */
        public AttendBaseList(Parcel source) {
            this.grade = source.readString();
            this.baseMinAttend = source.readString();
            this.baseMinAbsence = source.readString();
            this.week = source.readString();
        }
    }

    /**
     * Row of two strings, parcelled as college, then name.
     */
    public static class AsistanceList implements Parcelable {
        public String college;
        public String name;

        @Override
        public String toString() {
            return "{"
                    +"\"period\":\""+college+"\", "
                    +"\"endTime\":\""+name+"\"}";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(college);
            dest.writeString(name);
        }

        public static final Parcelable.Creator<AsistanceList> CREATOR = new Parcelable.Creator<AsistanceList>() {
            @Override
            public AsistanceList createFromParcel(Parcel source) {
                return new AsistanceList(source);
            }

            @Override
            public AsistanceList[] newArray(int size) {
                return new AsistanceList[size];
            }
        };

        /**
         * Reads college, then name, the same order writeToParcel uses.
         */
        public AsistanceList(Parcel source) {
            this.college = source.readString();
            this.name = source.readString();
        }
    }

    @Override
    public String toString() {
        // ArrayList.toString supplies its own brackets inside the ones written here, so an empty
        // dayList prints as "dayList":[[]].
        return "{"
                +"\"lectureNm\":\""+lectureNm+"\", "
                +"\"finishStanWord\":\""+finishStanWord+"\", "
                +"\"profList\":["+profList+"], "
                +"\"dayList\":["+dayList+"], "
                +"\"attendStartTime\":\""+attendStartTime+"\", "
                +"\"lateStartTime\":\""+lateStartTime+"\", "
                +"\"absenceStartTime\":\""+absenceStartTime+"\", "
                +"\"attendBaseList\":["+attendBaseList+"], "
                +"\"asistanceList\":["+asistanceList+"]}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lectureNm);
        dest.writeString(finishStanWord);
        // The lists sit between strings, so the constructor must read profList and dayList right
        // after finishStanWord and before attendStartTime. Reading a string where a list count was
        // written would misalign every later field.
        dest.writeTypedList(profList);
        dest.writeTypedList(dayList);
        dest.writeString(attendStartTime);
        dest.writeString(lateStartTime);
        dest.writeString(absenceStartTime);
        dest.writeTypedList(attendBaseList);
        dest.writeTypedList(asistanceList);
    }

    public static final Parcelable.Creator<ResLectureDetail> CREATOR = new Parcelable.Creator<ResLectureDetail>() {
        @Override
        public ResLectureDetail createFromParcel(Parcel source) {
            return new ResLectureDetail(source);
        }

        @Override
        public ResLectureDetail[] newArray(int size) {
            return new ResLectureDetail[size];
        }
    };

    public ResLectureDetail(Parcel source) {
        // The parcel goes to ResMsg first; the reads that follow mirror writeToParcel step for
        // step.
        super(source);
        this.lectureNm = source.readString();
        this.finishStanWord = source.readString();
        // ProfList and DayList supply their own CREATOR objects, which rebuild each element
        // written by writeTypedList in writeToParcel.
        source.readTypedList(profList,ProfList.CREATOR);
        source.readTypedList(dayList,DayList.CREATOR);
        this.attendStartTime = source.readString();
        this.lateStartTime = source.readString();
        this.absenceStartTime = source.readString();
        // The two nested lists are read last, after absenceStartTime, matching their place at the
        // end of writeToParcel.
        source.readTypedList(attendBaseList,AttendBaseList.CREATOR);
        source.readTypedList(asistanceList,AsistanceList.CREATOR);
    }
}

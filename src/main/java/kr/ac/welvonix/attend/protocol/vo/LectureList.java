/*
 * Holds one lecture's details (identifiers, place, current period, status values and changed
 * attendance cut-off times) plus two child lists of professors and periods, and moves all of it
 * through Android Parcels. writeToParcel emits the scalar strings, then the professor list, then
 * the period list, then the three time strings, and the Parcel constructor consumes them in
 * exactly that sequence. The profList elements are the nested ProfList declared at the bottom,
 * which shadows the package-level ProfList inside this class, while periodList holds the
 * package-level PeriodList.
 */
package kr.ac.welvonix.attend.protocol.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LectureList implements Parcelable {

    public String lectureId;
    public String term;
    public String domain; //학사구분
    public String domainCd; //학사구분 코드
    public String subjectNum;
    public String classes;
    public String pracClass;
    public String campusNm; //분교이름들
    public String lectureNm;
    public String roomNm;
    public String buildingNm;

    public String currentPeriod; // 현재 교시
    public String currentPeriodStart; // 현재 교시시작시간
    public String totalPeriod;
    public String startDate;
    public String lectureProcStatus;
    public String makeupYN;
    public String cancelSeq;

    public String attendStartTime; // 변경된 시간(출석시작시간)
    public String lateStartTime; // 변경된 시간(지각시작시간)
    public String absenceStartTime; // 변경된 시간(결석시작시간)

    /**
     * Both lists are created at declaration because the Parcel constructor fills them in place
     * with readTypedList, which needs an existing list to add into; an empty list is written and
     * read back as empty.
     */
    public ArrayList<ProfList> profList = new ArrayList<>();
    public ArrayList<PeriodList> periodList = new ArrayList<>();


    public LectureList(Parcel source) {

        lectureId = source.readString();
        term = source.readString();
        domain = source.readString();
        domainCd = source.readString();
        subjectNum = source.readString();
        classes = source.readString();
        pracClass = source.readString();
        campusNm = source.readString();
        lectureNm = source.readString();
        roomNm = source.readString();
        buildingNm = source.readString();

        currentPeriod = source.readString();
        currentPeriodStart = source.readString();

        totalPeriod = source.readString();
        startDate = source.readString();
        lectureProcStatus = source.readString();
        makeupYN = source.readString();
        cancelSeq = source.readString();

        // This uses the nested ProfList.CREATOR, so the parcel carries two strings per professor
        // here, not the three of the package-level ProfList.
        source.readTypedList(profList, ProfList.CREATOR);
        source.readTypedList(periodList, PeriodList.CREATOR);

        // These three strings come after both lists because writeToParcel writes them last; moving
        // them in only one method would misread list data as strings.
        attendStartTime = source.readString();
        lateStartTime = source.readString();
        absenceStartTime = source.readString();

    }

    @Override
    public String toString() {
        // Builds a JSON-like string; the two lists go in unquoted through ArrayList.toString,
        // which gives bracketed, comma-separated element strings such as [{...}, {...}].
        return "{\"lectureId\":\"" + lectureId
                + "\", \"term\":\"" + term
                + "\", \"domain\":\"" + domain
                + "\", \"domainCd\":\"" + domainCd
                + "\", \"subjectNum\":\"" + subjectNum
                + "\", \"classes\":\"" + classes
                + "\", \"pracClass\":\"" + pracClass
                + "\", \"campusNm\":\"" + campusNm
                + "\", \"lectureNm\":\"" + lectureNm
                + "\", \"roomNm\":\"" + roomNm
                + "\", \"buildingNm\":\"" + buildingNm
                + "\", \"currentPeriod\":\"" + currentPeriod
                + "\", \"currentPeriodStart\":\"" + currentPeriodStart
                + "\", \"totalPeriod\":\"" + totalPeriod
                + "\", \"startDate\":\"" + startDate
                + "\", \"lectureProcStatus\":\"" + lectureProcStatus
                + "\", \"makeupYN\":\"" + makeupYN
                + "\", \"cancelSeq\":\"" + cancelSeq

                + "\", \"profList\":" + profList.toString()
                + ", \"periodList\":" + periodList.toString()

                + ", \"attendStartTime\":\"" + attendStartTime
                + "\", \"lateStartTime\":\"" + lateStartTime
                + "\", \"absenceStartTime\":\"" + absenceStartTime
                + "\"}";
    }


    ///////////////////////////////////////////////////////////////////
    // Parcelable 관련 메소드
    ///////////////////////////////////////////////////////////////////
    @Override
    public int describeContents() {
        // Zero: none of the written values is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(lectureId);
        dest.writeString(term);
        dest.writeString(domain);
        dest.writeString(domainCd);
        dest.writeString(subjectNum);
        dest.writeString(classes);
        dest.writeString(pracClass);
        dest.writeString(campusNm);
        dest.writeString(lectureNm);
        dest.writeString(roomNm);
        dest.writeString(buildingNm);

        dest.writeString(currentPeriod);
        dest.writeString(currentPeriodStart);

        dest.writeString(totalPeriod);
        dest.writeString(startDate);
        dest.writeString(lectureProcStatus);
        dest.writeString(makeupYN);
        dest.writeString(cancelSeq);

        // The lists sit between cancelSeq and attendStartTime; each writeTypedList writes the
        // element count before the elements, and readTypedList uses that count to know how many to
        // rebuild.
        dest.writeTypedList(profList);
        dest.writeTypedList(periodList);

        dest.writeString(attendStartTime);
        dest.writeString(lateStartTime);
        dest.writeString(absenceStartTime);
    }


    public static final Creator<LectureList> CREATOR = new Creator<LectureList>() {

        @Override
        public LectureList createFromParcel(Parcel inDs) {
            return new LectureList(inDs);
        }

        @Override
        public LectureList[] newArray(int size) {
            return new LectureList[size];
        }
    };

    /**
     * A two-field professor entry used for profList here; it has no phone number field, unlike the
     * package-level ProfList.
     */
    public static class ProfList implements Parcelable {
        public String profId;
        public String profNm;

        /**
         * Reads profId and then profNm, the order writeToParcel writes them.
         */
        public ProfList(Parcel source) {
            profId = source.readString();
            profNm = source.readString();
        }

        @Override
        public String toString() {
            return "{\"profId\":\"" + profId
                    + "\", \"profNm\":\"" + profNm
                    + "\"}";
        }


        ///////////////////////////////////////////////////////////////////
        // Parcelable 관련 메소드
        ///////////////////////////////////////////////////////////////////
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(profId);
            dest.writeString(profNm);
        }

        /**
         * Its own CREATOR, which the LectureList Parcel constructor uses when it rebuilds
         * profList.
         */
        public static final Creator<ProfList> CREATOR = new Creator<ProfList>() {

            @Override
            public ProfList createFromParcel(Parcel inDs) {
                return new ProfList(inDs);
            }

            @Override
            public ProfList[] newArray(int size) {
                return new ProfList[size];
            }
        };
    }
}

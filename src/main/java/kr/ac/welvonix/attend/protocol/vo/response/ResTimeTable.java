/*
 * Carries a timetable response: four string fields and a list of LectureList entries. Each
 * LectureList holds five time or day strings, a list of PeriodList items and a list of RoomBleList
 * entries, and each RoomBleList holds three strings. All three classes implement Parcelable, and
 * parceling nests. ResTimeTable writes its strings, then its lecture list; each LectureList writes
 * its strings, then its two lists; each RoomBleList writes three strings. Every Parcel constructor
 * reads back in its writeToParcel order, using the matching CREATOR for each nested list.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.welvonix.attend.protocol.vo.PeriodList;
import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResTimeTable extends ResMsg {

    public String yearTerm;
    public String yearTermStart;
    public String yearTermEnd;
    public String nextDayStart;
    /**
     * This is never null after construction, because the Parcel constructor fills it in place.
     */
    public ArrayList<LectureList> lectureList = new ArrayList<>();

    @Override
    public String toString() {
        // The nested lists print through ArrayList.toString. That calls each LectureList.toString,
        // which in turn prints its own lists, so the text nests.
        return "{\"yearTerm\":\"" + yearTerm + "\""
                + ", \"yearTermStart\":\"" + yearTermStart + "\""
                + ", \"yearTermEnd\":\"" + yearTermEnd + "\""
                + ", \"nextDayStart\":\"" + nextDayStart + "\""
                + ", \"lectureList\":" + lectureList + "}";
    }

    public static class LectureList implements Parcelable {
        public String lectureId;
        public String day;
        public String attendStartTime;
        public String lateStartTime;
        public String absenceStartTime;
        public ArrayList<PeriodList> periodList = new ArrayList<>();
        public ArrayList<RoomBleList> roomBleList = new ArrayList<>();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(lectureId);
            parcel.writeString(day);
            parcel.writeString(attendStartTime);
            parcel.writeString(lateStartTime);
            parcel.writeString(absenceStartTime);
            // periodList must come before roomBleList, because the Parcel constructor reads them
            // in that order. Swapping only one side would misalign every read that follows.
            parcel.writeTypedList(periodList);
            parcel.writeTypedList(roomBleList);
        }

        /**
         * Field initializers run before this body, so both lists exist when readTypedList fills
         * them.
         */
        public LectureList(Parcel parcel) {
            this.lectureId = parcel.readString();
            this.day = parcel.readString();
            this.attendStartTime = parcel.readString();
            this.lateStartTime = parcel.readString();
            this.absenceStartTime = parcel.readString();
            parcel.readTypedList(this.periodList, PeriodList.CREATOR);
            parcel.readTypedList(this.roomBleList, RoomBleList.CREATOR);
        }

        @Override
        public String toString() {
            return "{\"lectureId\":\"" + lectureId + "\""
                    + ", \"day\":\"" + day + "\""
                    + ", \"attendStartTime\":\"" + attendStartTime + "\""
                    + ", \"lateStartTime\":\"" + lateStartTime + "\""
                    + ", \"absenceStartTime\":\"" + absenceStartTime + "\""
                    + ", \"periodList\":" + periodList
                    + ", \"roomBleList\":" + roomBleList + "}";
        }

        public static final Creator<LectureList> CREATOR = new Creator<LectureList>() {
            @Override
            public LectureList createFromParcel(Parcel in) {
                return new LectureList(in);
            }

            @Override
            public LectureList[] newArray(int size) {
                return new LectureList[size];
            }
        };
    }

    public static class RoomBleList implements Parcelable {
        public String bleUuid;
        public String bleMajor;
        public String bleMinor;

        /**
         * All three strings stay null. This is used when an entry is built outside a Parcel.
         */
        public RoomBleList() {
        }

        @Override
        public String toString() {
            return "{\"bleUuid\":\"" + bleUuid + "\""
                    + ", \"bleMajor\":\"" + bleMajor + "\""
                    + ", \"bleMinor\":\"" + bleMinor + "\"}";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            // Three strings are written with no list. Their count and order must match the Parcel
            // constructor below.
            parcel.writeString(bleUuid);
            parcel.writeString(bleMajor);
            parcel.writeString(bleMinor);
        }

        public RoomBleList(Parcel parcel) {
            bleUuid = parcel.readString();
            bleMajor = parcel.readString();
            bleMinor = parcel.readString();
        }

        /**
         * LectureList's Parcel constructor uses this to rebuild each roomBleList entry.
         */
        public static final Creator<RoomBleList> CREATOR = new Creator<RoomBleList>() {
            @Override
            public RoomBleList createFromParcel(Parcel in) {
                return new RoomBleList(in);
            }

            @Override
            public RoomBleList[] newArray(int size) {
                return new RoomBleList[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(yearTerm);
        parcel.writeString(yearTermStart);
        parcel.writeString(yearTermEnd);
        parcel.writeString(nextDayStart);
        parcel.writeTypedList(lectureList);
    }

    public ResTimeTable(Parcel parcel) {
        super(parcel);
        yearTerm = parcel.readString();
        yearTermStart = parcel.readString();
        yearTermEnd = parcel.readString();
        nextDayStart = parcel.readString();
        // Example: with two lectures, writeTypedList stored the count 2 followed by each
        // LectureList, so this call creates two entries through LectureList.CREATOR.
        parcel.readTypedList(lectureList, LectureList.CREATOR);
    }

    /**
     * All strings stay null and lectureList stays empty.
     */
    public ResTimeTable() {
        super();
    }

    public static final Creator<ResTimeTable> CREATOR = new Creator<ResTimeTable>() {
        @Override
        public ResTimeTable createFromParcel(Parcel in) {
            return new ResTimeTable(in);
        }

        @Override
        public ResTimeTable[] newArray(int size) {
            return new ResTimeTable[size];
        }
    };
}

/*
 * Response message holding the day's lectures. Each entry has an id, subject and room names, a
 * status, a week and a day of week, plus nested lists of periods and professors. The outer object
 * parcels only its lecture list. Each LectureTodayList writes its six strings and then its
 * PeriodList and ProfList lists, and the matching Parcel constructors read them back in the same
 * order. Every nested type is rebuilt through its CREATOR field, so the whole tree can pass
 * between Android components.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.welvonix.attend.protocol.vo.PeriodList;
import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResAttendCertificateForPro extends ResMsg {

    /**
     * Starts empty in both constructors and is filled by readTypedList when the object is rebuilt
     * from a Parcel.
     */
    public ArrayList<LectureTodayList> lectureTodayList;

    public ResAttendCertificateForPro() {
        lectureTodayList = new ArrayList<>();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{\"lectureTodayList\":\"" + lectureTodayList + "\"}";
    }

    public static final Creator<ResAttendCertificateForPro> CREATOR = new Creator<ResAttendCertificateForPro>() {
        @Override
        public ResAttendCertificateForPro createFromParcel(Parcel in) {
            return new ResAttendCertificateForPro(in);
        }

        public ResAttendCertificateForPro[] newArray(int size) {
            return new ResAttendCertificateForPro[size];
        }
    };

    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Each lecture is flattened by LectureTodayList.writeToParcel, so the layout of this
        // parcel depends on that method's field order.
        out.writeTypedList(lectureTodayList);
    }

    public ResAttendCertificateForPro(Parcel in) {
        super(in);
        // readTypedList fills an existing list, so the list is created before the call.
        lectureTodayList = new ArrayList<>();
        in.readTypedList(lectureTodayList, LectureTodayList.CREATOR);
    }





    /**
     * One lecture of the day. It declares only a Parcel constructor, so code cannot build one with
     * a plain no-argument new.
     */
    public static class LectureTodayList implements Parcelable{

        public String lectureId;
        public String subjectNm;
        public String roomNm;
        public String subjectStatus;
        public String week;
        public String dayOfweek;

        /**
         * Both lists are initialised at declaration so the Parcel constructor can pass them
         * directly to readTypedList.
         */
        public ArrayList<PeriodList> periodList = new ArrayList<>();
        public ArrayList<ProfList> profList = new ArrayList<>();

        public LectureTodayList(final Parcel src) {
            this.lectureId = src.readString();
            this.subjectNm = src.readString();
            this.roomNm = src.readString();
            this.subjectStatus = src.readString();
            this.week = src.readString();
            this.dayOfweek = src.readString();
            // The six strings and two lists are read in exactly the order writeToParcel writes
            // them, and moving one read shifts every value after it.
            src.readTypedList(this.periodList, PeriodList.CREATOR);
            src.readTypedList(this.profList, ProfList.CREATOR);
        }

        @Override
        public String toString() {
            return  "{\"lectureId\":\"" + lectureId + "\", \"subjectNm\":\"" + subjectNm  + "\", \"roomNm\":\"" + roomNm
                    + "\", \"subjectStatus\":\""+subjectStatus+"\", \"week\":\""+week+"\", \"dayOfweek\":"+"\"" + dayOfweek+ "\", \"subjectNm\":\""+subjectNm+"\", \"periodList\":["+periodList+"]}";
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(lectureId);
            out.writeString(subjectNm);
            out.writeString(roomNm);
            out.writeString(subjectStatus);
            out.writeString(week);
            out.writeString(dayOfweek);
            // Each PeriodList is flattened by its own writeToParcel and rebuilt by
            // PeriodList.CREATOR, so that class controls this part of the layout.
            out.writeTypedList(this.periodList);
            out.writeTypedList(this.profList);
        }
        /**
         * Used by the outer class's readTypedList to rebuild each lecture entry from the parcel.
         */
        public static final Parcelable.Creator< ResAttendCertificateForPro.LectureTodayList> CREATOR = new Parcelable.Creator< ResAttendCertificateForPro.LectureTodayList>() {
            @Override
            public ResAttendCertificateForPro.LectureTodayList createFromParcel(Parcel in) {
                return new  ResAttendCertificateForPro.LectureTodayList(in);
            }

            @Override
            public ResAttendCertificateForPro.LectureTodayList[] newArray(int size) {
                return new ResAttendCertificateForPro.LectureTodayList[size];
            }
        };
        public int describeContents() {
            return 0;
        }

    }
    /**
     * Professor entry holding an id and a name. It is parcelled as two strings in that order and
     * read back the same way.
     */
    public   static class ProfList implements Parcelable{

        public String profId;
        public String profNm;


        public ProfList(final Parcel src) {
            this.profId = src.readString();
            this.profNm = src.readString();
        }

        @Override
        public String toString() {
            return  "{\"period\":\"" + profId + "\", \"endTime\":\"" + profNm + "\"}";
        }



        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(profId);
            out.writeString(profNm);
        }

        /**
         * Passed to readTypedList in LectureTodayList so each professor entry is rebuilt from its
         * two strings.
         */
        public static final Parcelable.Creator< ResAttendCertificateForPro.ProfList> CREATOR = new Parcelable.Creator< ResAttendCertificateForPro.ProfList>() {
            @Override
            public ResAttendCertificateForPro.ProfList createFromParcel(Parcel in) {
                return new  ResAttendCertificateForPro.ProfList(in);
            }

            @Override
            public ResAttendCertificateForPro.ProfList[] newArray(int size) {
                return new ResAttendCertificateForPro.ProfList[size];
            }
        };
        public int describeContents() {
            return 0;
        }

    }

}

/*
 * Holds an attendance history for one lecture id: the lecture's id and name, a next-page value,
 * four count strings, and lists of professors, days and per-session rows. writeToParcel writes the
 * three lecture strings, the four counts, then profList, dayList and studentList. The Parcel
 * constructor reads the same items in the same order after super(in), using each list's CREATOR.
 * Each StudentList row nests its own AttendDetail list, parcelled the same way.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.welvonix.attend.protocol.vo.AttendDetail;
import kr.ac.welvonix.attend.protocol.vo.DayList;
import kr.ac.welvonix.attend.protocol.vo.ProfList;
import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResStudentAttendHistory extends ResMsg {
    public String lectureId;                        //  과목 id
    public String lectureNm;                        //  과목 명
    public String nextPageNum;

    /**
     * Counts are strings that start as "-" rather than null, so toString shows a dash until values
     * are set; the Parcel constructor overwrites them with whatever was written, which may be
     * null.
     */
    public String attendCnt = "-";                         //  출석횟수
    public String lateCnt = "-";                           //  지각횟수
    public String earlyCnt = "-";                          //  조퇴횟수
    public String absenceCnt = "-";                        //  결석횟수

    /**
     * All three lists are created empty at declaration so readTypedList in the Parcel constructors
     * always has a list to append to.
     */
    public ArrayList<ProfList> profList = new ArrayList<ProfList>();
    public ArrayList<DayList> dayList = new ArrayList<DayList>();
    public ArrayList<StudentList> studentList = new ArrayList<ResStudentAttendHistory.StudentList>();


    //----------------------------------------
    //  Constuctor
    //----------------------------------------
    public ResStudentAttendHistory() {
    }

    @Override
    public String toString() {
        // getSimpleName uses the runtime class, so the output starts with the actual class name of
        // the instance.
        String str = getClass().getSimpleName() + "{ ";
        str += "\"attendCnt\":\"" + attendCnt + "\", ";
        str += "\"lateCnt\":\"" + lateCnt + "\", ";
        str += "\"earlyCnt\":\"" + earlyCnt + "\", ";
        str += "\"absenceCnt\":\"" + absenceCnt + "\", ";

        str += "\"lectureId\":\"" + lectureId + "\", ";
        str += "\"lectureNm\":\"" + lectureNm + "\", ";
        str += "\"nextPageNum\":\"" + nextPageNum + "\", ";

        // ArrayList.toString adds its own brackets, so each list prints with two bracket levels,
        // e.g. [[{...}, {...}]] for two rows.
        str += "\"profList\":[" + profList+"], ";
        str += "\"dayList\":[" + dayList+"], ";
        str += "\"studentList\":[" + studentList+"]";
        str += "}";
        return str;
    }


    //----------------------------------------
    //  Inner Class
    //----------------------------------------
    public static class StudentList implements Parcelable {
        public String week;                         //  주차
        public String lectureDate;                  //  수업날짜
        public String lectureStatus;                //  수업상태(0: 수업전 / 1: 수업중 / 2: 수업종료)
        public String attendStatus;                 //  당일별 출석상태(0: 드롭드다운 / 1: 출석 / 2: 지각 / 3: 결석 / 4: 보류)
        public String attendStartDate;              //  출석시작날짜
        public String attendEndData;                //  출석종료날짜
        public String attendChannel;                //  출석채널(0: 드롭드다운 / 1: 정보통신기기 / 2: 블루투스 / 3: 스캔(QR) / 4: 수동입력(출석확인요청의 온석확인입력) / 5: 관리자화면혹은교수폰의 교수수정

        /**
         * Created empty so StudentList(Parcel) can pass it to readTypedList after the seven
         * strings.
         */
        public ArrayList<AttendDetail> attendDetail = new ArrayList<AttendDetail>();

        @Override
        public String toString() {
            String str = "{";
            str += "\"week\":\"" + week + "\", ";
            str += "\"lectureDate\":\"" + lectureDate + "\", ";
            str += "\"lectureStatus\":\"" + lectureStatus + "\", ";
            str += "\"attendStatus\":\"" + attendStatus + "\", ";
            str += "\"attendStartDate\":\"" + attendStartDate + "\", ";
            str += "\"attendEndData\":\"" + attendEndData + "\", ";
            str += "\"attendChannel\":\"" + attendChannel + "\", ";

            str += "\"attendDetail\":" + attendDetail;
            str += "}";
            return str;
        }

        //  Parcelable
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes seven strings and then attendDetail, the exact order StudentList(Parcel)
            // reads them in.
            dest.writeString(week);
            dest.writeString(lectureDate);
            dest.writeString(lectureStatus);
            dest.writeString(attendStatus);
            dest.writeString(attendStartDate);
            dest.writeString(attendEndData);
            dest.writeString(attendChannel);
            dest.writeTypedList(attendDetail);
        }

        public static final Parcelable.Creator<StudentList> CREATOR = new Parcelable.Creator<StudentList>() {
            public StudentList createFromParcel(Parcel in) {
                return new StudentList(in);
            }

            public StudentList[] newArray(int size) {
                return new StudentList[size];
            }
        };

        /**
         * The only StudentList constructor, so session rows are made only from a Parcel through
         * CREATOR.
         */
        public StudentList(Parcel in) {
            week = in.readString();
            lectureDate = in.readString();
            lectureStatus = in.readString();
            attendStatus = in.readString();
            attendStartDate = in.readString();
            attendEndData = in.readString();
            attendChannel = in.readString();
            // Each entry is rebuilt with AttendDetail.CREATOR and appended; two parcelled details
            // give two AttendDetail objects.
            in.readTypedList(attendDetail, AttendDetail.CREATOR);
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
        dest.writeString(lectureId);
        dest.writeString(lectureNm);
        dest.writeString(nextPageNum);

        // The counts follow the three lecture strings; the Parcel constructor reads them in the
        // same positions.
        dest.writeString(attendCnt);
        dest.writeString(lateCnt);
        dest.writeString(earlyCnt);
        dest.writeString(absenceCnt);

        // Lists go last, in the order profList, dayList, studentList, matching the three
        // readTypedList calls in the Parcel constructor.
        dest.writeTypedList(profList);
        dest.writeTypedList(dayList);
        dest.writeTypedList(studentList);
    }

    public static final Parcelable.Creator<ResStudentAttendHistory> CREATOR = new Parcelable.Creator<ResStudentAttendHistory>() {
        public ResStudentAttendHistory createFromParcel(Parcel in) {
            return new ResStudentAttendHistory(in);
        }

        public ResStudentAttendHistory[] newArray(int size) {
            return new ResStudentAttendHistory[size];
        }
    };

    public ResStudentAttendHistory(Parcel in) {
        super(in);

        lectureId = in.readString();
        lectureNm = in.readString();
        nextPageNum = in.readString();

        // Replaces the "-" defaults with the parcelled values in the order written.
        attendCnt = in.readString();
        lateCnt = in.readString();
        earlyCnt = in.readString();
        absenceCnt = in.readString();

        // Each list is filled from its own CREATOR; 2 professors, 5 days and 15 sessions give 2, 5
        // and 15 rows, with each session also restoring its AttendDetail list.
        in.readTypedList(profList, ProfList.CREATOR);
        in.readTypedList(dayList, DayList.CREATOR);
        in.readTypedList(studentList, StudentList.CREATOR);
    }
}

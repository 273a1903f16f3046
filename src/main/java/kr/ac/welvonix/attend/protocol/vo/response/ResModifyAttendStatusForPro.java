/*
 * Holds a response with an overall flag and a list of students, each carrying a status for the day
 * and a per-period list of statuses. The data nests three levels deep. Each level is parcelled by
 * writing its strings and then its child list with writeTypedList, and the child's CREATOR
 * rebuilds the rows when reading. The outer class writes totalAttendYN and then studentList.
 * StudentList writes studentId, attendStatus and attendList. AttendList writes period and
 * attendStatus. toString renders the whole tree as JSON-like text.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResModifyAttendStatusForPro extends ResMsg {
    public String totalAttendYN;                    //  현재 시간 출석여부

    /**
     * Created empty at declaration so the Parcel constructor can fill it with readTypedList
     * without a null check.
     */
    public ArrayList<StudentList> studentList = new ArrayList<StudentList>();


    //----------------------------------------
    //  Constuctor
    //----------------------------------------
    public ResModifyAttendStatusForPro() {
    }

    @Override
    public String toString() {
        String str = "{";
        str += "\"totalAttendYN\":\"" + totalAttendYN + "\", ";

        str += "\"studentList\":" + studentList;
        str += "}";
        return str;
    }


    //----------------------------------------
    //  Inner Class
    //----------------------------------------
    //------------------------------
    //  Student List
    //------------------------------
    public static class StudentList implements Parcelable {
        public String studentId;                    //  학생 id
        public String attendStatus;                 //  당일 출결 여부
        /**
         * Created at declaration because StudentList(Parcel) passes it to readTypedList right
         * after reading studentId and attendStatus.
         */
        public ArrayList<AttendList> attendList = new ArrayList<AttendList>();    //  Attend List

        /**
         * StudentList has no other constructor, so rows exist only after being read from a Parcel
         * through CREATOR.
         */
        public StudentList(Parcel in) {
            studentId = in.readString();
            attendStatus = in.readString();
            in.readTypedList(attendList, AttendList.CREATOR);
        }

        @Override
        public String toString() {
            String str = "{";
            str += "\"studentId\":\"" + studentId + "\", ";
            str += "\"attendStatus\":\"" + attendStatus + "\", ";

            // attendList prints through ArrayList.toString, which calls each AttendList.toString
            // inside square brackets.
            str += "\"attendList\":" + attendList;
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
            // Writes studentId, attendStatus, then attendList. StudentList(Parcel) reads them in
            // this same order.
            dest.writeString(studentId);
            dest.writeString(attendStatus);
            dest.writeTypedList(attendList);
        }

        public static final Parcelable.Creator<StudentList> CREATOR = new Parcelable.Creator<StudentList>() {
            public StudentList createFromParcel(Parcel in) {
                return new StudentList(in);
            }

            public StudentList[] newArray(int size) {
                return new StudentList[size];
            }
        };

        //------------------------------
        //  Inner Class
        //------------------------------
        //  Attend List
        public static class AttendList implements  Parcelable {
            public String period;                   //  교시
            public String attendStatus;             //  출결여부 (0: 드론드,1: 출석,2: 지각,3: 결석, 4: 보류)

            /**
             * The only AttendList constructor; it reads period and then attendStatus, the order
             * writeToParcel writes them.
             */
            public AttendList(Parcel in) {
                period = in.readString();
                attendStatus = in.readString();
            }

            @Override
            public String toString() {
                String str = "{";
                str += "\"period\":\"" + period + "\", ";
                str += "\"attendStatus\":\"" + attendStatus+ "\"";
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
                dest.writeString(period);
                dest.writeString(attendStatus);
            }

            /**
             * Passed by StudentList(Parcel) to readTypedList to rebuild each period row of a
             * student.
             */
            public static final Parcelable.Creator<AttendList> CREATOR = new Parcelable.Creator<AttendList>() {
                public AttendList createFromParcel(Parcel in) {
                    return new AttendList(in);
                }

                public AttendList[] newArray(int size) {
                    return new AttendList[size];
                }
            };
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
        // Writes totalAttendYN and then studentList; ResModifyAttendStatusForPro(Parcel) reads
        // these two in the same order after super(in).
        dest.writeString(totalAttendYN);
        dest.writeTypedList(studentList);
    }

    public static final Parcelable.Creator<ResModifyAttendStatusForPro> CREATOR = new Parcelable.Creator<ResModifyAttendStatusForPro>() {
        public ResModifyAttendStatusForPro createFromParcel(Parcel in) {
            return new ResModifyAttendStatusForPro(in);
        }

        public ResModifyAttendStatusForPro[] newArray(int size) {
            return new ResModifyAttendStatusForPro[size];
        }
    };

    public ResModifyAttendStatusForPro(Parcel in) {
        super(in);
        totalAttendYN = in.readString();
        // Each StudentList rebuilt here fills its own attendList in turn, so this one call
        // restores the whole tree; 30 students with 3 periods each give 30 StudentList and 90
        // AttendList objects.
        in.readTypedList(studentList, StudentList.CREATOR);
    }
}

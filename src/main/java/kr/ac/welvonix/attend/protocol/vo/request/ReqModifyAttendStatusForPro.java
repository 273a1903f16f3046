/*
 * Builds the C002 request that edits attendance: lecture-level fields plus a list of StudentList
 * entries, each holding its own list of AttendList entries with a period and a status. Parceling
 * is nested. writeToParcel writes the lecture fields, then writeTypedList calls each
 * StudentList.writeToParcel, which in turn writes its attendList. The Parcel constructors unwind
 * the same order through each CREATOR. toString nests the same way and yields an object with an
 * array of students, each with an array of period entries.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

/**
 * Description	: 출석부 수정(교수)
 * FileName     : ReqModifyAttendStatusForPro.java
 */
public class ReqModifyAttendStatusForPro extends ReqMsg {
	public String lectureId;
	public String cancelSeq;
	public String totalAttendYN; // 종합출결 수정 여부
	public String lectureDate;
	public String attendSimbol; // 종합출결 인정 심볼

	/**
	 * Pre-created so the Parcel constructor can fill it. An empty list is written as zero entries
	 * and read back as an empty list.
	 */
	public ArrayList<StudentList> studentList = new ArrayList<StudentList>();
	
	public ReqModifyAttendStatusForPro() {
		super(Message.API_MESSAGE_VERSION, "C002");
	}

	public static class StudentList implements Parcelable {
		public String studentId;
		public String yearTerm;
		/**
		 * Initialized before the StudentList(Parcel) body runs, so readTypedList has a list to
		 * fill.
		 */
		public ArrayList<AttendList> attendList = new ArrayList<AttendList>();
		
		public static class AttendList implements Parcelable {
			public String period; // 교시
			public String attendStatus;
			
			public AttendList() {
			}

			@Override
			public String toString() {
				// For example, period 1 with status A prints as {"period":"1",
				// "attendStatus":"A"}, and unset values print as "null".
				return "{\"period\":\""+period+"\", \"attendStatus\":\""+attendStatus+"\"}";
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
				dest.writeString(period);
				dest.writeString(attendStatus);
			}
			
			public static final Parcelable.Creator<AttendList> CREATOR = new Parcelable.Creator<AttendList>() {
		    	public AttendList createFromParcel(Parcel in) {return new AttendList(in);}
		    	public AttendList[] newArray(int size) {return new AttendList[size];}
	        };
			
			public AttendList(Parcel in) {
				period = in.readString();
				attendStatus = in.readString();
			}
		}
		
		public StudentList() {
		}

		@Override
		public String toString() {
			return "{\"studentId\":\""+studentId+"\", \"yearTerm\":\""+yearTerm+"\", \"attendList\":"+attendList+"}";
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(studentId);
			dest.writeString(yearTerm);
			// The nested AttendList entries are written last, so StudentList(Parcel) must read
			// them after studentId and yearTerm.
			dest.writeTypedList(attendList);
		}
		
		public static final Parcelable.Creator<StudentList> CREATOR = new Parcelable.Creator<StudentList>() {
	    	public StudentList createFromParcel(Parcel in) {return new StudentList(in);}
	    	public StudentList[] newArray(int size) {return new StudentList[size];}
        };
		
		public StudentList(Parcel in) {
			studentId = in.readString();
			yearTerm = in.readString();
			in.readTypedList(attendList, AttendList.CREATOR);
		}
	}

	@Override
	public String toString() {
		return "{"
				+"\"lectureId\":\""+lectureId+"\", "
				+"\"cancelSeq\":\""+cancelSeq+"\", "
				+"\"totalAttendYN\":\""+totalAttendYN+"\", "
				+"\"lectureDate\":\""+lectureDate+"\", "
				+"\"attendSimbol\":\""+attendSimbol+"\", "
				+"\"studentList\":"+studentList+"}";
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass fields go first. The Parcel constructor's super(in) consumes them before
		// the five strings and the student list.
		super.writeToParcel(dest, flags);
		dest.writeString(lectureId);
		dest.writeString(cancelSeq);
		dest.writeString(totalAttendYN);
		dest.writeString(lectureDate);
		dest.writeString(attendSimbol);
		dest.writeTypedList(studentList);
	}
	
	public static final Parcelable.Creator<ReqModifyAttendStatusForPro> CREATOR = new Parcelable.Creator<ReqModifyAttendStatusForPro>() {
    	public ReqModifyAttendStatusForPro createFromParcel(Parcel in) {return new ReqModifyAttendStatusForPro(in);}
    	public ReqModifyAttendStatusForPro[] newArray(int size) {return new ReqModifyAttendStatusForPro[size];}
    };
	
	public ReqModifyAttendStatusForPro(Parcel in) {
		super(in);
		lectureId = in.readString();
		cancelSeq = in.readString();
		totalAttendYN = in.readString();
		lectureDate = in.readString();
		attendSimbol = in.readString();
		in.readTypedList(studentList, StudentList.CREATOR);
	}
}

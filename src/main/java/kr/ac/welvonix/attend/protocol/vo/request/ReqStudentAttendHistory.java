/*
 * Holds the filters for the R007 student attendance-history request: student, year-term, lecture
 * and page, plus term, domain code, subject code, class and practice class. All nine values are
 * strings. writeToParcel emits them after the superclass part, and the Parcel constructor reads
 * them back in the same order, so both must change together. toString renders them as a flat
 * JSON-style object with every value quoted and unescaped.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

/**
 * Description	: 학생 출석이력 조회
 * FileName     : ReqStudentAttendHistory.java
 */
public class ReqStudentAttendHistory extends ReqMsg {
	public String studentId;
	public String yearTerm;
	public String lectureId;
	public String pageNum;
	public String term; //학기
	public String domainCd; //도메인코드
	public String subjectNum; //과목코드
	public String classes; //분반
	public String pracClass; //실습분반

	public ReqStudentAttendHistory() {
		super(Message.API_MESSAGE_VERSION, "R007");
	}

	@Override
	public String toString() {
		return "{\"studentId\":\""+studentId+"\", " +
				"\"yearTerm\":\""+yearTerm+"\", " +
				"\"lectureId\":\""+lectureId+"\", " +
				"\"pageNum\":\""+pageNum+"\", " +
				"\"term\":\""+term+"\", " +
				"\"domainCd\":\""+domainCd+"\", " +
				"\"subjectNum\":\""+subjectNum+"\", " +
				"\"classes\":\""+classes+"\", " +
				"\"pracClass\":\""+pracClass+"\"}";
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The superclass part must come first because the Parcel constructor's super(in) reads it
		// before any of these fields.
		super.writeToParcel(dest, flags);
		dest.writeString(studentId);
		dest.writeString(yearTerm);
		dest.writeString(lectureId);
		dest.writeString(pageNum);
		dest.writeString(term);
		dest.writeString(domainCd);
		dest.writeString(subjectNum);
		dest.writeString(classes);
		dest.writeString(pracClass);
	}

	public static final Parcelable.Creator<ReqStudentAttendHistory> CREATOR = new Parcelable.Creator<ReqStudentAttendHistory>() {
    	public ReqStudentAttendHistory createFromParcel(Parcel in) {return new ReqStudentAttendHistory(in);}
    	public ReqStudentAttendHistory[] newArray(int size) {return new ReqStudentAttendHistory[size];}
    };
	
	/**
	 * Nine reads match the nine writes one for one. A skipped or swapped read would shift every
	 * later field, for example putting the term value into lectureId.
	 */
	public ReqStudentAttendHistory(Parcel in) {
		super(in);
		studentId = in.readString();
		yearTerm = in.readString();
		lectureId = in.readString();
		pageNum = in.readString();
		term = in.readString();
		domainCd = in.readString();
		subjectNum = in.readString();
		classes = in.readString();
		pracClass = in.readString();
	}
}

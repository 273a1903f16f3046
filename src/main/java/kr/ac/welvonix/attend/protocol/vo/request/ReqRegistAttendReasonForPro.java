/*
 * Carries the C003 request that records an attendance reason for one student on one lecture date.
 * Six strings move through a Parcel after the superclass part and are rendered as JSON-style text.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

/**
 * Description	: 출결사유서 등록(교수)
 * FileName     : ReqRegistAttendReasonForPro.java
 */
public class ReqRegistAttendReasonForPro extends ReqMsg {
	public String lectureId;
	public String cancelSeq;
	public String lectureDate;
	public String studentId;
	public String yearTerm;
	public String reason; // 사유

	public ReqRegistAttendReasonForPro() {
		super(Message.API_MESSAGE_VERSION, "C003");
	}
	
	@Override
	public String toString() {
		// Only reason goes through Gson.toJson, so quotes, backslashes and line breaks in it are
		// escaped, and a null becomes the bare literal null. The other fields are placed between
		// quotes as they are. For example, a two-line reason prints as one JSON string with \n
		// where the break was.
		return "{\"lectureId\":\""+lectureId+"\", " +
				"\"cancelSeq\":\""+cancelSeq+"\", " +
				"\"lectureDate\":\""+lectureDate+"\", " +
				"\"studentId\":\""+studentId+"\", " +
				"\"yearTerm\":\""+yearTerm+"\", " +
				"\"reason\":"+new Gson().toJson(reason)+"}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(lectureId);
		dest.writeString(cancelSeq);
		dest.writeString(lectureDate);
		dest.writeString(studentId);
		dest.writeString(yearTerm);
		dest.writeString(reason);
	}

	public static final Parcelable.Creator<ReqRegistAttendReasonForPro> CREATOR = new Parcelable.Creator<ReqRegistAttendReasonForPro>() {
    	public ReqRegistAttendReasonForPro createFromParcel(Parcel in) {return new ReqRegistAttendReasonForPro(in);}
    	public ReqRegistAttendReasonForPro[] newArray(int size) {return new ReqRegistAttendReasonForPro[size];}
    };
	
	/**
	 * The six reads follow the same order as writeToParcel: lectureId, cancelSeq, lectureDate,
	 * studentId, yearTerm, reason.
	 */
	public ReqRegistAttendReasonForPro(Parcel in) {
		super(in);
		lectureId = in.readString();
		cancelSeq = in.readString();
		lectureDate = in.readString();
		studentId = in.readString();
		yearTerm = in.readString();
		reason = in.readString();
	}
}

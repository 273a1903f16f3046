/*
 * Request message with code "R006" carrying twelve string fields, including pageNum for paging.
 * writeToParcel lets the parent write first and then appends the twelve strings. The Parcel
 * constructor reads them back in the identical order after super(in). toString prints all twelve
 * as quoted JSON-like values.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

public class ReqLectureAttendStudentListForPro extends ReqMsg {

	public String lectureId;
	/**
	 * Kept as a string like every other field here; nothing in this class parses it as a number.
	 */
	public String pageNum;
	
	public String week;
	public String day;
	public String term;
	public String cancelSeq;
	public String domainCd;
	public String subjectNum;
	public String classes;
	public String pracClass;
	public String stdInfo;
	public String searchType;
	
	public ReqLectureAttendStudentListForPro() {
		// Passes the message version and the code "R006" to ReqMsg.
		super(Message.API_MESSAGE_VERSION, "R006");
	}
	
	@Override
	  public String toString(){
	    // A field that was never set prints as "null" in quotes, for example "pageNum":"null".
	    return 
	    		 "{\"lectureId\":\""+lectureId+
	    		 "\", \"pageNum\":\""+pageNum+
	    		 "\", \"week\":\""+week+
	    		 "\", \"day\":\""+day+
	    		 "\", \"term\":\""+term+
	    		 "\", \"cancelSeq\":\""+cancelSeq+
	    		 "\", \"domainCd\":\""+domainCd+
	    		 "\", \"subjectNum\":\""+subjectNum+
	    		 "\", \"classes\":\""+classes+
	    		 "\", \"pracClass\":\""+pracClass+
	    		 "\", \"stdInfo\":\""+stdInfo+
	    		 "\", \"searchType\":\""+searchType+"\"}";
	  }
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
    	// The parent goes first, then lectureId and pageNum, then the remaining ten strings. Any
    	// change must be made at the same position in the Parcel constructor.
    	super.writeToParcel(dest, flags);
    	dest.writeString(lectureId);
    	dest.writeString(pageNum);
    	
    	dest.writeString(week);
    	dest.writeString(day);
    	dest.writeString(term);
    	dest.writeString(cancelSeq);
    	dest.writeString(domainCd);
    	dest.writeString(subjectNum);
    	dest.writeString(classes);
    	dest.writeString(pracClass);
    	dest.writeString(stdInfo);
    	dest.writeString(searchType);
	}
	
	/**
	 * Reads in writeToParcel's order; a mismatch would shift every later value into the wrong
	 * field.
	 */
	public ReqLectureAttendStudentListForPro(Parcel in) {
		super(in);
		lectureId = in.readString();
		pageNum = in.readString();
    	
    	week = in.readString();
    	day = in.readString();
    	term = in.readString();
    	cancelSeq = in.readString();
    	domainCd = in.readString();
    	subjectNum = in.readString();
    	classes = in.readString();
    	pracClass = in.readString();
    	stdInfo = in.readString();
    	searchType = in.readString();
	}
		
	/**
	 * Android locates this field by name when it unparcels this request.
	 */
	public static final Parcelable.Creator<ReqLectureAttendStudentListForPro> CREATOR = new Parcelable.Creator<ReqLectureAttendStudentListForPro>() {
        public ReqLectureAttendStudentListForPro createFromParcel(Parcel in) {
            return new ReqLectureAttendStudentListForPro(in);
        }
        public ReqLectureAttendStudentListForPro[] newArray(int size) {
            return new ReqLectureAttendStudentListForPro[size];
        }
    };
}

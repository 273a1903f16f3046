/*
 * Request message with code "R005" carrying one lectureId string. It parcels the parent's data and
 * then lectureId, and reads them back in that order.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

public class ReqLectureAttendSummaryForPro extends ReqMsg {
	
	public String lectureId;

	public ReqLectureAttendSummaryForPro() {
		// Passes the shared message version and the code "R005" to ReqMsg.
		super(Message.API_MESSAGE_VERSION, "R005");
	}
	
	@Override
	  public String toString(){
	    // Prefixes the class's simple name, giving for example
	    // ReqLectureAttendSummaryForPro{"lectureId":"L1"}.
	    return 
	    		this.getClass().getSimpleName()+	    		
	    		"{\"lectureId\":\""+lectureId+"\"}";
	  }
	
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
    	// The parent writes first, matching super(in) as the first read in the Parcel constructor.
    	super.writeToParcel(dest, flags);
    	dest.writeString(lectureId);
	}
	
	public ReqLectureAttendSummaryForPro(Parcel in) {
		super(in);
		lectureId = in.readString();
	}
		
	public static final Parcelable.Creator<ReqLectureAttendSummaryForPro> CREATOR = new Parcelable.Creator<ReqLectureAttendSummaryForPro>() {
        public ReqLectureAttendSummaryForPro createFromParcel(Parcel in) {
            return new ReqLectureAttendSummaryForPro(in);
        }
        public ReqLectureAttendSummaryForPro[] newArray(int size) {
            return new ReqLectureAttendSummaryForPro[size];
        }
    };

}

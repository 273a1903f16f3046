/*
 * Request message with code "R004" carrying a single lectureId. Parceling writes the parent's
 * part, then lectureId, and the Parcel constructor reads them in that order.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

public class ReqLectureDetail extends ReqMsg {
	
	public String lectureId;
	

	
	public ReqLectureDetail() {
		// Passes the message version and the code "R004" to ReqMsg.
		super(Message.API_MESSAGE_VERSION, "R004");
	}
	
	@Override
	  public String toString(){
	    // Output starts with the simple class name, e.g. ReqLectureDetail{"lectureId":"L1"}.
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
    	// The order must match the Parcel constructor: the parent's data, then lectureId.
    	super.writeToParcel(dest, flags);
    	dest.writeString(lectureId);
	}
	
	public ReqLectureDetail(Parcel in) {
		super(in);
		lectureId = in.readString();
	}
		
	public static final Parcelable.Creator<ReqLectureDetail> CREATOR = new Parcelable.Creator<ReqLectureDetail>() {
        public ReqLectureDetail createFromParcel(Parcel in) {
            return new ReqLectureDetail(in);
        }
        public ReqLectureDetail[] newArray(int size) {
            return new ReqLectureDetail[size];
        }
    };

}

/*
 * Request message with code "R001" and no fields of its own. Parceling and unparceling delegate
 * entirely to ReqMsg.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

public class ReqInitStatus extends ReqMsg {

	public ReqInitStatus() {
		super(Message.API_MESSAGE_VERSION, "R001");
	}
	
	@Override
	public String toString(){
		// With no fields of its own, the rendering is an empty object.
		return "{}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
    	// Only the parent's data is written, so the Parcel constructor reads nothing beyond
    	// super(in).
    	super.writeToParcel(dest, flags);
	}
	
	public ReqInitStatus(Parcel in) {
		super(in);
	}
		
	public static final Parcelable.Creator<ReqInitStatus> CREATOR = new Parcelable.Creator<ReqInitStatus>() {
        public ReqInitStatus createFromParcel(Parcel in) {
            return new ReqInitStatus(in);
        }

        public ReqInitStatus[] newArray(int size) {
            return new ReqInitStatus[size];
        }
    };

}

/*
 * Request message with code "R012". It parcels the parent's part, then deviceType and deviceId,
 * and reads them back in that order. toString prints those same two fields.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

public class ReqDeviceInfo extends ReqMsg {
	
	public String deviceType;
	public String deviceId;
	public String bleMajor;
	public String bleMinor;


	public ReqDeviceInfo() {
		// Passes the shared message version and the code "R012" to ReqMsg.
		super(Message.API_MESSAGE_VERSION, "R012");
	}
	
	@Override
	public String toString(){
		return 
				"{\"deviceType\":\""+deviceType+
				"\", \"deviceId\":\""+deviceId+"\"}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
    	// The parent's data precedes deviceType and deviceId, matching the read order in the
    	// Parcel constructor.
    	super.writeToParcel(dest, flags);
		dest.writeString(deviceType);
		dest.writeString(deviceId);
	}
	
	/**
	 * Reads deviceType, then deviceId, after super(in) has consumed the parent's part.
	 */
	public ReqDeviceInfo(Parcel in) {
		super(in);
		deviceType = in.readString();
		deviceId = in.readString();
	}
		
	public static final Parcelable.Creator<ReqDeviceInfo> CREATOR = new Parcelable.Creator<ReqDeviceInfo>() {
        public ReqDeviceInfo createFromParcel(Parcel in) {
            return new ReqDeviceInfo(in);
        }

        public ReqDeviceInfo[] newArray(int size) {
            return new ReqDeviceInfo[size];
        }
    };
}

/*
 * Sends the C004 push-settings update, which carries a single flag string. The flag is parceled
 * after the superclass part and printed as a one-key JSON-style object.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

/**
 * Description	: PUSH설정 등록
 * FileName     : ReqRegistPushSettings.java
 */
public class ReqRegistPushSettings extends ReqMsg {
	public String setPushYN;
	
	public ReqRegistPushSettings() {
		super(Message.API_MESSAGE_VERSION, "C004");
	}

	@Override
	public String toString() {
		return "{\"setPushYN\":\""+setPushYN+"\"}";
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(setPushYN);
	}
	
	public static final Parcelable.Creator<ReqRegistPushSettings> CREATOR = new Parcelable.Creator<ReqRegistPushSettings>() {
    	public ReqRegistPushSettings createFromParcel(Parcel in) {return new ReqRegistPushSettings(in);}
    	public ReqRegistPushSettings[] newArray(int size) {return new ReqRegistPushSettings[size];}
    };
	
	/**
	 * super(in) must read the superclass part first so that setPushYN lines up with where
	 * writeToParcel put it.
	 */
	public ReqRegistPushSettings(Parcel in) {
		super(in);
		setPushYN = in.readString();
	}
}

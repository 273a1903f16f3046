/*
 * Requests the R009 push settings with no fields of its own. Its parcel holds only what the
 * superclass writes, and toString always returns {}.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

/**
 * Description	: PUSH설정
 * FileName     : ReqPushSettings.java
 */
public class ReqPushSettings extends ReqMsg {
	
	public ReqPushSettings() {
		super(Message.API_MESSAGE_VERSION, "R009");
	}
	
	@Override
	public String toString() {
		return "{}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Passes through so the superclass part is written; the Parcel constructor reads back only
		// that part.
		super.writeToParcel(dest, flags);
	}
	
	public static final Parcelable.Creator<ReqPushSettings> CREATOR = new Parcelable.Creator<ReqPushSettings>() {
    	public ReqPushSettings createFromParcel(Parcel in) {return new ReqPushSettings(in);}
    	public ReqPushSettings[] newArray(int size) {return new ReqPushSettings[size];}
    };
	
	public ReqPushSettings(Parcel in) {
		super(in);
	}
}

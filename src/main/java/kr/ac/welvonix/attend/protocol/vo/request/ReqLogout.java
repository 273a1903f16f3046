/*
 * Wraps the user id for the A003 request. It is written after the superclass part of the parcel
 * and read back in the same order, and toString gives a one-key JSON-style object.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

/**
 * Description	: 로그아웃
 * FileName     : ReqLogout.java
 */
public class ReqLogout extends ReqMsg {
	public String userId;
	
	public ReqLogout() {
		super(Message.API_MESSAGE_VERSION, "A003");
	}
	
	@Override
	public String toString() {
		return "{\"userId\":\""+userId+"\"}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(userId);
	}
	
	public static final Parcelable.Creator<ReqLogout> CREATOR = new Parcelable.Creator<ReqLogout>() {
    	public ReqLogout createFromParcel(Parcel in) {return new ReqLogout(in);}
    	public ReqLogout[] newArray(int size) {return new ReqLogout[size];}
    };
	
	/**
	 * super(in) must consume the superclass fields first, so that userId is read from the right
	 * position.
	 */
	public ReqLogout(Parcel in) {
		super(in);
		userId = in.readString();
	}
}

/*
 * Holds the message id for the R011 request. It is parceled after the superclass part and printed
 * as a one-key JSON-style object.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

/**
 * Description	: 푸시이력(상세)
 * FileName     : ReqPushHistoryDetail.java
 */
public class ReqPushHistoryDetail extends ReqMsg {
	public String msgId;
	
	public ReqPushHistoryDetail() {
		super(Message.API_MESSAGE_VERSION, "R011");
	}

	@Override
	public String toString() {
		return "{\"msgId\":\""+msgId+"\"}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(msgId);
	}

	public static final Parcelable.Creator<ReqPushHistoryDetail> CREATOR = new Parcelable.Creator<ReqPushHistoryDetail>() {
    	public ReqPushHistoryDetail createFromParcel(Parcel in) {return new ReqPushHistoryDetail(in);}
    	public ReqPushHistoryDetail[] newArray(int size) {return new ReqPushHistoryDetail[size];}
    };
	
	/**
	 * The read order mirrors writeToParcel: the superclass part first, then msgId.
	 */
	public ReqPushHistoryDetail(Parcel in) {
		super(in);
		msgId = in.readString();
	}
}

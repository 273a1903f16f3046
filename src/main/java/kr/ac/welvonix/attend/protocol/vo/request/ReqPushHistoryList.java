/*
 * Carries a push message type and a page number, both as strings, for the R010 request. They are
 * parceled after the superclass part in that order and printed as a two-key JSON-style object.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

/**
 * Description	: 푸시이력(목록)
 * FileName     : ReqPushHistoryList.java
 */
public class ReqPushHistoryList extends ReqMsg {
	public String pushMsgType;
	public String pageNum;
	
	public ReqPushHistoryList() {
		super(Message.API_MESSAGE_VERSION, "R010");
	}

	@Override
	public String toString() {
		// The output starts with "{ ". Values sit between quotes without escaping, so a null
		// prints as "null".
		return "{ \"pushMsgType\":\""+pushMsgType+"\", "
				+"\"pageNum\":\""+pageNum+"\"}";
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(pushMsgType);
		dest.writeString(pageNum);
	}
	
	public static final Parcelable.Creator<ReqPushHistoryList> CREATOR = new Parcelable.Creator<ReqPushHistoryList>() {
    	public ReqPushHistoryList createFromParcel(Parcel in) {return new ReqPushHistoryList(in);}
    	public ReqPushHistoryList[] newArray(int size) {return new ReqPushHistoryList[size];}
    };
	
	/**
	 * pushMsgType is read before pageNum to match the write order.
	 */
	public ReqPushHistoryList(Parcel in) {
		super(in);
		pushMsgType = in.readString();
		pageNum = in.readString();
	}
}

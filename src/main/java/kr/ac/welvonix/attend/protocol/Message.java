/*
 * Holds one exchange, a message id with its request and response objects, and the constructor
 * builds both from that id. It travels through Android Parcels by writing the id, then the
 * request, then the response. The Parcel constructor reads them back in that same order.
 */
package kr.ac.welvonix.attend.protocol;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements IProtocol, Parcelable {
	public static String API_MESSAGE_VERSION = "1.0.1";

	private String msgId;
	/**
	 * Both constructors overwrite these defaults.
	 */
	private RequestMessage reqMessage = new RequestMessage();
	private ResponseMessage resMessage = new ResponseMessage();
	
	public Message(String msgId) {
		this.msgId = msgId;
		reqMessage = new RequestMessage(msgId);
		resMessage = new ResponseMessage(msgId);
	}
	public String getMsgId() {
		return msgId;
	}
	public IRequestMessage getReqMessage() {
		return reqMessage;
	}
	public IResponseMessage getResMessage() {
		return resMessage;
	}
	public void setReqMessage(IRequestMessage reqMessage) {
		// The cast throws ClassCastException for any IRequestMessage that is not a RequestMessage.
		this.reqMessage = (RequestMessage)reqMessage;
	}
	public void setResMessage(IResponseMessage resMessage) {
		// Likewise, only a ResponseMessage is accepted here.
		this.resMessage = (ResponseMessage)resMessage;
	}
	
	@Override
	public String toString() {
		return "\"Message\":{" + reqMessage  + ", " + resMessage + "}";
	}
	
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(msgId);
		dest.writeParcelable(reqMessage, 0);
		dest.writeParcelable(resMessage, 0);
    }
	
	public static final Parcelable.Creator<Message> CREATOR
            = new Parcelable.Creator<Message>() {
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }
        
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
    
    public Message(Parcel in) {
    	msgId = in.readString();
    	reqMessage = in.readParcelable(RequestMessage.class.getClassLoader());
    	resMessage = in.readParcelable(ResponseMessage.class.getClassLoader());
	}
}

/*
 * Turns a request into wire JSON through Gson. The body becomes plain JSON text, and its SHA-1 hex
 * digest is written into the header's enc field. The header JSON is then AES-encrypted with a key
 * chosen by the current day of the year. The header must be set first, because serialize writes
 * into it.
 */
package kr.ac.welvonix.attend.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.vo.MsgFactory;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;
import kr.ac.welvonix.attend.protocol.vo.ReqMsgHeader;
import kr.ac.welvonix.attend.utils.EncryptionKeyStore;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import app.attend.util.AesCipher;
import app.attend.util.MessageParserFactory;
import app.attend.util.Sha1Hasher;

public class RequestMessage implements IRequestMessage, Parcelable, JsonSerializer<RequestMessage> {
	private EncryptionKeyStore encryptionKeyStore = new EncryptionKeyStore();
	private ReqMsgHeader header = null;
	private ReqMsg body = null;
	
	public RequestMessage(String msgId) {
		// Only the body is created here, and the header stays null until setHeader.
		body = MsgFactory.createRequest(msgId);
	}
	/**
	 * Message's field initialiser uses this constructor, which leaves both header and body null.
	 */
	public RequestMessage() {
		
	}
	
	public ReqMsg getBody() {
		return body;
	}
	public ReqMsgHeader getHeader() {
		return header;
	}
	public void setHeader(ReqMsgHeader header) {
		this.header = header;
	}
	
	@Override
	public String toString() {
		return "\"request\" : {\"header\" : " + header  + ", \"body\" : " + body + "}";
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(header, 0);
		dest.writeParcelable(body, 0);
    }
	
	public static final Parcelable.Creator<RequestMessage> CREATOR
    = new Parcelable.Creator<RequestMessage>() {
	public RequestMessage createFromParcel(Parcel in) {
	    return new RequestMessage(in);
	}
	    
	public RequestMessage[] newArray(int size) {
	    return new RequestMessage[size];
	}
	};
	
	public RequestMessage(Parcel in) {
		header = in.readParcelable(ReqMsgHeader.class.getClassLoader());
		body = in.readParcelable(ReqMsg.class.getClassLoader());
	}
	
	@Override
	public JsonElement serialize(RequestMessage src, Type typeOfSrc,
			JsonSerializationContext context) {
		JsonObject obj = new JsonObject();
		Gson parser = MessageParserFactory.createMessageParser();
		try {
			// the hash of the body goes into header.enc
			Sha1Hasher hasher = new Sha1Hasher();
			String body = parser.toJson(src.getBody());
			String hashedBody = hasher.hexDigest(body);
			// This changes the caller's header object, and it runs before the header JSON is built
			// so that the encrypted header carries the digest.
			src.getHeader().enc = hashedBody;
			
			SLog.v("RequestMessage", "++ body : " + body);
			String jsonHeader = parser.toJson(src.getHeader());
			// the header key depends on the day of the year
			String day = new SimpleDateFormat("D").format(Calendar.getInstance().getTime());
			String key = encryptionKeyStore.getSecretKey(Integer.parseInt(day));

			SLog.v("RequestMessage", "++ header : " + jsonHeader);
			obj.addProperty("header", AesCipher.encrypt(jsonHeader, key));
			obj.addProperty("body", body);
		} catch (Exception e) {
			// On any failure the exception is only printed, and the object is returned with
			// whatever properties were added, possibly none.
			e.printStackTrace();
		}
		return obj;
	}
}

/*
 * Reverses RequestMessage's wire format. It decrypts the header string with the key for the
 * current day of the year and parses it as ResMsgHeader. It then lets MsgFactory pick the body
 * class from trId and parses the body text into that class. Last, it compares the body's SHA-1 hex
 * digest with the header's enc field. On a mismatch, or on any failure after the header is parsed,
 * it sets resCd 000016 and the matching resMsg instead of throwing.
 */
package kr.ac.welvonix.attend.protocol;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import kr.ac.welvonix.attend.SLog;
import kr.ac.welvonix.attend.protocol.vo.MsgFactory;
import kr.ac.welvonix.attend.protocol.vo.ResMsg;
import kr.ac.welvonix.attend.protocol.vo.ResMsgHeader;
import kr.ac.welvonix.attend.utils.EncryptionKeyStore;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.attend.util.AesCipher;
import app.attend.util.MessageParserFactory;
import app.attend.util.Sha1Hasher;

public class ResponseMessage implements IResponseMessage , Parcelable, JsonDeserializer<ResponseMessage> {
	private EncryptionKeyStore encryptionKeyStore = new EncryptionKeyStore();
	private ResMsgHeader header = null;
	private ResMsg body = null;
	
	/**
	 * Builds an empty body of the class MsgFactory gives for msgId, and the header stays null.
	 */
	public ResponseMessage(String msgId) {
		body = MsgFactory.createResponse(msgId);
	}
	public ResponseMessage() {
		
	}
	public ResMsg getBody() {
		return body;
	}
	public ResMsgHeader getHeader() {
		return header;
	}
	
	@Override
	public String toString() {
		return "\"response\" : {\"header\" : " + header  + ", \"body\" : " + body + "}";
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
	
	public static final Parcelable.Creator<ResponseMessage> CREATOR
            = new Parcelable.Creator<ResponseMessage>() {
        public ResponseMessage createFromParcel(Parcel in) {
            return new ResponseMessage(in);
        }
        
        public ResponseMessage[] newArray(int size) {
            return new ResponseMessage[size];
        }
    };
    
    public ResponseMessage(Parcel in) {
    	header = in.readParcelable(ResMsgHeader.class.getClassLoader());
    	body = in.readParcelable(ResMsg.class.getClassLoader());
	}
	
	@Override
	public ResponseMessage deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) {

		ResponseMessage message = new ResponseMessage();
		Gson parser = MessageParserFactory.createMessageParser();
		JsonObject obj = (JsonObject)json;
		// Without a header property, both header and body stay null in the returned message.
		JsonElement headerElement = obj.get("header");
		
		if(headerElement != null) {
			String enc = headerElement.getAsString();
			try {
				String day = new SimpleDateFormat("D").format(Calendar.getInstance().getTime());
				String key = encryptionKeyStore.getSecretKey(Integer.parseInt(day));
				String headerStr = AesCipher.decrypt(enc, key);
				SLog.d("ResponseMessage", "++deserialize responce header : "+ headerStr.replace("\\\"","\""));
				
				message.header = parser.fromJson(headerStr, ResMsgHeader.class);
				ResMsg msg = null;
				// With an empty trId, msg stays null and msg.getClass() throws, so control reaches
				// the catch, which sets code 000016.
				if(!TextUtils.isEmpty(message.header.trId))
					msg = MsgFactory.createResponse(message.header.trId);
				
				String bodyStr = obj.get("body").getAsString();
				SLog.d("ResponseMessage", "++deserialize responce body : "+ bodyStr);
				message.body = parser.fromJson(bodyStr, msg.getClass());
				
				// the body's hash must match header.enc
				Sha1Hasher hasher = new Sha1Hasher();
				// The digest covers the exact body string received, which matches how
				// RequestMessage hashes the text it sends.
				String hashedString = hasher.hexDigest(bodyStr);
				SLog.v("ResponseMessage", "++ enc : " + message.header.enc);
				SLog.v("ResponseMessage", "++ hash : " + hashedString);
				if(!TextUtils.equals(message.header.enc, hashedString)) {
					message.header.resMsg = "올바르지 않은 접근입니다.";
					message.header.resCd = "000016";
				}
			} catch (Exception e) {
				e.printStackTrace();
				// If decryption or header parsing failed, header is still null and the result
				// carries no result code.
				if(message.header != null) {
					message.header.resMsg = "올바르지 않은 접근입니다.";
					message.header.resCd = "000016";
				}
			}
		}
		return message;
	}
}

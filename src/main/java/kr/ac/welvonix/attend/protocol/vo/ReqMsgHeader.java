/*
 * Carries thirteen string header fields as public members that callers assign directly, and passes
 * them between Android components as a Parcelable. writeToParcel and the Parcel constructor handle
 * the fields in one fixed order, and the platform uses CREATOR to rebuild an instance from a
 * parcel. toString renders every field as a quoted value in a JSON-like object.
 */
package kr.ac.welvonix.attend.protocol.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class ReqMsgHeader implements Parcelable, IMsgData {

	public String trVer;
	public String trId;
	public String deviceType;
	public String deviceVer;
	public String appVer;
	public String deviceMac;
	public String deviceUuid;
	public String ssoToken;
	public String loginId;
	public String deviceLocale;
	public String authType;
	public String deviceModel;
	/**
	 * enc starts as an empty string, while every other field stays null until it is assigned.
	 */
	public String enc="";
	
	
	/**
	 * Leaves every field except enc null for the caller to fill in.
	 */
	public ReqMsgHeader(){
		
	}
	
	@Override
	public String toString(){
		// A null field is concatenated as the text null inside quotes, so an unset trVer appears
		// as "trVer":"null".
		return 	
				"{ \"trVer\":\"" +trVer+
				"\", \"trId\":\""+trId+
				"\", \"deviceType\":\""+deviceType+
				"\", \"deviceVer\":\""+deviceVer+
				"\", \"appVer\":\""+appVer+
				"\", \"deviceMac\":\""+deviceMac+
				"\", \"deviceUuid\":\""+deviceUuid+
				"\", \"ssoToken\":\""+ssoToken+
				"\", \"loginId\":\""+loginId+
				"\", \"deviceLocale\":\""+deviceLocale+
				"\", \"authType\":\""+authType+
				"\", \"deviceModel\":\""+deviceModel+
				"\", \"enc\":\""+enc+"\"}";
	}

	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors, which fits since only strings are
		// written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match the read order in the Parcel constructor field for field, so
		// a new field has to be added at the same position in both.
		dest.writeString(trVer);
		dest.writeString(trId);
		dest.writeString(deviceType);
		dest.writeString(deviceVer);
		dest.writeString(appVer);
		dest.writeString(deviceMac);
		dest.writeString(deviceUuid);
		dest.writeString(ssoToken);
		dest.writeString(loginId);
		dest.writeString(deviceLocale);
		dest.writeString(authType);
		dest.writeString(deviceModel);
		dest.writeString(enc);
	}
	
	/**
	 * Reads in exactly the order writeToParcel wrote; readString gives back null where null was
	 * written, so unset fields stay null after the round trip.
	 */
	public ReqMsgHeader(Parcel in) {
		trVer = in.readString();
		trId = in.readString();
		deviceType = in.readString();
		deviceVer = in.readString();
		appVer = in.readString();
		deviceMac = in.readString();
		deviceUuid = in.readString();
		ssoToken = in.readString();
		loginId = in.readString();
		deviceLocale = in.readString();
		authType = in.readString();
		deviceModel = in.readString();
		enc = in.readString();
		
	}
		
	/**
	 * Android looks up this static field by name to recreate instances, and newArray returns an
	 * array of nulls of the requested size.
	 */
	public static final Parcelable.Creator<ReqMsgHeader> CREATOR = new Parcelable.Creator<ReqMsgHeader>() {
		public ReqMsgHeader createFromParcel(Parcel in) {
            return new ReqMsgHeader(in);
        }

        public ReqMsgHeader[] newArray(int size) {
            return new ReqMsgHeader[size];
        }
    };
}

/*
 * Holds seven string fields as a Parcelable with an open, public layout. writeToParcel and the
 * Parcel constructor move the fields in the same fixed order, and toString prints each field as a
 * quoted JSON-like value.
 */
package kr.ac.welvonix.attend.protocol.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class ResMsgHeader implements Parcelable, IMsgData {
	
	public String trVer;
	public String trId;
	public String sysTime;
	public String ssoToken;
	public String resCd;
	public String resMsg;
	/**
	 * enc defaults to an empty string, while the other fields stay null until set.
	 */
	public String enc = "";
	
	public ResMsgHeader(){
		
	}
	
	@Override
	public String toString(){
		return 	
				"{ \"trVer\":\"" +trVer+
				"\", \"trId\":\""+trId+
				"\", \"sysTime\":\""+sysTime+
				"\", \"ssoToken\":\""+ssoToken+
				"\", \"resCd\":\""+resCd+
				"\", \"resMsg\":\""+resMsg+
				"\", \"enc\":\""+enc+"\"}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must mirror the Parcel constructor below; otherwise each field would be read
		// into its neighbour.
		dest.writeString(trVer);
		dest.writeString(trId);
		dest.writeString(sysTime);
		dest.writeString(ssoToken);
		dest.writeString(resCd);
		dest.writeString(resMsg);
		dest.writeString(enc);
	}
	
	public ResMsgHeader(Parcel in) {
		trVer = in.readString();
		trId = in.readString();
		sysTime = in.readString();
		ssoToken = in.readString();
		resCd = in.readString();
		resMsg = in.readString();
		enc = in.readString();
		
	}
		
	/**
	 * The platform finds this field by name when it unparcels a ResMsgHeader.
	 */
	public static final Parcelable.Creator<ResMsgHeader> CREATOR = new Parcelable.Creator<ResMsgHeader>() {
		public ResMsgHeader createFromParcel(Parcel in) {
			return new ResMsgHeader(in);
	   }
	
	   public ResMsgHeader[] newArray(int size) {
		   return new ResMsgHeader[size];
		}
	};
}

/*
 * Packages one set of BLE readings as strings for the U002 request: UUID, major, minor, MAC
 * address, transmit power, RSSI, signal period, working start and end times, and battery. Each
 * field starts as an empty string, so a new instance prints and parcels "" rather than null for
 * any value not set. writeToParcel and the Parcel constructor move the ten values in one fixed
 * order after the superclass part.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

/**
 * Description	: 관찰
 * FileName     : ReqObserving.java
 */
public class ReqObserving extends ReqMsg {
	/**
	 * The empty default keeps toString from printing null for unset values. A value read back from
	 * a parcel can still be null if null was written.
	 */
	public String bleUuid = "";
	public String bleMajor = "";
	public String bleMinor = "";
	public String bleMacAddress = "";
	public String bleTxPower = "";
	public String bleRssi = "";
	public String bleSignalPeriod = "";
	public String bleWorkStartTime = "";
	public String bleWorkEndTime = "";
	public String bleBattery = "";
	
	public ReqObserving() {
		super(Message.API_MESSAGE_VERSION, "U002");
	}

	@Override
	public String toString() {
		return "{\"bleUuid\":\""+bleUuid+"\", " +
				"\"bleMajor\":\""+bleMajor+"\", " +
				"\"bleMinor\":\""+bleMinor+"\", " +
				"\"bleMacAddress\":\""+bleMacAddress+"\", " +
				"\"bleTxPower\":\""+bleTxPower+"\", " +
				"\"bleRssi\":\""+bleRssi+"\", " +
				"\"bleSignalPeriod\":\""+bleSignalPeriod+"\", " +
				"\"bleWorkStartTime\":\""+bleWorkStartTime+"\", " +
				"\"bleWorkEndTime\":\""+bleWorkEndTime+"\", " +
				"\"bleBattery\":\""+bleBattery+"\"}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(bleUuid);
		dest.writeString(bleMajor);
		dest.writeString(bleMinor);
		dest.writeString(bleMacAddress);
		dest.writeString(bleTxPower);
		dest.writeString(bleRssi);
		dest.writeString(bleSignalPeriod);
		dest.writeString(bleWorkStartTime);
		dest.writeString(bleWorkEndTime);
		dest.writeString(bleBattery);
	}

	public static final Parcelable.Creator<ReqObserving> CREATOR = new Parcelable.Creator<ReqObserving>() {
    	public ReqObserving createFromParcel(Parcel in) {return new ReqObserving(in);}
    	public ReqObserving[] newArray(int size) {return new ReqObserving[size];}
    };
	
	/**
	 * Ten reads in the exact order of the ten writes. A new field must be inserted at the same
	 * position in both methods.
	 */
	public ReqObserving(Parcel in) {
		super(in);
		bleUuid = in.readString();
		bleMajor = in.readString();
		bleMinor = in.readString();
		bleMacAddress = in.readString();
		bleTxPower = in.readString();
		bleRssi = in.readString();
		bleSignalPeriod = in.readString();
		bleWorkStartTime = in.readString();
		bleWorkEndTime = in.readString();
		bleBattery = in.readString();
	}
}

/*
 * Request message with code "A002" carrying five strings and a list of BleList entries. Parceling
 * writes the parent's part, then the strings, then the typed list. The Parcel constructor reads
 * them back in that order into the list created by the field initializer.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

public class ReqAttendCertificateForStu extends ReqMsg {
	
	public String userId;
	public String yearTerm;
	public String verifyNum;
	public String verifyType;
	public String lectureId;
	/**
	 * Never null after construction, so callers can add entries directly, and readTypedList has a
	 * list to fill.
	 */
	public ArrayList<BleList> bleList = new ArrayList<BleList>();

	public ReqAttendCertificateForStu() {
		// Passes the shared message version and the code "A002" to ReqMsg.
		super(Message.API_MESSAGE_VERSION, "A002");
	}
	
	@Override
	public String toString(){
		return 
				"{\"userId\":\""+userId+
				"\", \"yearTerm\":\""+yearTerm+
				"\", \"verifyNum\":\""+verifyNum+
				"\", \"verifyType\":\""+verifyType+
				"\", \"lectureId\":\""+lectureId+
				"\", \"bleList\":["+bleList+"]}"; 
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
    	super.writeToParcel(dest, flags);
		dest.writeString(userId);
		dest.writeString(yearTerm);
		dest.writeString(verifyNum);
		dest.writeString(verifyType);
		dest.writeString(lectureId);
		// writeTypedList writes the element count followed by each BleList's own parcel data.
		dest.writeTypedList(bleList);
	}
	
	public ReqAttendCertificateForStu(Parcel in) {
		super(in);
		userId = in.readString();
		yearTerm = in.readString();
		verifyNum = in.readString();
		verifyType = in.readString();
		lectureId = in.readString();
		// Field initializers run right after super(in) returns, so bleList already exists here,
		// and readTypedList fills it using BleList.CREATOR.
		in.readTypedList(bleList, BleList.CREATOR);
	}
		
	public static final Parcelable.Creator<ReqAttendCertificateForStu> CREATOR = new Parcelable.Creator<ReqAttendCertificateForStu>() {
        public ReqAttendCertificateForStu createFromParcel(Parcel in) {
            return new ReqAttendCertificateForStu(in);
        }

        public ReqAttendCertificateForStu[] newArray(int size) {
            return new ReqAttendCertificateForStu[size];
        }
    };
}

/*
 * Request message with code "R002" holding userId, yearTerm and a list of BleList entries. It
 * parcels the parent's data first, then its own fields. The Parcel constructor reads them back in
 * the same order.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

public class ReqAttendStatusRefresh extends ReqMsg{
	
	public String userId;
	public String yearTerm;
	/**
	 * Starts as an empty list, so an instance with no entries still parcels as a zero-length typed
	 * list.
	 */
	public ArrayList<BleList> bleList = new ArrayList<BleList>();
	
	public ReqAttendStatusRefresh() {
		// Passes the message version and the code "R002" to the ReqMsg constructor.
		super(Message.API_MESSAGE_VERSION, "R002");
	}

	@Override
	public String toString(){
		return 
				"{\"userId\":\""+userId+
				"\", \"yearTerm\":\""+yearTerm+
				"\", \"bleList\":\""+bleList+"\"}"; 
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
    	// Parent data first, then userId, yearTerm and bleList. The Parcel constructor mirrors
    	// this order.
    	super.writeToParcel(dest, flags);
		dest.writeString(userId);
		dest.writeString(yearTerm);
		dest.writeTypedList(bleList);
	}
	
	/**
	 * super(in) consumes the parent's share first, so the reads below line up with the fields
	 * written after it.
	 */
	public ReqAttendStatusRefresh(Parcel in) {
		super(in);
		userId = in.readString();
		yearTerm = in.readString();
		// bleList was created by its initializer when super(in) returned, and readTypedList fills
		// it with entries built by BleList.CREATOR.
		in.readTypedList(bleList, BleList.CREATOR);
	}
		
	public static final Parcelable.Creator<ReqAttendStatusRefresh> CREATOR = new Parcelable.Creator<ReqAttendStatusRefresh>() {
        public ReqAttendStatusRefresh createFromParcel(Parcel in) {
            return new ReqAttendStatusRefresh(in);
        }

        public ReqAttendStatusRefresh[] newArray(int size) {
            return new ReqAttendStatusRefresh[size];
        }

    };

}

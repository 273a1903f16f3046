/*
 * Request message with code "R014" carrying userId, yearTerm and a list of BleList entries.
 * writeToParcel and the Parcel constructor keep the same order: the parent's data, then the two
 * strings, then the typed list.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

public class ReqBleMappingRoom extends ReqMsg {
	
	public String userId;
	public String yearTerm;
	/**
	 * Initialized here so readTypedList in the Parcel constructor and callers adding entries
	 * always have a list.
	 */
	public ArrayList<BleList> bleList = new ArrayList<BleList>();

	public ReqBleMappingRoom() {
		// Passes the message version and the code "R014" to ReqMsg.
		super(Message.API_MESSAGE_VERSION, "R014");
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
    	// Parent data goes first to match the super(in) call that starts the Parcel constructor.
    	super.writeToParcel(dest, flags);
		dest.writeString(userId);
		dest.writeString(yearTerm);
		dest.writeTypedList(bleList);
	}
	
	public ReqBleMappingRoom(Parcel in) {
		super(in);
		userId = in.readString();
		yearTerm = in.readString();
		// Rebuilds each entry through BleList.CREATOR into the list made by the field initializer.
		in.readTypedList(bleList, BleList.CREATOR);
	}
		
	public static final Parcelable.Creator<ReqBleMappingRoom> CREATOR = new Parcelable.Creator<ReqBleMappingRoom>() {
        public ReqBleMappingRoom createFromParcel(Parcel in) {
            return new ReqBleMappingRoom(in);
        }

        public ReqBleMappingRoom[] newArray(int size) {
            return new ReqBleMappingRoom[size];
        }
    };
}

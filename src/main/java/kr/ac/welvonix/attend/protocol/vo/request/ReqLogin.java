/*
 * Carries a user id, a password, a push token and a list of BleList entries for the A001 request.
 * The fields go to an Android Parcel in one fixed order after the superclass part and are read
 * back in that same order. toString renders every field as JSON-style text, with the list printed
 * as a bracketed array.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

/**
 * Description	: 로그인
 * FileName     : ReqLogin.java
 */
public class ReqLogin extends ReqMsg {
	public String userId;
	public String userPwd;
	public String pushToken;
	public ArrayList<BleList> bleList = new ArrayList<BleList>();
	
	public ReqLogin() {
		super(Message.API_MESSAGE_VERSION, "A001");
	}
	
	@Override
	public String toString() {
		return "{"
				+"\"userId\":\""+userId+"\", "
				+"\"userPwd\":\""+userPwd+"\", "
				+"\"pushToken\":\""+pushToken+"\", "
				+"\"bleList\":"+bleList+"}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(userId);
		dest.writeString(userPwd);
		dest.writeString(pushToken);
		dest.writeTypedList(bleList);
	}
	
	public static final Parcelable.Creator<ReqLogin> CREATOR = new Parcelable.Creator<ReqLogin>() {
    	public ReqLogin createFromParcel(Parcel in) {return new ReqLogin(in);}
    	public ReqLogin[] newArray(int size) {return new ReqLogin[size];}
    };
	
	/**
	 * Reads follow the write order exactly. bleList already exists from its initializer when
	 * readTypedList fills it.
	 */
	public ReqLogin(Parcel in) {
		super(in);
		userId = in.readString();
		userPwd = in.readString();
		pushToken = in.readString();
		in.readTypedList(bleList, BleList.CREATOR);
	}
}

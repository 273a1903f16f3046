/*
 * Request message with code "R016" that bundles a user id, a password and a list of BleList
 * entries. The list is created at field initialisation, so both constructors start with it empty.
 * The Parcel constructor reads the header and the two strings, then fills the list through
 * BleList.CREATOR.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;

import java.util.ArrayList;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

public class ReqWidgetAttendStatusRefresh extends ReqMsg {

    public String userId;
    public String userPwd;

    /**
     * Initialised at declaration so the Parcel constructor can hand it straight to readTypedList,
     * which fills an existing list instead of creating one.
     */
    public ArrayList<BleList> bleList = new ArrayList<>();

    public ReqWidgetAttendStatusRefresh() {
        super(Message.API_MESSAGE_VERSION, "R016");
    }

    @Override
    public String toString() {
        // the password is masked so it never ends up in logs
        return "{\"userId\":\"" + userId + "\", \"userPwd\":\"" + (userPwd != null ? "****" : null) + "\", \"bleList\":\"" + bleList + "\"}";
    }

    public static final Creator<ReqWidgetAttendStatusRefresh> CREATOR = new Creator<ReqWidgetAttendStatusRefresh>() {
        @Override
        public ReqWidgetAttendStatusRefresh createFromParcel(Parcel in) {
            return new ReqWidgetAttendStatusRefresh(in);
        }

        @Override
        public ReqWidgetAttendStatusRefresh[] newArray(int size) {
            return new ReqWidgetAttendStatusRefresh[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    /**
     * Writes the header, then userId, userPwd and bleList. The Parcel constructor reads them in
     * this order.
     */
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);

        out.writeString(userId);
        // Unlike toString, the parcel carries the actual password value, so the rebuilt object has
        // it unchanged.
        out.writeString(userPwd);
        out.writeTypedList(bleList);
    }

    public ReqWidgetAttendStatusRefresh(Parcel in) {
        super(in);

        userId = in.readString();
        userPwd = in.readString();
        // Each entry is rebuilt by BleList.CREATOR, so the list layout here depends on BleList's
        // own write and read order.
        in.readTypedList(bleList, BleList.CREATOR);
    }
}

/*
 * Logout response that adds no fields to ResMsg; it travels through a Parcel via CREATOR and
 * prints as braces with a space between them.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResLogout extends ResMsg {

    public ResLogout() {
    }

    @Override
    public String toString() {
        String str = "{";
        str += " ";
        str += "}";
        return str;
    }


    //------------------------------
    //  Parcelable
    //------------------------------
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, so a parcelled ResLogout carries no data declared in this class.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<ResLogout> CREATOR = new Parcelable.Creator<ResLogout>() {
        public ResLogout createFromParcel(Parcel in) {
            return new ResLogout(in);
        }

        public ResLogout[] newArray(int size) {
            return new ResLogout[size];
        }
    };

    /**
     * Hands the Parcel to ResMsg(Parcel) and reads nothing of its own.
     */
    public ResLogout(Parcel in) {
        super(in);
    }
}

/*
 * Carries one push flag string on top of ResMsg. The flag is written to a Parcel as a single
 * string and read back in the Parcel constructor after super(in). toString shows only that flag.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResRegistPushSettings extends ResMsg {
    public String pushYN;                           //  Push 알림 설정 여부 (Y: 알림설정, N: 알림설정 안함)


    //----------------------------------------
    //  Construtor
    //----------------------------------------
    public ResRegistPushSettings() {
    }

    @Override
    public String toString() {
        String str = "{";
        str += "\"pushYN\":\"" + pushYN +"\"";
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only value this class writes; ResRegistPushSettings(Parcel) reads it back with
        // readString.
        dest.writeString(pushYN);
    }

    public static final Parcelable.Creator<ResRegistPushSettings> CREATOR = new Parcelable.Creator<ResRegistPushSettings>() {
        public ResRegistPushSettings createFromParcel(Parcel in) {
            return new ResRegistPushSettings(in);
        }

        public ResRegistPushSettings[] newArray(int size) {
            return new ResRegistPushSettings[size];
        }
    };

    public ResRegistPushSettings(Parcel in) {
        super(in);
        // Read after super(in), so the parent's part must already have been consumed from the
        // Parcel.
        pushYN = in.readString();
    }
}

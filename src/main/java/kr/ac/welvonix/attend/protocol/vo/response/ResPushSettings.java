/*
 * Holds a push-notification settings response: a push flag, app version and download location
 * strings, and a list of authority-type rows. Each AuthType row wraps a single string and is
 * parcelled on its own. The outer writeToParcel writes pushYN, appVer and appUrl, then authList.
 * The Parcel constructor reads them in that order after super(in). toString prints the strings and
 * the row list as JSON-like text.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResPushSettings extends ResMsg {
    public String pushYN;                           //  push 알림 설정 여부 (Y: 알림설정, N: 알림설정 안함)
    public String appVer;                           //  앱 버전
    public String appUrl;                           //  앱 데이터 다운로드 URL

    /**
     * Created empty at declaration so the Parcel constructor can fill it with readTypedList.
     */
    public ArrayList<AuthType> authList = new ArrayList<ResPushSettings.AuthType>();


    //----------------------------------------
    //  Constuctor
    //----------------------------------------
    public ResPushSettings() {
    }

    @Override
    public String toString() {
        String str = "{";
        str += "\"pushYN\":\"" + pushYN + "\", ";
        str += "\"appVer\":\"" + appVer + "\", ";
        str += "\"appUrl\":\"" + appUrl + "\", ";

        str += "\"authList\":" + authList;
        str += "}";
        return str;
    }


    //----------------------------------------
    //  Inner Class
    //----------------------------------------
    public static class AuthType implements Parcelable {
        public String authType;                     //  auth type (1: 교수)

        @Override
        public String toString() {
            String str = "{";
            str += "\"authType\":\"" + authType + "\"";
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
            dest.writeString(authType);
        }

        public static final Parcelable.Creator<AuthType> CREATOR = new Parcelable.Creator<AuthType>() {
            public AuthType createFromParcel(Parcel in) {
                return new AuthType(in);
            }

            public AuthType[] newArray(int size) {
                return new AuthType[size];
            }
        };

        /**
         * The only AuthType constructor, so rows are built solely from a Parcel through CREATOR,
         * reading the one string writeToParcel writes.
         */
        public AuthType(Parcel in) {
            authType = in.readString();
        }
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
        dest.writeString(pushYN);
        dest.writeString(appVer);
        dest.writeString(appUrl);
        // The list is written last, after the three strings, which is the order
        // ResPushSettings(Parcel) expects.
        dest.writeTypedList(authList);
    }

    public static final Parcelable.Creator<ResPushSettings> CREATOR = new Parcelable.Creator<ResPushSettings>() {
        public ResPushSettings createFromParcel(Parcel in) {
            return new ResPushSettings(in);
        }

        public ResPushSettings[] newArray(int size) {
            return new ResPushSettings[size];
        }
    };

    public ResPushSettings(Parcel in) {
        super(in);
        pushYN = in.readString();
        appVer = in.readString();
        appUrl = in.readString();
        // Rebuilds each row with AuthType.CREATOR and appends it; three parcelled codes give three
        // AuthType objects.
        in.readTypedList(authList, AuthType.CREATOR);
    }
}

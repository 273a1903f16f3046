/*
 * Wraps a single push token in a request message so it can be sent and passed between Android
 * components as a Parcel. The token sits directly after the ReqMsg header and is read back from
 * the same position.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

/**
 * Request sent under code "C005" with a single token string.
 */
public class ReqUpdatePushToken extends ReqMsg {

    public String pushToken;

    public ReqUpdatePushToken() {
        super(Message.API_MESSAGE_VERSION, "C005");
    }

    @Override
    public String toString() {
        // The token is printed in full inside quotes, and a null token appears as the text null.
        return "{\"pushToken\":\"" + pushToken + "\" }";
    }

    public static final Creator<ReqUpdatePushToken> CREATOR = new Creator<ReqUpdatePushToken>() {
        @Override
        public ReqUpdatePushToken createFromParcel(Parcel in) {
            return new ReqUpdatePushToken(in);
        }

        @Override
        public ReqUpdatePushToken[] newArray(int size) {
            return new ReqUpdatePushToken[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeString(pushToken);
    }

    public ReqUpdatePushToken(Parcel in) {
        // The header is read before the token, mirroring the order in writeToParcel.
        super(in);

        pushToken = in.readString();
    }
}

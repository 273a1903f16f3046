/*
 * Response message with two strings, existYN and attendStatusYN. They are parcelled in that order
 * and read back in the same order by the Parcel constructor.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;

import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResBleMappingRoom extends ResMsg {

    public String existYN;
    public String attendStatusYN;

    /**
     * Leaves both flags null until set.
     */
    public ResBleMappingRoom() {}

    @Override
    public String toString() {
        return "{\"existYN\":\"" + existYN + "\"" +
                "\"attendStatusYN\":\"" + attendStatusYN + "\"}";
    }

    public static final Creator<ResBleMappingRoom> CREATOR = new Creator<ResBleMappingRoom>() {
        @Override
        public ResBleMappingRoom createFromParcel(Parcel in) {
            return new ResBleMappingRoom(in);
        }
        @Override
        public ResBleMappingRoom[] newArray(int size) {
            return new ResBleMappingRoom[size];
        }
    };
    public int describeContents() {
        return 0;
    }
    public void writeToParcel(Parcel out, int flags) {
        // existYN is written before attendStatusYN and the Parcel constructor reads them in that
        // order, so swapping one side alone swaps the two values.
        out.writeString(existYN);
        out.writeString(attendStatusYN);
    }
    public ResBleMappingRoom(Parcel in) {
        super(in);
        existYN = in.readString();
        attendStatusYN = in.readString();
    }
}

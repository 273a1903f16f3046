/*
 * Serves as the common base for request messages; it holds the protocol version and transaction id
 * and writes them first into a Parcel.
 */
package kr.ac.welvonix.attend.protocol.vo;

import android.os.Parcel;
import android.os.Parcelable;

import app.attend.util.MessageParserFactory;

/**
 * 요청 메시지 클래스
 */
public abstract class ReqMsg implements Parcelable, IMsgData {

    /**
     * trVer - 통신규약버전
     */
    @MessageParserFactory.Exclude
    public String trVer;

    /**
     * trId - 트랜젝션 ID
     */
    @MessageParserFactory.Exclude
    public String trId;


    public ReqMsg(String trVer, String trId) {
        this.trVer = trVer;
        this.trId = trId;
    }


    ///////////////////////////////////////////////////////////////////
    // Parcelable implementation
    ///////////////////////////////////////////////////////////////////

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.trVer);
        dest.writeString(this.trId);
    }


    /**
     * Reads trVer and then trId, matching writeToParcel; a subclass constructor that calls
     * super(in) reads these two strings first, so its writeToParcel must call super.writeToParcel
     * before writing its own fields.
     */
    public ReqMsg(Parcel in) {
        this.trVer = in.readString();
        this.trId = in.readString();
    }

}

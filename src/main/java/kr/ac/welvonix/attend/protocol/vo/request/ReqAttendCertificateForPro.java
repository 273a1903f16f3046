/*
 * Request message that passes the message version and the code "C001" to ReqMsg, then carries
 * eight string fields. writeToParcel lets the parent write first and then appends its own fields,
 * and the Parcel constructor reads them back in the same sequence after super(in). toString prints
 * only this class's fields, not the parent's.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

public class ReqAttendCertificateForPro extends ReqMsg {

	/**
	 * Value to put in verifyType for the number kind noted on that field.
	 */
	public static final String VERIFY_TYPE_NUMBER = "N";
	
	/**
	 * Value to put in verifyType for the beacon kind.
	 */
	public static final String VERIFY_TYPE_BEACON = "B";
	
	public String lectureId;
	public String day;
	public String verifyTime;
	public String verifyNum;
	public String verifyType; // N : 숫자, B:비콘
	public String failProc;
	public String makeupYN;
	public String cancelSeq;
	
	public ReqAttendCertificateForPro() {
		// The code "C001" is passed to ReqMsg along with the shared message version.
		super(Message.API_MESSAGE_VERSION, "C001");
	}

	@Override
	public String toString(){
		return 
				"{\"lectureId\":\""+lectureId+
				"\", \"day\":\""+day+
				"\", \"verifyTime\":\""+verifyTime+
				"\", \"verifyNum\":\""+verifyNum+
				"\", \"verifyType\":\""+verifyType+
				"\", \"failProc\":\""+failProc+
				"\", \"makeupYN\":\""+makeupYN+
				"\", \"cancelSeq\":\""+cancelSeq+"\"}";
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
    	// The parent's data must come first, because the Parcel constructor calls super(in) before
    	// it reads lectureId.
    	super.writeToParcel(dest, flags);
		dest.writeString(lectureId);
		dest.writeString(day);
		dest.writeString(verifyTime);
		dest.writeString(verifyNum);
		dest.writeString(verifyType);
		dest.writeString(failProc);
		dest.writeString(makeupYN);
		dest.writeString(cancelSeq);
	}
	
	/**
	 * After super(in) has consumed the parent's part, reads the eight strings in writeToParcel's
	 * order.
	 */
	public ReqAttendCertificateForPro(Parcel in) {
		super(in);
		lectureId = in.readString();
		day = in.readString();
		verifyTime = in.readString();
		verifyNum = in.readString();
		verifyType = in.readString();
		failProc = in.readString();
		makeupYN = in.readString();
		cancelSeq = in.readString();
	}
		
	/**
	 * Used by the platform to rebuild this request from a parcel.
	 */
	public static final Parcelable.Creator<ReqAttendCertificateForPro> CREATOR = new Parcelable.Creator<ReqAttendCertificateForPro>() {
        public ReqAttendCertificateForPro createFromParcel(Parcel in) {
            return new ReqAttendCertificateForPro(in);
        }
        public ReqAttendCertificateForPro[] newArray(int size) {
            return new ReqAttendCertificateForPro[size];
        }
    };
}

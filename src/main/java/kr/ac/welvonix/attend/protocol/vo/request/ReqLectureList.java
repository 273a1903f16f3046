/*
 * Holds the fields of a lecture-list request, moves them through an Android Parcel and renders
 * them as JSON-style text. The no-argument constructor hands the shared API version and the code
 * R003 to the ReqMsg constructor. writeToParcel and the Parcel constructor must keep one order:
 * the superclass part first, then userId, pageNum, the TermList entries and the BleList entries.
 * Each nested TermList is written by its own writeToParcel and rebuilt through its CREATOR in the
 * same way.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

/**
 * Description	: 수강강의목록
 * FileName     : ReqLectureList.java
 */
public class ReqLectureList extends ReqMsg {
	public String userId;
	public String pageNum;
	/**
	 * Both lists are created here so that the Parcel constructor can fill them with readTypedList.
	 * Field initializers run after super(in) returns and before the reads in the constructor body.
	 */
	public ArrayList<TermList> termList = new ArrayList<TermList>();
	public ArrayList<BleList> bleList = new ArrayList<BleList>();
	
	public ReqLectureList() {
		super(Message.API_MESSAGE_VERSION, "R003");
	}
	
	public static class TermList implements Parcelable {
		public String yearTerm;
		public String domain; //도메인명칭(인문사회 등)
		public String domainCd; //도메인코드 == 정보의 분류 == 학부 DomainCd
		public String week;

		public TermList() {
		}
		
		@Override
		public String toString() {
			// Values go between quotes without escaping, so a null field prints as "null" inside
			// quotes.
			return "{"
					+"\"yearTerm\":\""+yearTerm+"\", "
					+"\"domain\":\""+domain+"\", "
					+"\"domainCd\":\""+domainCd+"\", "
					+"\"week\":\""+week+"\"}";
		}

		@Override
		public int describeContents() {
			// Zero because no file descriptors are written into the parcel.
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(yearTerm);
			dest.writeString(domain);
			dest.writeString(domainCd);
			dest.writeString(week);
		}
		
		/**
		 * ReqLectureList(Parcel) uses this through readTypedList to rebuild each TermList entry in
		 * the order it was written.
		 */
		public static final Parcelable.Creator<TermList> CREATOR = new Parcelable.Creator<TermList>() {
	    	public TermList createFromParcel(Parcel in) {return new TermList(in);}
	    	public TermList[] newArray(int size) {return new TermList[size];}
        };
		
		public TermList(Parcel in) {
			yearTerm = in.readString();
			domain = in.readString();
			domainCd = in.readString();
			week = in.readString();
		}
	}
	
	@Override
	public String toString() {
		// The two lists print through ArrayList.toString, which joins each element's toString
		// inside brackets. Two terms give [{...}, {...}] as a nested array, and an empty list
		// prints as [].
		return "{"
				+"\"userId\":\""+userId+"\", "
				+"\"pageNum\":\""+pageNum+"\", "
				+"\"termList\":"+termList+", \"bleList\":"+bleList+"}";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(userId);
		dest.writeString(pageNum);
		dest.writeTypedList(termList);
		dest.writeTypedList(bleList);
	}
	
	public static final Parcelable.Creator<ReqLectureList> CREATOR = new Parcelable.Creator<ReqLectureList>() {
    	public ReqLectureList createFromParcel(Parcel in) {return new ReqLectureList(in);}
    	public ReqLectureList[] newArray(int size) {return new ReqLectureList[size];}
    };
	
	public ReqLectureList(Parcel in) {
		super(in);
		userId = in.readString();
		pageNum = in.readString();
		// These reads must mirror writeToParcel step for step; a swapped or skipped read would
		// shift every later value.
		in.readTypedList(termList, TermList.CREATOR);
		in.readTypedList(bleList, BleList.CREATOR);
	}
}

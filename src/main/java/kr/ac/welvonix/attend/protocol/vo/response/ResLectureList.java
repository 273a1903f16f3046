/*
 * Holds day, nextPageNum and a list of LectureList entries, and parcels them in that order. The
 * Parcel constructor passes the parcel to ResMsg, then reads the two strings and fills the
 * pre-created list through LectureList.CREATOR.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.welvonix.attend.protocol.vo.LectureList;
import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResLectureList extends ResMsg {
    public String day; /* 요일           */
    public String nextPageNum;
    public ArrayList<LectureList> lectureList = new ArrayList<LectureList>();   /* 강의목록       */

    public ResLectureList() {
    }

    @Override
    public String toString() {
        // ArrayList.toString adds its own brackets inside these, so an empty list prints as
        // "lectureList":[[]].
        return "{"
                +"\"day\":\""+day+"\", "
                +"\"nextPageNum\":\""+nextPageNum+"\", "
                +"\"lectureList\":["+lectureList+"]}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(day);
        dest.writeString(nextPageNum);
        // The list is written after both strings; the constructor reads it last for that reason.
        dest.writeTypedList(lectureList);
    }

    public static final Parcelable.Creator<ResLectureList> CREATOR = new Parcelable.Creator<ResLectureList>() {
        @Override
        public ResLectureList createFromParcel(Parcel source) {
            return new ResLectureList(source);
        }

        @Override
        public ResLectureList[] newArray(int size) {
            return new ResLectureList[size];
        }
    };

    public ResLectureList(Parcel source) {
        super(source);
        this.day = source.readString();
        this.nextPageNum = source.readString();
        source.readTypedList(lectureList,LectureList.CREATOR);
    }
}

/*
 * Holds a professor's id, name and phone number as strings and carries them through Android
 * Parcels. Inside LectureList the nested two-field ProfList is used instead, so LectureList does
 * not parcel this three-field form.
 */
package kr.ac.welvonix.attend.protocol.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class ProfList implements Parcelable {

    public String profId;
    public String profNm;
    public String phoneNum; // 휴대폰번호

    /**
     * Reads three strings in writeToParcel's order; a null written for phoneNum comes back as
     * null.
     */
    public ProfList(Parcel source) {

        profId = source.readString();
        profNm = source.readString();
        phoneNum = source.readString();

    }

    @Override
    public String toString() {
        // Null fields print as the text null inside quotes.
        return "{\"profId\":\"" + profId
                + "\", \"profNm\":\"" + profNm
                + "\", \"phoneNum\":\"" + phoneNum
                + "\"}";
    }


    ///////////////////////////////////////////////////////////////////
    // Parcelable 관련 메소드
    ///////////////////////////////////////////////////////////////////
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(profId);
        dest.writeString(profNm);
        dest.writeString(phoneNum);

    }


    public static final Creator<ProfList> CREATOR = new Creator<ProfList>() {

        @Override
        public ProfList createFromParcel(Parcel inDs) {
            return new ProfList(inDs);
        }

        @Override
        public ProfList[] newArray(int size) {
            return new ProfList[size];
        }
    };
}

/*
 * Carries attendance totals for a lecture, namely totalAttendee and several per-category counts,
 * plus finishStanWord, all as strings. These are parcelled for Android. writeToParcel and the
 * Parcel constructor handle the six fields in the same order, and the constructor first passes the
 * parcel to ResMsg.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResLectureAttendSummaryForPro extends ResMsg {
    public String totalAttendee;
    /**
     * The counts are strings as received; no numeric check happens here, so a null or non-numeric
     * value passes through unchanged.
     */
    public String cntNormal;        /* 출석수        */
    public String cntCounseling;
    public String cntFail;
    public String cntBreak;
    public String finishStanWord;  /* 출석인정문구   */

    public ResLectureAttendSummaryForPro() {
    }

    @Override
    public String toString() {
        return "{"
                +"\"totalAttendee\":\""+totalAttendee+"\", "
                +"\"cntNormal\":\""+cntNormal+"\", "
                +"\"cntCounseling\":\""+cntCounseling+"\", "
                +"\"cntFail\":\""+cntFail+"\", "
                +"\"cntBreak\":\""+cntBreak+"\", "
                +"\"finishStanWord\":\""+finishStanWord+"\"}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the reads in the Parcel constructor. Swapping two lines on
        // one side only would silently put one count into another's field.
        dest.writeString(totalAttendee);
        dest.writeString(cntNormal);
        dest.writeString(cntCounseling);
        dest.writeString(cntFail);
        dest.writeString(cntBreak);
        dest.writeString(finishStanWord);
    }

    public static final Parcelable.Creator<ResLectureAttendSummaryForPro> CREATOR = new Parcelable.Creator<ResLectureAttendSummaryForPro>() {
        @Override
        public ResLectureAttendSummaryForPro createFromParcel(Parcel source) {
            return new ResLectureAttendSummaryForPro(source);
        }

        @Override
        public ResLectureAttendSummaryForPro[] newArray(int size) {
            return new ResLectureAttendSummaryForPro[size];
        }
    };

    public ResLectureAttendSummaryForPro(Parcel source) {
        // The parcel is passed to ResMsg before the six counts and finishStanWord are read back by
        // position.
        super(source);
        this.totalAttendee = source.readString();
        this.cntNormal = source.readString();
        this.cntCounseling = source.readString();
        this.cntFail = source.readString();
        this.cntBreak = source.readString();
        this.finishStanWord = source.readString();
    }
}

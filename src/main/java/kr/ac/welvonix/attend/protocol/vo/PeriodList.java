/*
 * Holds one lecture period's number and its start and end times as strings and carries them
 * through Android Parcels; LectureList keeps a list of these and parcels them with writeTypedList.
 */
package kr.ac.welvonix.attend.protocol.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class PeriodList implements Parcelable {

    public String period;
    public String startTime;
    public String endTime;

    /**
     * Reads period, startTime and endTime in the order writeToParcel writes them, so the two
     * methods must change together.
     */
    public PeriodList(Parcel source) {

        period = source.readString();
        startTime = source.readString();
        endTime = source.readString();

    }

    @Override
    public String toString() {
        return "{\"period\":\"" + period
                + "\", \"startTime\":\"" + startTime
                + "\", \"endTime\":\"" + endTime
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
        dest.writeString(period);
        dest.writeString(startTime);
        dest.writeString(endTime);
    }


    /**
     * CREATOR is what LectureList passes to readTypedList to rebuild each PeriodList element.
     */
    public static final Creator<PeriodList> CREATOR = new Creator<PeriodList>() {

        @Override
        public PeriodList createFromParcel(Parcel inDs) {
            return new PeriodList(inDs);
        }

        @Override
        public PeriodList[] newArray(int size) {
            return new PeriodList[size];
        }
    };
}

/*
 * Carries one period's attendance status as two strings and moves it through Android Parcels:
 * writeToParcel writes period and then periodStatus, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order.
 */
package kr.ac.welvonix.attend.protocol.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class AttendDetail implements Parcelable {

    public String period; // 교시
    public String periodStatus; // 교시별 출결상태


    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * would swap the two values.
     */
    public AttendDetail(Parcel source) {

        period = source.readString();
        periodStatus = source.readString();

    }

    @Override
    public String toString() {
        return "{\"period\":\"" + period
                + "\", \"periodStatus\":\"" + periodStatus
                + "\"}";
    }


    ///////////////////////////////////////////////////////////////////
    // Parcelable 관련 메소드
    ///////////////////////////////////////////////////////////////////
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(period);
        dest.writeString(periodStatus);

    }

    @Override
    public int describeContents() {
        // Zero means none of the written values is a file descriptor.
        return 0;
    }

    public static final Creator<AttendDetail> CREATOR = new Creator<AttendDetail>() {

        @Override
        public AttendDetail createFromParcel(Parcel inDs) {
            return new AttendDetail(inDs);
        }

        @Override
        public AttendDetail[] newArray(int size) {
            return new AttendDetail[size];
        }
    };
}

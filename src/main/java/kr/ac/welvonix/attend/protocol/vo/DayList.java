/*
 * Describes one weekly class slot (day, start and end time, room and building) and carries it
 * through Android Parcels; the Parcel constructor reads the five strings in the order
 * writeToParcel writes them.
 */
package kr.ac.welvonix.attend.protocol.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class DayList implements Parcelable {

    public String dayOfweek; // "월",
    public String startTime; // "09:00",
    public String endTime; // "10:00",
    public String roomNm; //강의실
    public String buildingNm; // 위치 공학관 등

    /**
     * No field has a default, so a string written as null is read back as null.
     */
    public DayList(Parcel source) {

        dayOfweek = source.readString();
        startTime = source.readString();
        endTime = source.readString();

        roomNm = source.readString();
        buildingNm = source.readString();

    }

    @Override
    public String toString() {
        // Concatenates the fields into a JSON-like string; null fields print as null.
        return "{\"dayOfweek\":\"" + dayOfweek
                + "\", \"startTime\":\"" + startTime
                + "\", \"endTime\":\"" + endTime
                + "\"\"roomNm\":\"" + roomNm
                + "\"\"buildingNm\":\"" + buildingNm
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

        // Keep this order matched to the Parcel constructor: day, start, end, room, building.
        dest.writeString(dayOfweek);
        dest.writeString(startTime);
        dest.writeString(endTime);

        dest.writeString(roomNm);
        dest.writeString(buildingNm);

    }


    /**
     * CREATOR is the static field Android looks up to rebuild DayList objects and arrays from a
     * Parcel.
     */
    public static final Creator<DayList> CREATOR = new Creator<DayList>() {

        @Override
        public DayList createFromParcel(Parcel inDs) {
            return new DayList(inDs);
        }

        @Override
        public DayList[] newArray(int size) {
            return new DayList[size];
        }
    };
}

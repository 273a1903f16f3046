/*
 * Holds one Bluetooth beacon's reported values, all as strings, and carries them through Android
 * Parcels. Every field starts as an empty string, so an object built with the no-argument
 * constructor never prints or writes null. The Parcel constructor replaces every field with what
 * it reads, so a null written on one side comes back as null. writeToParcel and the Parcel
 * constructor must list the ten fields in the same order.
 */
package kr.ac.welvonix.attend.protocol.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class BleList implements Parcelable {

    public String bleUuid = ""; // UUID
    public String bleMajor = ""; // MAJOR
    public String bleMinor = ""; // MINOR
    public String bleMacAddress = ""; // MAC주소
    public String bleTxPower = ""; // Tx POWER
    public String bleRssi = ""; // RSSI
    public String bleSignalPeriod = ""; // 신호 주기
    public String bleWorkStartTime = ""; // 비콘 동작 시작시간
    public String bleWorkEndTime = ""; // 비콘 동작 종료시간
    public String bleBattery = ""; // 잔여배터리 정보

    /**
     * Leaves every field at its empty-string default, ready to be filled one field at a time.
     */
    public BleList() {}

    /**
     * Reads the ten strings back in writeToParcel's order; a new field has to go at the same
     * position in both methods, or every later field shifts by one.
     */
    public BleList(Parcel source) {

        bleUuid = source.readString();
        bleMajor = source.readString();
        bleMinor = source.readString();
        bleMacAddress = source.readString();
        bleTxPower = source.readString();
        bleRssi = source.readString();
        bleSignalPeriod = source.readString();
        bleWorkStartTime = source.readString();
        bleWorkEndTime = source.readString();
        bleBattery = source.readString();

    }

    @Override
    public String toString() {
        // Builds a JSON-shaped string by concatenation; a null field shows as the text null
        // between quotes.
        return "{\"bleUuid\":\"" + bleUuid
                + "\", \"bleMajor\":\"" + bleMajor
                + "\", \"bleMinor\":\"" + bleMinor
                + "\", \"bleMacAddress\":\"" + bleMacAddress
                + "\", \"bleTxPower\":\"" + bleTxPower
                + "\", \"bleRssi\":\"" + bleRssi
                + "\", \"bleSignalPeriod\":\"" + bleSignalPeriod
                + "\", \"bleWorkStartTime\":\"" + bleWorkStartTime
                + "\", \"bleWorkEndTime\":\"" + bleWorkEndTime
                + "\", \"bleBattery\":\"" + bleBattery
                + "\"}";
    }

    ///////////////////////////////////////////////////////////////////
    // Parcelable 관련 메소드
    ///////////////////////////////////////////////////////////////////
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(bleUuid);
        dest.writeString(bleMajor);
        dest.writeString(bleMinor);
        dest.writeString(bleMacAddress);
        dest.writeString(bleTxPower);
        dest.writeString(bleRssi);
        dest.writeString(bleSignalPeriod);
        dest.writeString(bleWorkStartTime);
        dest.writeString(bleWorkEndTime);
        dest.writeString(bleBattery);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BleList> CREATOR = new Creator<BleList>() {

        @Override
        public BleList createFromParcel(Parcel inDs) {
            return new BleList(inDs);
        }

        @Override
        public BleList[] newArray(int size) {
            return new BleList[size];
        }
    };
}

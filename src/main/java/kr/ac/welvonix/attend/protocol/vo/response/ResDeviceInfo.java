/*
 * Holds one device's descriptive data and its ble settings as strings, and lets Android pass it
 * between components as a Parcelable built on ResMsg. writeToParcel and the Parcel constructor
 * walk the same fourteen string fields in one fixed order: the six device fields, then the eight
 * ble fields. The two must therefore be edited together. CREATOR is the entry the platform calls
 * to rebuild an instance, and toString renders the fields as quoted key-value text.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResDeviceInfo extends ResMsg {
    public String deviceType;
    public String deviceId;
    public String deviceCampus;
    public String devciePlace;
    public String deviceDate;
    public String deviceIp;

    /**
     * The ble values are kept as strings, exactly as received; nothing in this class parses or
     * range-checks them.
     */
    public String bleMajor;
    public String bleMinor;
    public String bleTxPower;
    public String bleRssi;
    public String bleSignalPeriod;
    public String bleWorkStartTime;
    public String bleWorkEndTime;
    public String bleBattery;

    /**
     * Leaves every field null; filling them is up to whoever builds the instance.
     */
    public ResDeviceInfo() {
    }

    @Override
    public String toString() {
        // Each value is concatenated between quotes as is, so a null field shows as the text null,
        // e.g. deviceType null gives "deviceType":"null".
        return "{"
                +"\"deviceType\":\""+deviceType+"\", "
                +"\"deviceId\":\""+deviceId+"\", "
                +"\"deviceCampus\":\""+deviceCampus+"\", "
                +"\"devciePlace\":\""+devciePlace+"\", "
                +"\"deviceDate\":\""+deviceDate+"\", "
                +"\"deviceIp\":\""+deviceIp+"\", "

                +"\"bleMajor\":\""+bleMajor+"\", "
                +"\"bleMinor\":\""+bleMinor+"\", "
                +"\"bleTxPower\":\""+bleTxPower+"\", "
                +"\"bleRssi\":\""+bleRssi+"\", "
                +"\"bleSignalPeriod\":\""+bleSignalPeriod+"\", "

                +"\"bleWorkStartTime\":\""+bleWorkStartTime+"\", "
                +"\"bleWorkEndTime\":\""+bleWorkEndTime+"\", "
                +"\"bleBattery\":\""+bleBattery+"\", "
                +"}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads strings back by position, so adding or moving a field here
        // needs the same change there. writeString accepts null, and readString returns it as
        // null.
        dest.writeString(deviceType);
        dest.writeString(deviceId);
        dest.writeString(deviceCampus);
        dest.writeString(devciePlace);
        dest.writeString(deviceDate);
        dest.writeString(deviceIp);

        dest.writeString(bleMajor);
        dest.writeString(bleMinor);
        dest.writeString(bleTxPower);
        dest.writeString(bleRssi);
        dest.writeString(bleSignalPeriod);

        dest.writeString(bleWorkStartTime);
        dest.writeString(bleWorkEndTime);
        dest.writeString(bleBattery);
    }

    /**
     * Android calls createFromParcel when unparceling; newArray returns an array of the requested
     * size with every slot null.
     */
    public static final Parcelable.Creator<ResDeviceInfo> CREATOR = new Parcelable.Creator<ResDeviceInfo>() {
        @Override
        public ResDeviceInfo createFromParcel(Parcel source) {
            return new ResDeviceInfo(source);
        }

        @Override
        public ResDeviceInfo[] newArray(int size) {
            return new ResDeviceInfo[size];
        }
    };

    public ResDeviceInfo(Parcel source) {
        // Hands the parcel to the ResMsg constructor before any field of this class is read.
        super(source);
        this.deviceType = source.readString();
        this.deviceId = source.readString();
        this.deviceCampus = source.readString();
        this.devciePlace = source.readString();
        this.deviceDate = source.readString();
        this.deviceIp = source.readString();

        this.bleMajor = source.readString();
        this.bleMinor = source.readString();
        this.bleTxPower = source.readString();
        this.bleRssi = source.readString();
        this.bleSignalPeriod = source.readString();

        this.bleWorkStartTime = source.readString();
        this.bleWorkEndTime = source.readString();
        this.bleBattery = source.readString();
    }
}

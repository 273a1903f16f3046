/*
 * Request message with code "U001" that carries a list of BleList entries. Both constructors
 * create the list empty before anything else touches it. When parcelled, the list follows the
 * ReqMsg header as a typed list and is rebuilt element by element through BleList.CREATOR.
 */
package kr.ac.welvonix.attend.protocol.vo.request;

import android.os.Parcel;

import java.util.ArrayList;

import kr.ac.welvonix.attend.protocol.Message;
import kr.ac.welvonix.attend.protocol.vo.BleList;
import kr.ac.welvonix.attend.protocol.vo.ReqMsg;

public class ReqUpdateBleData extends ReqMsg {

    public ArrayList<BleList> bleList;

    public ReqUpdateBleData() {
        super(Message.API_MESSAGE_VERSION, "U001");
        bleList = new ArrayList<BleList>();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{\"bleList\":\"" + bleList + "\"}";
    }

    public static final Creator<ReqUpdateBleData> CREATOR = new Creator<ReqUpdateBleData>() {
        @Override
        public ReqUpdateBleData createFromParcel (Parcel in){
            return new ReqUpdateBleData(in);
        }

        @Override
        public ReqUpdateBleData[] newArray(int size){
            return new ReqUpdateBleData[size];
        }
    };

    public int describeContents () { return 0; }

    public void writeToParcel (Parcel out, int flags){
        super.writeToParcel(out, flags);
        // Each element is flattened by BleList's own writeToParcel, so that class's field order
        // also shapes this part of the parcel.
        out.writeTypedList(bleList);
    }

    public ReqUpdateBleData(Parcel in) {
        super(in);
        // readTypedList fills a list it is given rather than returning one, so an empty list must
        // exist before the call.
        bleList = new ArrayList<BleList>();
        in.readTypedList(bleList, BleList.CREATOR);
    }
}

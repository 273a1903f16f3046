/*
 * Abstract Parcelable base whose Parcel constructor reads nothing, leaving parsing to subclasses.
 */
package kr.ac.welvonix.attend.protocol.vo;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class ResMsg implements Parcelable, IMsgData {
	
	public ResMsg(){}
	
	public ResMsg(Parcel in){}
}

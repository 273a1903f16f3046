/*
 * Carries a response holding a list of TermList entries, each with five strings and a list of
 * PeriodList items. The outer class and TermList both implement Parcelable. The outer
 * writeToParcel writes only the typed list, and each TermList writes its five strings, then its
 * period list. The Parcel constructors read in that same order through the CREATORs, and toString
 * on each class yields JSON-like text.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.welvonix.attend.protocol.vo.PeriodList;
import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResWeekList extends ResMsg {

    /**
     * This field has no initializer, so each constructor assigns the list itself to keep it
     * non-null.
     */
    public ArrayList<TermList> termList;

    /**
     * The superclass no-arg constructor is called implicitly before the list is created.
     */
    public ResWeekList() {
        termList = new ArrayList<>();
    }

    @Override
    public String toString() {
        return "{\"termList\":" + this.termList + "}";
    }

    public static class TermList implements Parcelable {
        public String yearTerm;
        public String day;
        public String currentWeek;
        public String cancelSeq;
        public String lectureStatus;
        public ArrayList<PeriodList> periodList = new ArrayList<>();

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(yearTerm);
            parcel.writeString(day);
            parcel.writeString(currentWeek);
            parcel.writeString(cancelSeq);
            parcel.writeString(lectureStatus);
            // The list is written last, so the Parcel constructor must read it after the five
            // strings.
            parcel.writeTypedList(periodList);
        }

        public TermList(Parcel parcel) {
            this.yearTerm = parcel.readString();
            this.day = parcel.readString();
            this.currentWeek = parcel.readString();
            this.cancelSeq = parcel.readString();
            this.lectureStatus = parcel.readString();
            // periodList already exists from its field initializer, and readTypedList fills it
            // with entries built by PeriodList.CREATOR.
            parcel.readTypedList(periodList, PeriodList.CREATOR);
        }

        @Override
        public String toString() {
            return "{\"yearTerm\":\"" + yearTerm + "\"" +
                    ", \"day\":\"" + day + "\"" +
                    ", \"currentWeek\":\"" + currentWeek + "\"" +
                    ", \"cancelSeq\":\"" + cancelSeq + "\"" +
                    ", \"lectureStatus\":\"" + lectureStatus + "\"" +
                    ", \"periodList\":" + periodList.toString() + "}";
        }

        public static final Creator<TermList> CREATOR = new Creator<TermList>() {
            @Override
            public TermList createFromParcel(Parcel in) {
                return new TermList(in);
            }

            @Override
            public TermList[] newArray(int size) {
                return new TermList[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(termList);
    }

    public ResWeekList(Parcel parcel) {
        super(parcel);
        // The list is created after super(parcel) returns and before readTypedList, which needs an
        // existing list to fill.
        this.termList = new ArrayList<>();
        parcel.readTypedList(termList, TermList.CREATOR);
    }

    public static final Creator<ResWeekList> CREATOR = new Creator<ResWeekList>() {
        @Override
        public ResWeekList createFromParcel(Parcel in) {
            return new ResWeekList(in);
        }

        @Override
        public ResWeekList[] newArray(int size) {
            return new ResWeekList[size];
        }
    };
}

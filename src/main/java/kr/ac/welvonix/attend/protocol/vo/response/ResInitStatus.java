/*
 * Carries startup data as strings: appVer, appUrl, bleScanPeriod, notice text, pushAuthkey and
 * isForceUpdate. It also holds a list of domain code/name pairs and a list of title/packageName
 * pairs. The outer class and both nested element types are Parcelable. The outer writeToParcel
 * writes each element through writeTypedList, and the Parcel constructor rebuilds elements through
 * each nested CREATOR. Write and read order must match, and the list fields are created at
 * declaration so the reading side always has a list to fill.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResInitStatus extends ResMsg {
    /**
     * These are created before any constructor body runs, so readTypedList in the Parcel
     * constructor fills an existing empty list, and a no-argument instance starts with empty lists
     * rather than null.
     */
    public ArrayList<DomainList> domainList = new ArrayList<DomainList>();
    public ArrayList<QuickLink> quickLinkList = new ArrayList<QuickLink>();

    public String appVer;
    public String appUrl;
    public String bleScanPeriod;
    public String noticTitle;
    public String noticeMsg;
    public String pushAuthkey;
    /**
     * Kept as a string like the other fields; this class never turns it into a boolean.
     */
    public String isForceUpdate;

    public ResInitStatus() {
    }

    /**
     * Element type for domainList, parcelled as two strings in the order domainCd, then domainNm.
     */
    public static class DomainList implements Parcelable {
        public String domainCd;    /* 도메인 코드  */
        public String domainNm;    /* 도메인 명   */

        @Override
        public String toString() {
            // Produces text of the form {"domainCd":"…", "domainNm":"…"}, with null fields printed
            // as null inside the quotes.
            return "{"
                    +"\"domainCd\":\""+domainCd+"\", "
                    +"\"domainNm\":\""+domainNm+"\"}";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(domainCd);
            dest.writeString(domainNm);
        }

        public static final Parcelable.Creator<DomainList> CREATOR = new Parcelable.Creator<DomainList>() {
            @Override
            public DomainList createFromParcel(Parcel source) {
                return new DomainList(source);
            }

            @Override
            public DomainList[] newArray(int size) {
                return new DomainList[size];
            }
        };

        public DomainList(Parcel source) {
            this.domainCd = source.readString();
            this.domainNm = source.readString();
        }
    }

    /**
     * Element type for quickLinkList; packageName is written second and is labelled "data" in the
     * toString output.
     */
    public static class QuickLink implements Parcelable {
        public String title;   /* 명칭         */
        public String packageName;    /* Data          */

        @Override
        public String toString() {
            return "{"
                    +"\"title\":\""+title+"\", "
                    +"\"data\":\""+packageName+"\"}";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(packageName);
        }

        public static final Parcelable.Creator<QuickLink> CREATOR = new Parcelable.Creator<QuickLink>() {
            @Override
            public QuickLink createFromParcel(Parcel source) {
                return new QuickLink(source);
            }

            @Override
            public QuickLink[] newArray(int size) {
                return new QuickLink[size];
            }
        };

        /**
         * Reads title, then packageName, matching writeToParcel; readTypedList calls this through
         * CREATOR once for each stored element.
         */
        public QuickLink(Parcel source) {
            this.title = source.readString();
            this.packageName = source.readString();
        }
    }

    @Override
    public String toString() {
        // Values are spliced in as they are; a null appVer prints as "appVer":"null".
        return "{"
                +"\"appVer\":\""+appVer+"\", "
                +"\"appUrl\":\""+appUrl+"\", "
                +"\"bleScanPeriod\":\""+bleScanPeriod+"\", "
                +"\"noticTitle\":\""+noticTitle+"\", "
                +"\"noticeMsg\":\""+noticeMsg+"\", "
                +"\"pushAuthkey\":\""+pushAuthkey+"\"}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The seven strings go first and the two lists last, and the Parcel constructor reads in
        // exactly this order. writeTypedList stores a count followed by each element.
        dest.writeString(appVer);
        dest.writeString(appUrl);
        dest.writeString(bleScanPeriod);
        dest.writeString(noticTitle);
        dest.writeString(noticeMsg);
        dest.writeString(pushAuthkey);
        dest.writeString(isForceUpdate);

        dest.writeTypedList(domainList);
        dest.writeTypedList(quickLinkList);
    }

    /**
     * The platform looks up this static field by name when unparceling a ResInitStatus.
     */
    public static final Parcelable.Creator<ResInitStatus> CREATOR = new Parcelable.Creator<ResInitStatus>() {
        @Override
        public ResInitStatus createFromParcel(Parcel source) {
            return new ResInitStatus(source);
        }

        @Override
        public ResInitStatus[] newArray(int size) {
            return new ResInitStatus[size];
        }
    };

    public ResInitStatus(Parcel source) {
        // The parcel goes to ResMsg first. The seven strings and then the two lists follow the
        // order used in writeToParcel.
        super(source);
        this.appVer = source.readString();
        this.appUrl = source.readString();
        this.bleScanPeriod = source.readString();
        this.noticTitle = source.readString();
        this.noticeMsg = source.readString();
        this.pushAuthkey = source.readString();
        this.isForceUpdate = source.readString();

        // For a parcel holding two domains, readTypedList reads the count 2 and builds two
        // DomainList objects through DomainList.CREATOR, placing them into the empty list.
        source.readTypedList(domainList, DomainList.CREATOR);
        source.readTypedList(quickLinkList,QuickLink.CREATOR);
    }

}

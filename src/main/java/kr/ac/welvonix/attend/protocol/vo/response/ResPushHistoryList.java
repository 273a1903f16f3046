/*
 * Holds one page of push-message history: a message-type code, a next-page value and a list of
 * message summary rows. writeToParcel writes the two strings and then msgList through
 * writeTypedList. The Parcel constructor reads those three items in that order after super(in),
 * using MsgList.CREATOR to rebuild each row. A MsgList row carries id, date, title and lecture
 * name and can be created only from a Parcel.
 */
package kr.ac.welvonix.attend.protocol.vo.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import kr.ac.welvonix.attend.protocol.vo.ResMsg;

public class ResPushHistoryList extends ResMsg {
    public String pushMsgType;                      //  push 메세지 분류(0: 전체, 1: 미수강 2: 학생 push 3: 기타)
    /**
     * Kept as the string it arrived as; nothing in this class parses it as a number.
     */
    public String nextPageNum;                      //  페이지 할당

    /**
     * Created empty at declaration so readTypedList in the Parcel constructor always has a list to
     * append to.
     */
    public ArrayList<MsgList> msgList = new ArrayList<MsgList>();
    

    //----------------------------------------
    //  Constuctor
    //----------------------------------------
    public ResPushHistoryList() {
    }

    @Override
    public String toString() {
        String str = "{";
        str += "\"pushMsgType\":\"" + pushMsgType + "\", ";
        str += "\"nextPageNum\":\"" + nextPageNum + "\", ";

        // ArrayList.toString adds its own brackets, so the printed value has two bracket levels,
        // e.g. [[{...}]] for one message row.
        str += "\"msgList\":[" + msgList + "]";
        str += "}";
        return str;
    }


    //----------------------------------------
    //  Inner Class
    //----------------------------------------
    public static class MsgList implements Parcelable {
        public String msgId;                        //  메세지 ID
        public String msgDate;                      //  메세지 날짜
        public String msgTitle;                     //  메세지 타이틀
        public String lectureNm;                    //  과목 명

        @Override
        public String toString() {
            String str = "{";
            str += "\"msgId\":\"" + msgId + "\", ";
            str += "\"msgDate\":\"" + msgDate + "\", ";
            str += "\"msgTitle\":\"" + msgTitle + "\", ";
            str += "\"lectureNm\":\"" + lectureNm + "\"";
            str += "}";
            return str;
        }

        //------------------------------
        //  Parcelable
        //------------------------------
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes the four strings in the order MsgList(Parcel) reads them; changing one side
            // without the other puts values in the wrong fields.
            dest.writeString(msgId);
            dest.writeString(msgDate);
            dest.writeString(msgTitle);
            dest.writeString(lectureNm);
        }

        public static final Parcelable.Creator<MsgList> CREATOR = new Parcelable.Creator<MsgList>() {
            public MsgList createFromParcel(Parcel in) {
                return new MsgList(in);
            }

            public MsgList[] newArray(int size) {
                return new MsgList[size];
            }
        };

        /**
         * The only MsgList constructor, so rows are made only from a Parcel through CREATOR.
         */
        public MsgList(Parcel in) {
            msgId = in.readString();
            msgDate = in.readString();
            msgTitle = in.readString();
            lectureNm = in.readString();
        }
    }


    //----------------------------------------
    //  Parcelable
    //----------------------------------------
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pushMsgType);
        dest.writeString(nextPageNum);
        // The list goes after both strings, matching the order in which the Parcel constructor
        // reads them.
        dest.writeTypedList(msgList);
    }

    public static final Parcelable.Creator<ResPushHistoryList> CREATOR = new Parcelable.Creator<ResPushHistoryList>() {
        public ResPushHistoryList createFromParcel(Parcel in) {
            return new ResPushHistoryList(in);
        }

        public ResPushHistoryList[] newArray(int size) {
            return new ResPushHistoryList[size];
        }
    };

    public ResPushHistoryList(Parcel in) {
        super(in);

        pushMsgType = in.readString();
        nextPageNum = in.readString();
        // Appends one MsgList per parcelled entry to the empty list; a page of 20 messages yields
        // 20 rows here.
        in.readTypedList(msgList, MsgList.CREATOR);
    }
}

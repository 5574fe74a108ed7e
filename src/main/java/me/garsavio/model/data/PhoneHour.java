/*
 * One day of phone consultation slots: the date, the weekday, a display date string and a list of
 * PhoneAskTime entries under "hour", each holding a time string and an availability flag.
 */
package me.garsavio.model.data;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class PhoneHour extends JSONableObject {
    @JSONDict(key = "date")
    private String mDate;
    @JSONDict(key = "weekday")
    private String mWeekday;
    @JSONDict(key = "date_str")
    private String mDateStr;
    /**
     * Starts as an empty list rather than null.
     */
    @JSONDict(key = "hour")
    private ArrayList<PhoneAskTime> mTimeList = new ArrayList<PhoneAskTime>();

    public static class PhoneAskTime extends JSONableObject {
        @JSONDict(key = "available")
        private int mIsAvailable = 0;

        @JSONDict(key = "time")
        private String mTime;

        /**
         * Only the integer 1 counts as available; 0, which is the default, or any other value
         * reads as unavailable.
         */
        public boolean isAvailable() {
            return mIsAvailable == 1;
        }

        public String getTime() {
            return mTime;
        }
    }

    public String getWeekday() {
        return mWeekday;
    }

    public String getDate() {
        return mDate;
    }

    public String getDateStr() {
        return mDateStr;
    }

    public ArrayList<PhoneAskTime> getPhoneTime() {
        return mTimeList;
    }
}

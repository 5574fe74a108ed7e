/*
 * Formats and parses timestamps for display: relative labels such as minutes or weeks ago, today
 * and yesterday markers, and fixed patterns like MM/dd or yyyy-MM-dd. The pattern helpers use
 * ThreadLocal SimpleDateFormat instances so each thread formats with its own copy, while several
 * other methods build a new formatter per call. The string overloads parse their input, delegate
 * to the millisecond version, and return the input unchanged when parsing fails.
 */
package me.garsavio.G7Annotation.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@Deprecated
public final class TimeUtils {

    private static final long ONE_MINUTE = 60 * 1000;
    private static final long ONE_HOUR = 60 * 60 * 1000;
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;
    private static final long ONE_WEEK = 7 * 24 * 60 * 60 * 1000;
    /**
     * The L suffix keeps these products in long arithmetic: 30 days is 2,592,000,000 ms, above the
     * int limit of 2,147,483,647.
     */
    private static final long ONE_MONTH = 30L * 24 * 60 * 60 * 1000;
    private static final long ONE_YEAR = 365L * 24 * 60 * 60 * 1000;

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }


    /**
     * SimpleDateFormat is mutable, so each thread gets its own instance from initialValue.
     */
    private static ThreadLocal<SimpleDateFormat> SDF_MM_DD = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("MM/dd");
        }
    };
    private static ThreadLocal<SimpleDateFormat> SDF_MM_DD_YYYY = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("MM/dd/yyyy");
        }
    };
    public static String getTimestampMMdd(long timeInMilli) {
        return SDF_MM_DD.get().format(new Date(timeInMilli));
    }

    public static String getTimestampMmDdYyyy(long timeInMilli) {
        return SDF_MM_DD_YYYY.get().format(new Date(timeInMilli));
    }

    private static ThreadLocal<SimpleDateFormat> SDF_YYYY_MM_DD = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };
    public static String getTodayYYYYMMDD() {
        return SDF_YYYY_MM_DD.get().format(new Date(getCurrentTimeMillis()));
    }

    public static int getTodayInt() {
        Date date = new Date();
        return date.getYear()*10000 + date.getMonth()*100 + date.getDate();
    }



    private static ThreadLocal<SimpleDateFormat> SDF_YYYY_MM_DD_HH_MM_SS = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };
    public static String getDisplayedTimestamp2(long currentMillis, String theTime) {
        try {
            Date theDate = SDF_YYYY_MM_DD_HH_MM_SS.get().parse(theTime);
            return getDisplayedTimestamp(currentMillis, theDate.getTime());
        } catch (Exception e) {
        }
        return theTime;
    }
    public static String getDisplayedTimestamp(long currentMillis, String theDateStr) {
        try {
            Date theDate = SDF_YYYY_MM_DD.get().parse(theDateStr);
            return getDisplayedTimestamp(currentMillis, theDate.getTime());
        } catch (Exception e) {
        }
        return theDateStr;
    }
    /**
     * Each band divides with truncation, so 5,400,000 ms (90 minutes) falls under a day and yields
     * 1 hour, and 20 days yields 2 weeks. A negative interval, from a time in the future, lands in
     * the first band. From 30 days up to 365 the date shows as MM/dd, and beyond that as
     * MM/dd/yyyy.
     */
    public static String getDisplayedTimestamp(long currentMillis, long theMillis) {
        long interval = currentMillis-theMillis;
        if (interval < ONE_MINUTE) {
            return "刚刚";
        }
        if (interval < ONE_HOUR) {
            return (interval/ONE_MINUTE) + "分钟前";
        }
        if (interval < ONE_DAY) {
            return (interval/ONE_HOUR) + "小时前";
        }
        if (interval < ONE_WEEK) {
            return (interval/ONE_DAY) + "天前";
        }
        if (interval < ONE_MONTH) {
            return (interval/ONE_WEEK) + "周前";
        }
        if (interval < ONE_YEAR) return getTimestampMMdd(theMillis);
        return getTimestampMmDdYyyy(theMillis);
    }

    public static String getDisplayedTimestamp2(long currentMillis, long theMillis) {
        Date current = new Date(currentMillis);
        Date theDay = new Date(theMillis);
        // Only a time on the same calendar date as currentMillis shows as HH:mm; every other case
        // shows month and day without the year.
        if (current.getYear() == theDay.getYear()) {
            if (current.getMonth() == theDay.getMonth()
                    && current.getDate() == theDay.getDate()) {
                return new SimpleDateFormat("HH:mm").format(theDay);
            }
            return new SimpleDateFormat("M月d日").format(theDay);
        }
        return new SimpleDateFormat("M月d日").format(theDay);
    }


    public static String getDisplayedTimestamp3(long theDay) {
        long millisOfDay = ONE_DAY;

        Calendar cal = Calendar.getInstance();
        // Zeroing hour, minute, second and millisecond turns the current time into local midnight,
        // the start of today; yesterday starts 24 hours earlier.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.MILLISECOND, 0);
        long today = cal.getTimeInMillis();
        long yesterday = today - millisOfDay;
        Date mToday = new Date(today);
        Date theDate = new Date(theDay);

        if (theDay >= today) { // today
            return "今天";
        } else if (theDay >= yesterday && theDay < today){
            return "昨天";
        }else if (theDate.getYear() == mToday.getYear()){
            return new SimpleDateFormat("MM-dd").format(theDate);
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(theDate);
    }

    public static int calculateLastDays(String expireDate) {
        int retVal = 0;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            long expireDateMS = sdf.parse(expireDate).getTime();
            Date curDate = new Date();
            String curDateStr = sdf.format(curDate);
            // Formatting and reparsing the current date truncates it to midnight, so both sides
            // are whole days, matching the midnight that parsing expireDate yields.
            long curDateMS = sdf.parse(curDateStr).getTime();
            long timeInterval = expireDateMS - curDateMS;
            // The +1 counts today as a remaining day: expiry two days after today gives 2 + 1 = 3,
            // expiry today gives 1, and yesterday gives 0. A parse failure is logged and leaves 0.
            retVal =(int) (timeInterval / (24 * 3600 * 1000) + 1);
        } catch (Exception e) {
            LogUtils.debug(e);
        }
        return retVal;
    }

    public static long getUTCOfLocalDateTime(int year, int month, int date, int h, int m, int s,
            int millSec) {
        Calendar cal = Calendar.getInstance();
        // year is an offset from 1900 and month is zero-based, as Calendar expects. The
        // millisecond field is cleared, so the result is the local time's epoch millis with
        // millSec added at the end.
        cal.set(year + 1900, month, date, h, m, s);
        cal.set(Calendar.MILLISECOND, 0);
        long mills = cal.getTime().getTime();
        mills = mills - mills % 1000;
        return mills + millSec;
    }

    private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static final SimpleDateFormat formatForHour = new SimpleDateFormat("HH");

    /**
     * 得到指定时间的小时
     */
    public static String getHourOfSystemTime(Date syatemTime) {
        // HH gives a 24-hour value, so a 9 pm time yields 21.
        return formatForHour.format(syatemTime);
    }

    /**
     * 将一个毫秒数据表示的timeMillis时间格式化为format格式
     * @param timeMillis 总毫秒数
     * @param format 指定格式，比如yyyy/MM/dd hh:mm:ss
     * @return 指定格式的时间
     */
    public static String formatDate( long timeMillis, String format)
    {
          SimpleDateFormat formater = new SimpleDateFormat(format);
        return formater.format(new Date(timeMillis));
    }

    /**
     * 将一个按照格式format期望的日期字符串dateStr解析成一个毫秒数表示的时间
     * @param format 指定的格式
     * @param dateStr 指定的符合格式format的日期
     * @return 将dateStr解析成的总毫秒数，解析失败时为-1
     */
    public static long getTimeStamp(String format, String dateStr)
    {
        // An invalid pattern throws IllegalArgumentException from this constructor, outside the
        // try, so only a ParseException maps to -1.
        SimpleDateFormat formater = new SimpleDateFormat(format);
        long retVal = -1;
        try {
            Date date = formater.parse(dateStr);
            retVal = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return retVal;
    }

}

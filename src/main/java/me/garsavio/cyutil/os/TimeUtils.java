/*
 * Formats and parses dates for display: absolute patterns, Chinese relative labels such as "3分钟前",
 * and day counts between dates. Several relative-time methods pick a label by comparing an
 * elapsed-millisecond delta with fixed thresholds, with month and year approximated as 30 and 365
 * days. The string overloads parse their input first and fall back to returning it unchanged. All
 * work uses the device's default time zone and locale. Per-thread formatters are reused, while
 * some methods build a fresh SimpleDateFormat on every call.
 */
package me.garsavio.cyutil.os;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.garsavio.matdoctor.R;

/**
 * 时间处理工具类
 */
public final class TimeUtils {

	private static final long ONE_MINUTE = 60L * 1000L;

	private static final long ONE_HOUR = 60L * ONE_MINUTE;

	private static final long ONE_DAY = 24L * ONE_HOUR;

	private static final long ONE_WEEK = 7L * ONE_DAY;

	/**
	 * A month is approximated as 30 days, so relative labels switch to an absolute date after 30
	 * days.
	 */
	private static final long ONE_MONTH = 30L * ONE_DAY;

	private static final long ONE_YEAR = 365L * ONE_DAY;

	/**
	 * Each thread lazily gets its own formatter instance on first get(), so concurrent callers
	 * never share one.
	 */
	private static ThreadLocal<SimpleDateFormat> SDF_MM_DD = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("MM/dd");
		};
	};

	private static ThreadLocal<SimpleDateFormat> SDF_MM_DD_YYYY = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("MM/dd/yyyy");
		};
	};

	private static ThreadLocal<SimpleDateFormat> SDF_YYYY_MM_DD = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd");
		};
	};

	private static ThreadLocal<SimpleDateFormat> SDF_YYYY_MM_DD_HH_MM_SS = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		};
	};

	private static final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat formatForHour = new SimpleDateFormat("HH");
	/**
	 * 86,400,000 fits in an int. Division by it truncates, so partial days are dropped.
	 */
	private static final int MILLIS_OF_DAY = 24 * 60 * 60 * 1000;

	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static String getTimestampMMdd(long milliseconds) {
		return SDF_MM_DD.get().format(new Date(milliseconds));
	}

	public static String getTimestampMmDdYyyy(long milliseconds) {
		return SDF_MM_DD_YYYY.get().format(new Date(milliseconds));
	}

	/**
	 * 获取今天的日期，yyyy-MM-dd
	 * 
	 * @return
	 */
	public static String getTodayYYYYMMDD() {
		return SDF_YYYY_MM_DD.get().format(new Date(getCurrentTimeMillis()));
	}

	/**
	 * 获取今天日期对应的整数：(年份-1900)*10000 + 月份(从0开始)*100 + 日
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static int getTodayInt() {
		Date now = new Date();
		// Example: getYear() 124, getMonth() 2 and getDate() 5 give 1240000 + 200 + 5 = 1240205.
		// Because the month is zero-based, comparing two results only orders days correctly, not
		// their calendar values.
		return now.getYear() * 10000 + now.getMonth() * 100 + now.getDate();
	}

	public static String getDisplayedTimestamp2(long currentMillis, String dateInYYYYMMDDHHMMSS) {
		String timestamp = dateInYYYYMMDDHHMMSS;

		try {
			// Any parse failure, including a null input, is swallowed and the original string is
			// returned as is.
			Date date = SDF_YYYY_MM_DD_HH_MM_SS.get().parse(dateInYYYYMMDDHHMMSS);
			timestamp = getDisplayedTimestamp(currentMillis, date.getTime());
		} catch (Exception e) {
		}
		return timestamp;
	}

	public static String getDisplayedTimestamp(long currentMillis, String dateInYYYYMMDD) {
		String timestamp = dateInYYYYMMDD;

		try {
			Date date = SDF_YYYY_MM_DD.get().parse(dateInYYYYMMDD);
			timestamp = getDisplayedTimestamp(currentMillis, date.getTime());
		} catch (Exception e) {
		}
		return timestamp;
	}

	public static String getDisplayedTimestamp(long currentMillis, long dateInMillis) {
		// A future time gives a negative delta, which falls into the "刚刚" branch. Example: a delta
		// of 5,400,000 ms (90 minutes) passes the hour test and yields 5400000 / 3600000 = 1
		// "小时前". A delta of 10 days yields 1 "周前".
		long delta = currentMillis - dateInMillis;
		if (delta < ONE_MINUTE) {
			return "刚刚";
		} else if (delta < ONE_HOUR) {
			return delta / ONE_MINUTE + "分钟前";
		} else if (delta < ONE_DAY) {
			return delta / ONE_HOUR + "小时前";
		} else if (delta < ONE_WEEK) {
			return delta / ONE_DAY + "天前";
		} else if (delta < ONE_MONTH) {
			return delta / ONE_WEEK + "周前";
		} else if (delta < ONE_YEAR) {
			return getTimestampMMdd(dateInMillis);
		} else {
			return getTimestampMmDdYyyy(dateInMillis);
		}
	}

	/**
	 * 规则是: 1）如果是当天的，则显示xx:xx 2）如果是当年的，则显示x月x日 3）否则显示x月x日
	 * 
	 * @param currentMillis
	 * @param theMillis
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getDisplayedTimestamp2(long currentMillis, long theMillis) {
		Date currentDate = new Date(currentMillis);
		Date theDate = new Date(theMillis);

		// Only an exact match of year, month and day gives HH:mm. Every other case, in any year,
		// gives M月d日 without a year.
		if (currentDate.getYear() == theDate.getYear()) {
			if (currentDate.getMonth() == theDate.getMonth() && currentDate.getDate() == theDate.getDate()) {
				return new SimpleDateFormat("HH:mm").format(theDate);
			} else {
				return new SimpleDateFormat("M月d日").format(theDate);
			}
		} else {
			return new SimpleDateFormat("M月d日").format(theDate);
		}

	}

	/**
	 * 计算到期日期（yyyy/MM/dd）与当前日期之间的天数（含当天），解析失败返回0
	 * 
	 * @param expireTime
	 * @return
	 */
	public static int calculateLastDays(String expireTime) {
		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
			long preTime = dateFormat.parse(expireTime).getTime();
			// Formatting today and parsing it back gives today's local midnight, so both sides are
			// whole-day instants.
			String cur = dateFormat.format(new Date());
			long curTime = dateFormat.parse(cur).getTime();
			// The +1 counts today itself: an expiry of today gives 1, tomorrow 2, yesterday 0.
			// That is the same value returned on a parse failure.
			return (int) ((preTime - curTime) / MILLIS_OF_DAY + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static String getRelativeTimeRepresentation(Context context, Date date) {
		Date now = new Date();
		// Delta is in whole seconds. Example: 180,000 s (50 hours) is under 72 hours, so the days
		// branch prints 180000 / 3600 / 24 = 2.
		long delta = (now.getTime() - date.getTime()) / 1000L;
		if (delta < 60) {
			return context.getString(R.string.just_now);
		} else if (delta < 3600) {
			return String.format(context.getString(R.string.minutes_ago), delta / 60);
		} else if (delta < 24 * 3600) {
			return String.format(context.getString(R.string.hours_ago), delta / 3600);
		} else if (delta < 72 * 3600) {
			return String.format(context.getString(R.string.days_ago), delta / 3600 / 24);
		} else {
			// From 72 hours on, it shows the full absolute timestamp.
			return format.format(date);
		}
	}

	public static String getHourOfSystemTime(Date date) {
		return formatForHour.format(date);
	}

	public static boolean isTodayYMD(String strYMD) {
		Calendar calendar = Calendar.getInstance();
		String temp = getCalendarStrYMD(calendar);
		// The comparison is against zero-padded year-month-day text, so an input with unpadded
		// month or day never matches.
		return temp.equals(strYMD);
	}

	public static String getCalendarStrMD(Calendar calendar) {
		String strDay = String.format(Locale.getDefault(), "%d月%d日", calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH));
		return strDay;
	}

	public static String getCalendarStrYMD(Calendar calendar) {
		String strDay = String.format(Locale.getDefault(), "%d-%02d-%02d", calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
		return strDay;
	}

	/**
	 * 将 yyyy-MM-dd 形式的日期转换为 x月x日，无法解析时返回空串
	 */
	public static String convertCalendarYMD2MD(String dateYMD) {
		Calendar calendar = getCalendarFromYMD(dateYMD);
		if (calendar == null) {
			return "";
		}
		return getCalendarStrMD(calendar);
	}

	public static Calendar getCalendarFromYMD(String year_month_day) {
		// find() accepts the first digits-dash-digits-dash-digits run anywhere in the string.
		// Without a match, the method returns null.
		Pattern pattern = Pattern.compile("(\\d+)-(\\d+)-(\\d+)");
		Matcher matcher = pattern.matcher(year_month_day);

		Calendar calendar = null;

		if (matcher.find()) {
			// Hour, minute, second and millisecond stay at the current time of day; only the date
			// fields are replaced.
			calendar = Calendar.getInstance();
			int year = Integer.parseInt(matcher.group(1));
			int month = Integer.parseInt(matcher.group(2)) - 1;// Calendar的月份从0开始算的
			int day = Integer.parseInt(matcher.group(3));

			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
			calendar.set(Calendar.DAY_OF_MONTH, day);
		}
		return calendar;
	}

	/**
	 * 日历时间显示： 1) 如果是今天，返回"今天" 2) 如果是昨天，返回"昨天" 3)
	 * 否则，如果是当年，返回 MM-dd，如果不是当年，返回 yyyy-MM-dd
	 * 
	 * @param theMillis
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static String getDisplayedTimestamp3(long theMillis) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		long todayMillis = calendar.getTimeInMillis();
		// Yesterday starts exactly 24 hours before today's midnight. Any instant at or after
		// today's midnight, including future ones, is labelled "今天".
		long yesterdayMillis = todayMillis - ONE_DAY;

		Date today = new Date(todayMillis);
		Date theDay = new Date(theMillis);

		if (theMillis >= todayMillis) {
			return "今天";
		} else if (theMillis >= yesterdayMillis && theMillis < todayMillis) {
			return "昨天";
		} else if (theDay.getYear() == today.getYear()) {
			return new SimpleDateFormat("MM-dd").format(theDay);
		} else {
			return new SimpleDateFormat("yyyy-MM-dd").format(theDay);
		}
	}

	/**
	 * 计算两个日历之间的间隔天数（各自的毫秒数先按整天截断）
	 * 
	 * @param calendarFrom
	 * @param calendarTo
	 * @return
	 */
	public static int getDayInterval(Calendar calendarFrom, Calendar calendarTo) {
		long intervalDay = 24 * 60 * 60 * 1000;
		// Each instant is first truncated to whole days since the epoch, so the result counts UTC
		// day boundaries crossed rather than local calendar days.
		return (int) (calendarTo.getTimeInMillis() / intervalDay - calendarFrom.getTimeInMillis() / intervalDay);
	}

	/**
	 * 计算两个日期之间的间隔天数
	 * 
	 * @param fromDay
	 *            yyyy-MM-dd格式
	 * @param toDay
	 *            yyyy-MM-dd格式
	 * @return
	 */
	public static int getDayInterval(String fromDay, String toDay) {
		Calendar calendarFrom = getCalendarFromYMD(fromDay);
		Calendar calendarTo = getCalendarFromYMD(toDay);
		// Both calendars keep the current time of day, so only their dates differ. If either
		// string lacks the digit pattern, the calendar is null and getTimeInMillis throws
		// NullPointerException.
		return getDayInterval(calendarFrom, calendarTo);
	}

	public static String getServerStrYMD(Calendar calendar) {
		String strDay = String.format(Locale.getDefault(), "%d-%02d-%02d", calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
		return strDay;
	}

	public static boolean atNine() {
		Calendar trans = Calendar.getInstance();
		// True from 21:00 local time until midnight.
		return trans.get(Calendar.HOUR_OF_DAY) >= 21;
	}

	@SuppressWarnings("deprecation")
	public static long getUTCOfLocalDateTime(int year, int month, int date, int hours, int minutes, int seconds,
			int milliseconds) {
		Calendar utc = Calendar.getInstance();
		// The year is offset from 1900 and the month is zero-based, matching the deprecated Date
		// fields. The fields are read in the default time zone.
		utc.set(year + 1900, month, date, hours, minutes, seconds);
		utc.set(Calendar.MILLISECOND, 0);
		long utcMillis = utc.getTime().getTime();
		// Any sub-second part is replaced with the given milliseconds argument.
		utcMillis = utcMillis - utcMillis % 1000 + milliseconds;
		return utcMillis;
	}
}

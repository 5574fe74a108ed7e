/*
 * Decides whether a new temperature reading should raise an alert and of which kind, throttling
 * repeats separately per alert type. Four SharedPreferences keys (DANGEROUS, HIGH, LOW, LOST) hold
 * the time each type last fired or was reset, and four static counters count firings in the
 * current run. init zeroes the counters and stamps all four keys with now. toWarn checks the bands
 * in order and returns at the first that fires, so a firing band skips the resets of the bands
 * after it. compareTo is a separate three-way classification against two adjustable thresholds.
 */
package me.garsavio.ehr.EHRDevices;

import android.content.SharedPreferences;
import android.util.Log;

public class WarnUtil {
	private static final String TAG = "DEBUG-WCL: " + WarnUtil.class.getSimpleName();

	public static String WARN_TYPE_LOW ="LOW";
	public static String WARN_TYPE_LOST="LOST";
	public static String WARN_TYPE_HIGH="HIGH";
	public static String WARN_TYPE_DANGEROUS="DANGEROUS";
	private static int mLowWarnCount = 0;
	private static int mHighWarnCount = 0;
	public static int mLostWarnCount = 0;
	private static int mDangerousWarnCount = 0;
	public static float WARN_DEVICE_LOST_TEMPERATURE = 34.0f;
	public static float WARN_HIGH_TEMPERATURE = 37.2f;
	public static final int WARN_NO_THING = 0; // 啥事都没发生的情况
	public static final int WARN_TEMPERATURE = 1; // 体温警告
	public static final int WARN_DEVICE_LOST = 2; // 设备丢失警告
	public static final int MINUTE = 60*1000;
	public static final int FIRST_LOST_TIME = 6*MINUTE;
	public static final int SECOND_LOST_TIME = 2*MINUTE;

	/**
	 * Stamping every key with now means the first LOW or LOST alert after init waits its full
	 * delay of one or six minutes.
	 */
	public static void init(SharedPreferences sharedPreferences) {
		mLowWarnCount = mLostWarnCount = mHighWarnCount = mDangerousWarnCount = 0;
		saveCurWarnTime(sharedPreferences, WARN_TYPE_DANGEROUS, System.currentTimeMillis());
		saveCurWarnTime(sharedPreferences, WARN_TYPE_LOST, System.currentTimeMillis());
		saveCurWarnTime(sharedPreferences, WARN_TYPE_HIGH, System.currentTimeMillis());
		saveCurWarnTime(sharedPreferences, WARN_TYPE_LOW, System.currentTimeMillis());
	}

	/**
	 * nowWarn is the high threshold and alertTime the repeat interval in minutes for HIGH and LOW
	 * alerts.
	 */
	public static int toWarn(float curTemp, float nowWarn, float alertTime, SharedPreferences configuration) {
		Log.d(TAG, "当前警告温度: " + nowWarn + ", 当前温度" + curTemp);
		long nowTime = System.currentTimeMillis();
		if(curTemp >= 40) {
			Log.d(TAG, "高温: 40度警告 - " + curTemp);
			long lastTime = getLastWarnTime(configuration, WARN_TYPE_DANGEROUS);

			// The first dangerous reading fires at once, and later ones at most once a minute.
			// When it does not fire, a reading of 40 or more falls through and resets the HIGH,
			// LOW and LOST state.
			if (mDangerousWarnCount == 0 || nowTime - lastTime > WarnUtil.MINUTE) {
				mDangerousWarnCount++;
				saveCurWarnTime(configuration, WARN_TYPE_DANGEROUS, nowTime);
				return WARN_TEMPERATURE;
			}
		}
		if(curTemp > nowWarn && curTemp <40) {
			Log.d(TAG, "高温: 阈值警告 - " + curTemp + "/" + nowWarn);
			long lastTime = getLastWarnTime(configuration, WARN_TYPE_HIGH);
			// && binds tighter than ||, so this reads count 0, or elapsed time over alertTime
			// minutes with a positive count. With alertTime 5, a second high reading 3 minutes
			// after the first returns nothing; at 6 minutes it fires again.
			if (mHighWarnCount == 0 || (nowTime - lastTime) > alertTime*MINUTE && mHighWarnCount > 0) {
				mHighWarnCount++;
				saveCurWarnTime(configuration, WARN_TYPE_HIGH, nowTime);
				return WARN_TEMPERATURE;
			}
		} else {
			// Outside the band, the timestamp follows now, so the next entry into the band fires
			// immediately.
			mHighWarnCount = 0;
			saveCurWarnTime(configuration, WARN_TYPE_HIGH, nowTime);
		}

		if(curTemp > 34 && curTemp < 36) {
			Log.d(TAG, "低温: 正常警告 - " + curTemp);
			long lastTime = getLastWarnTime(configuration, WARN_TYPE_LOW);
			// The first LOW alert needs the reading to stay in band over a minute past the last
			// out-of-band reading; repeats need alertTime minutes. Exactly 34 lies in neither the
			// LOW nor the LOST band.
			if (((nowTime - lastTime > MINUTE) && mLowWarnCount == 0)
					|| ((nowTime - lastTime > alertTime*MINUTE) && mLowWarnCount > 0)) {
				saveCurWarnTime(configuration, WARN_TYPE_LOW, nowTime);
				mLowWarnCount++;
				return WARN_TEMPERATURE;
			}
		}  else {
			mLowWarnCount = 0;
			saveCurWarnTime(configuration, WARN_TYPE_LOW, nowTime);
		}

		if(curTemp < 34) {
			Log.d(TAG, "异常: 设备脱落 - " + curTemp);
			long lastTime = getLastWarnTime(configuration, WARN_TYPE_LOST);
			// LOST fires after six minutes below 34, counted from the last reading of at least 34
			// or from init, and then every two minutes.
			if ((mLostWarnCount == 0 && nowTime - lastTime > FIRST_LOST_TIME)
					|| (mLostWarnCount > 0 && (nowTime-lastTime > SECOND_LOST_TIME))) {
				mLostWarnCount++;
				saveCurWarnTime(configuration, WARN_TYPE_LOST, nowTime);
				return WARN_DEVICE_LOST;
			}
		} else {
			mLostWarnCount = 0;
			saveCurWarnTime(configuration, WARN_TYPE_LOST, nowTime);
		}
		return WARN_NO_THING;
	}

	public static void saveCurWarnTime(SharedPreferences configuration, String key, long now)
	{
		SharedPreferences.Editor edit = configuration.edit();
		edit.putLong(key, now);
		edit.apply();
	}

	public static long getLastWarnTime(SharedPreferences configuration, String key)
	{
		// A missing key defaults to now, giving zero elapsed time, so delays count from the first
		// read.
		return configuration.getLong(key, System.currentTimeMillis());
	}

	/**
	 * Returns 1 above WARN_HIGH_TEMPERATURE, 0 between the two thresholds, and -1 at or below
	 * WARN_DEVICE_LOST_TEMPERATURE. For example, 37.2 gives 0 and 37.3 gives 1. Float.compare
	 * ranks NaN above all values, so NaN gives 1.
	 */
	public static int compareTo(float temperature) {
		if (Float.compare(temperature, WARN_DEVICE_LOST_TEMPERATURE) > 0) {
			if (Float.compare(temperature, WARN_HIGH_TEMPERATURE) > 0) {
				return 1;
			} else {
				return 0;
			}
		} else {
			return -1;
		}
	}
}

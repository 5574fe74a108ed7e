/*
 * Keeps a file-cached list of subscribed health plans and their push tips, and works out which tip
 * should be pushed next and when. A shared preference flag, set through setHasChange, decides
 * whether getRemoteData asks the server again or returns the cached list. A successful fetch
 * replaces the cache, clears the flag and starts the "local_tip" service so reminders are
 * scheduled again. Each tip's push time is the plan's subscribe date plus the tip's day offset.
 * The lookup methods scan programs in order and return the first tip whose id matches.
 */
package me.garsavio.mediacenter.healthprogram.data;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import me.garsavio.G7Annotation.Service.SV;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.mediacenter.healthprogram.data.LocalHealthProgram.HealthPlanTip;
import me.garsavio.mediacenter.healthprogram.operations.GetLocalHealthPushOperation;
import me.garsavio.model.datamanager.DataManager;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 本地缓存健康管理的推送消息
 */
public class HealthPlanLocalPushManager extends DataManager<ArrayList<LocalHealthProgram>> {
	
	/**
	 * Created on the first getInstance call and shared afterwards;
	 * LocalHealthProgram.HealthPlanTip.getIntent reaches the cache through it.
	 */
	private static HealthPlanLocalPushManager sInstance = null;
	
	public static HealthPlanLocalPushManager getInstance() {
		if (sInstance == null) {
			sInstance = new HealthPlanLocalPushManager();
		}
		return sInstance;
	}
	
	public static void setHasChange(Context ctx) {
		setHasChange(ctx, true);
	}
	
	/**
	 * Writes the flag that getRemoteData reads. true forces the next call to go to the server;
	 * false lets it answer from the cache.
	 */
	public static void setHasChange(Context ctx, boolean hasChange) {
		Log.e("TIP", "set has changed " + hasChange);
		PreferenceUtils.set(ctx, "me.garsavio.model.app.PK.KEY_HEALTH_PLAN_CHANGE", hasChange);
	}
	
	/**
	 * Raises the change flag only when a subscription is reported and the cache holds no programs.
	 * In every other case the flag is left as it was.
	 */
	public void setHasSubcribed(Context ctx, boolean hasChange) {
		int cnt = getLocalData().size();
		Log.e("TIP", "set has subscribed " + hasChange 
				+ ", find local tip size " + cnt);
		if (hasChange && cnt == 0) {
			setHasChange(ctx, true);
		}
	}

	/*
	 * 根据传递来的tipId，计算出下次需要推送的tip：
	 * 找到数据中的tipId，根据tip的天数算出tip配置的时间，
	 * 再返回这个时间之后最早的可推送tip
	 */
	public Pair<HealthPlanTip, Date> getNextHealthTipById(int tipId) {
		// Resolves the tip's day offset from the first program holding this id. The loop below
		// then finds the subscribe date of a program that contains the same id.
		HealthPlanTip tip = getPlanTip(tipId);
		if (tip != null) {
			ArrayList<LocalHealthProgram> localData = getLocalData();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			for (LocalHealthProgram program : localData) {
				if (program.getTipsList() == null) {
					continue;
				}
				for (HealthPlanTip ttip : program.getTipsList()) {
					if (ttip.getTipId() != tipId) {
						continue;
					}
					// 找到tip了，计算它配置的时间
					Date date = null;
					try {
						date = format.parse(program.getSubscribedDate());
					} catch (ParseException e) {
						continue;
					}
					Log.e("RANKING", "date" + (date == null ? " is null" : " is not null") );
					if (date != null) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						// Example: subscribed on day D at 08:00 with an offset of 3 gives day D+3
						// at 08:00.
						cal.add(Calendar.DATE, tip.getOffsetDays());
						Date availablTipDate = cal.getTime();
						
						long time = availablTipDate.getTime(); // 需要比这个时间还要晚的推送
						// Returns the earliest tip whose time is strictly later than this tip's
						// own time. The current tip and any tip sharing its exact time are
						// therefore skipped.
						return getNextHealthTipByTime(time);
					}
				}
			}
			// This path is reached when the id was found but no subscribe date parsed. The search
			// then starts from time 0, as it does for an unknown id.
			return getNextHealthTipByTime(0);
		} else {
			return getNextHealthTipByTime(0);
		}
	}
	/*
	 * 计算在timestamp指定的时间之后最早的可推送tip
	 */
	public Pair<HealthPlanTip, Date> getNextHealthTipByTime(final long timestamp) {
		ArrayList<LocalHealthProgram> localData = getLocalData();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		if (localData != null) {
			// 遍历所有的订制数据item，找一个日期在时间timestamp之后，且最早的
			long time = timestamp; // 需要比这个时间还要晚的推送
			HealthPlanTip tip = null;
			// A value of 0 means no candidate has been picked yet. The first tip that qualifies is
			// always taken, and later ones replace it only when they are earlier.
			long minTimestamp = 0;
			Log.e("RANKING", "start inverse");
			for (LocalHealthProgram program2 : localData) {
				if (program2.getTipsList() == null) {
					continue;
				}
				for (HealthPlanTip tip2 : program2.getTipsList()) {
					Date date2 = null;
					try {
						date2 = f.parse(program2.getSubscribedDate());
						
						if (date2 == null) {
							continue;
						}
						
					} catch (ParseException e) {
						continue;
					}
					// A tip qualifies when it falls after the given timestamp and after now minus
					// 43200000 ms. Example: if now is 20:00, a tip at 09:00 the same day still
					// counts, but one at 07:00 does not.
					Calendar cal2 = Calendar.getInstance();
					cal2.setTime(date2);
					cal2.add(Calendar.DATE, tip2.getOffsetDays());
					Date availablTipDate2 = cal2.getTime();
					
					// 只取不早于当前时间12小时之前的
					if (availablTipDate2.getTime() > time 
							&& availablTipDate2.getTime() > (new Date()).getTime() - 43200000L) {
						// When nothing qualifies, the returned pair holds a null tip and new
						// Date(0), not a null date.
						if (minTimestamp > 0 && availablTipDate2.getTime() < minTimestamp
								|| minTimestamp == 0) {
							minTimestamp = availablTipDate2.getTime();
							tip = tip2;
						}
					}
				}
			}
			
			// 返回找到的tip及其对应的推送时间
			return new Pair<HealthPlanTip, Date>(tip, new Date(minTimestamp));
		} else {
			// This branch returns null for both the tip and the date, unlike the no-match case
			// above.
			return new Pair<HealthPlanTip, Date>(null, null);
		}
	}
	
	/**
	 * Finds the earliest tip that is due within the 12-hour lookback window or later, with no
	 * lower bound from a previous tip.
	 */
	public Pair<HealthPlanTip, Date> getNextHealthTip() {
		return getNextHealthTipByTime(0);
	}
	
	/**
	 * Returns the first tip with this id across programs in list order. Programs without a tip
	 * list are skipped.
	 */
	public HealthPlanTip getPlanTip(int tipId) {
		ArrayList<LocalHealthProgram> localData = getLocalData();
		for (LocalHealthProgram program : localData) {
			if (program.getTipsList() == null) {
				continue;
			}
			for (HealthPlanTip ttip : program.getTipsList()) {
				if (ttip.getTipId() == tipId) {
					return ttip;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the plan id of the first program containing the tip, or -1 if no program does.
	 */
	public int getProgramId(int tipId) {
		ArrayList<LocalHealthProgram> localData = getLocalData();
		for (LocalHealthProgram program : localData) {
			if (program.getTipsList() == null) {
				continue;
			}
			for (HealthPlanTip ttip : program.getTipsList()) {
				if (ttip.getTipId() == tipId) {
					return program.getPlanId();
				}
			}
		}
		return -1;
	}
	
	public LocalHealthProgram getProgram(int tipId) {
		ArrayList<LocalHealthProgram> localData = getLocalData();
		for (LocalHealthProgram program : localData) {
			if (program.getTipsList() == null) {
				continue;
			}
			for (HealthPlanTip ttip : program.getTipsList()) {
				if (ttip.getTipId() == tipId) {
					return program;
				}
			}
		}
		return null;
	}
	
	public LocalHealthProgram getProgramByPlanId(String planId) {
		ArrayList<LocalHealthProgram> localData = getLocalData();
		for (LocalHealthProgram program : localData) {
			// Compares the decimal string of the int id. "7" matches plan 7, but "07" does not.
			if (String.valueOf(program.getPlanId()).equals(planId)) {
				return program;
			}
		}
		return null;
	}

	/**
	 * Rebuilds the cache list from its stored JSON array. Any failure yields an empty list and
	 * drops programs already parsed, so callers never receive a partly filled list.
	 */
	@Override
	protected ArrayList<LocalHealthProgram> localDataFromString(String str) {
		Log.e("RANKING", str == null ? "null" : str);
		ArrayList<LocalHealthProgram> currentLocalData = new ArrayList<LocalHealthProgram>();
		try {
			JSONArray list = new JSONArray(str);
			for (int i = 0; i < list.length(); ++i) {
				JSONObject programJsonObject = list.getJSONObject(i);
				LocalHealthProgram program = new LocalHealthProgram();
				program.fromJSONObject(programJsonObject);
				currentLocalData.add(program);
			}
		} catch (Exception e) {
			currentLocalData = new ArrayList<LocalHealthProgram>();
		}
		return currentLocalData;
	}

	/**
	 * Writes each program as a JSON object into one array. The result is the string that
	 * localDataFromString reads back.
	 */
	@Override
	protected String localDataToString(ArrayList<LocalHealthProgram> object) {
		JSONArray array = new JSONArray();
		for (LocalHealthProgram program : object) {
			JSONObject jsonObject = program.toJSONObject();
			array.put(jsonObject);
		}
		// 转化成String进行缓存
		return array.toString();
	}
	
	@Override
	public void getRemoteData(final Context context, final OnGetRemoteDataListener listener) {
		
		// The flag defaults to true when it was never stored, so the first call always fetches.
		boolean changed = PreferenceUtils
				.get(context, "me.garsavio.model.app.PK.KEY_HEALTH_PLAN_CHANGE", true);
		
		if (!changed) {
			Log.e("TIP", "data not changed");
			if (listener != null) {
				// An unchanged flag answers from the cache with a null error. No network request
				// is made.
				listener.onGetRemoteDataFinish(getLocalData(), null);
			}
			return;
		} else {
			Log.e("TIP", "data changed");
		}
		
		WebOperationScheduler scheduler = new WebOperationScheduler(context);
		GetLocalHealthPushOperation operation = new GetLocalHealthPushOperation(new WebOperation.WebOperationCallback() {
			
			@Override
			public void operationExecutedSuccess(WebOperation operation,
					WebOperation.WebOperationRequestResult result) {
				@SuppressWarnings("unchecked")
				ArrayList<LocalHealthProgram> data = (ArrayList<LocalHealthProgram>) result.getData();
				Log.e("TIP", "data return, size " + data.size());
				// The cache is stored before the flag is cleared and before the service is
				// started. The service therefore reschedules from the new list.
				HealthPlanLocalPushManager.this.setLocalData(data);
				// 重置请求参数的全局状态
				HealthPlanLocalPushManager.setHasChange(context, false);
				// 用新数据再排一次本地提醒
				SV.startService(context, "local_tip");
				if (listener != null) {
					listener.onGetRemoteDataFinish(data, null);
				}
			}
			
			@Override
			public void operationExecutedFailed(WebOperation operation,
					Exception exception) {
				// The flag is not cleared here, so the next call tries the server again.
				Log.e("TIP", "data return failed");
				if (listener != null) {
					listener.onGetRemoteDataFinish(null, exception);
				}
			}
		});
		scheduler.sendOperation(operation);
	}

	@Override
	protected String getDataFileName() {
		return "HealthPlanLocalPushManager";
	}
}

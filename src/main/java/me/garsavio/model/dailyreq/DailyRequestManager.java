package me.garsavio.model.dailyreq;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;

import me.garsavio.cyutil.os.TimeUtils;
import me.garsavio.model.data.ClinicInfo;
import me.garsavio.model.data.DocGoodAt;
import me.garsavio.model.data.Survey;
import me.garsavio.model.datamanager.DataManager;
import me.garsavio.model.network.WebOperation;

import org.json.JSONObject;

public class DailyRequestManager extends DataManager<DailyRequestData> {
	
	/**
	 * Not the value used for retries: the failure path reads DailyRequestData.MAX_REFRESH_TIME.
	 */
	public static final int MAX_REFRESH_TIME = 5;
	
	private static DailyRequestManager sManager = null;

	/**
	 * Created on first call; every caller shares the same instance and its stored data.
	 */
	public static DailyRequestManager getInstance() {
		if (sManager == null) {
			sManager = new DailyRequestManager();
		}
		return sManager;
	}
	
	public ArrayList<DocGoodAt> getDocGoodAtList() {
		DailyRequestData data = getLocalData();
		ArrayList<DocGoodAt> list = data.getDocGoodAtList();
		
		return list;
	}
	
	public String getClinicDisclaimerInfo() {
		return getLocalData().getClinicDisclaimerInfo();
	}
	
	public String getAskWelcomeInfo() {
		return getLocalData().getAskWelcomeInfo();
	}
	
	public String getSymptomDescInfo() {
		return getLocalData().getSymptomDescInfo();
	}
	
	public String getHealthInfoNoDiseaseInfo() {
		return getLocalData().getHealthInfoNoDiseaseInfo();
	}
	
	public Survey getSurvey() {
		return getLocalData().getSurvey();
	}
	
	public String getSimilarProblemHint() {
		return getLocalData().getSimilarProblemHint();
	}
	
	public String getRefundHint() {
		return getLocalData().getRefundHint();
	}
	
	/**
	 * 获得问题的价格
	 */
	public int getProblemPrice() {
		return getLocalData().getProblemPrice();
	}
	
	/**
	 * 获取选择心意+问题价格的提示语
	 */
	public String getIdeaPrice() {
		// Uses the built-in hint when the server value is null or empty.
		String str = getLocalData().getIdeaPrice();
		if(TextUtils.isEmpty(str)) {
			str = "82.5%用户选择";
		}
		return str;
	}
	
	public String getNewVersion() {
		return getLocalData().getNewVersion();
	}
	
	public String getNewUpdates() {
		return getLocalData().getNewUpdates();
	}
	
	public String getContactNumber() {
		return getLocalData().getContactNumber();
	}
	
	@Override
	protected DailyRequestData localDataFromString(String content) {
		DailyRequestData data;
		try {
			JSONObject json = new JSONObject(content);
			data  = (DailyRequestData) new DailyRequestData().fromJSONObject(json);
		} catch (Exception e) {
			e.printStackTrace();
			data = new DailyRequestData();
		}
		return data;
	}

	@Override
	protected String localDataToString(DailyRequestData data) {
		return data.toString();
	}

	@Override
	protected String getDataFileName() {
		return "DailyRequestManager";
	}
	
	private boolean shouldUpdate(final Context context) {
		DailyRequestData data = getLocalData();
		
		// 条件的结果不影响返回值，总是更新
		if (data == null
				|| data.getRefreshedDate() < TimeUtils.getTodayInt()
						&& data.getRefreshTimes() < DailyRequestData.MAX_REFRESH_TIME) {
		}
		// Always true, so every call to getRemoteData sends a request.
		return true;
	}
	
	/**
	 * 强制更新，不判定时间
	 */
	public void forceUpdate(Context context) {
		// Skips shouldUpdate and passes no listener.
		getRemoteData(context, null, true);
	}
	
	@Override
	public void getRemoteData(Context context, OnGetRemoteDataListener listener) {
		getRemoteData(context, listener, false);
	}
	
	public void getRemoteData(Context context, OnGetRemoteDataListener listener, boolean forceUpdate) {
		if (forceUpdate || shouldUpdate(context)) {
			final Context fContext = context;
			WebOperation operation = new GetDailyRequestOperation(new WebOperation.WebOperationCallback() {
				@Override
				public void operationExecutedSuccess(WebOperation operation,
						WebOperation.WebOperationRequestResult result) {
					DailyRequestData data = (DailyRequestData) result.getData();
					// Stamps today's date before saving, so the stored copy records when it was
					// fetched.
					data.setRefreshedDate(TimeUtils.getTodayInt());
					setLocalData(data);
				}
				
				@Override
				public void operationExecutedFailed(WebOperation operation, Exception exception) {
					DailyRequestData data = getLocalData();
					// The count is saved before it is checked. After the fifth failure the count
					// is 5, which is not below 5, so no more retries are scheduled.
					data.addRefreshTimes();
					setLocalData(data);
					
					if (data.getRefreshTimes() < DailyRequestData.MAX_REFRESH_TIME) {
						scheduleRetry(fContext);
					}
				}
			});
			getScheduler(context).sendOperation(operation);
		}
	}
	
	private void scheduleRetry(Context context) {
		final Context fContext = context;
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The handler uses the main looper, so the retry runs on the main thread even
				// though it is posted from this worker thread.
				Looper looper = fContext.getMainLooper();
				Handler handler = new Handler(looper);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						getRemoteData(fContext, null);
					}
				}, 1000 * 60 * 5);
			}
		}).start();
	}
	
	public ArrayList<ClinicInfo> getClinicList() {
		ArrayList<ClinicInfo> list = getLocalData().getClinicList();
		
		// Null or empty server lists both fall back to the built-in clinics.
		if(list == null || list.size() == 0) {
			list = DefaultDailyRequest.getDefaultClinic();
		}
		return list;
	}
}

/*
 * Fetches the launch configuration and caches it as text in the "LaunchRequestManager" data file.
 * getRemoteData creates a scheduler on demand and sends GetLaunchRequestOperation. A non-null
 * result triggers DailyRequestManager.forceUpdate when the config asks for it, is saved, and the
 * scheduler is torn down. A null result takes the failure path, which only tears the scheduler
 * down.
 */
package me.garsavio.model.datamanager;

import android.content.Context;

import me.garsavio.model.dailyreq.DailyRequestManager;
import me.garsavio.model.data.LaunchData;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.GetLaunchRequestOperation;

public class LaunchRequestManager extends DataManager<LaunchData>{
	private int mRequestCount = 0;
	private WebOperationScheduler mScheduler;
	private Context mContext;
	
	private static LaunchRequestManager manager = null;
	public static LaunchRequestManager getInstance(Context context) {
		if ( manager == null ) {
			manager = new LaunchRequestManager(context);
		}
		return manager;
	}
	
	public LaunchRequestManager(Context context) {
		mContext = context;
	}
	private WebOperationScheduler getScheduler() {
		if ( mScheduler == null ) {
			mScheduler = new WebOperationScheduler(mContext);
		}
		return mScheduler;
	}
	@Override
	protected String getDataFileName() {
		return "LaunchRequestManager";
	}

	@Override
	protected LaunchData localDataFromString(String localString) {
		// Parsing goes through LaunchData.fromJSONString, and a null string from a failed file
		// read is passed straight in.
		return (LaunchData) new LaunchData().fromJSONString(localString);
	}

	@Override
	protected String localDataToString(LaunchData data) {
		// A null config is written as an empty file.
		return data != null ? data.toString() : "";
	}

	@Override
	public void getRemoteData(Context context, OnGetRemoteDataListener listener) {
		final WebOperationScheduler scheduler = getScheduler();
		WebOperation webOper = new GetLaunchRequestOperation(new WebOperation.WebOperationCallback() {
			
			@Override
			public void operationExecutedSuccess(WebOperation operation,
					WebOperation.WebOperationRequestResult webResult) {
				LaunchData config = (LaunchData)webResult.getData();
				if ( config == null ) {
					operationExecutedFailed(operation, null);
				} else {
					if ( config.isForceDailyRequest() ) {
						DailyRequestManager.getInstance().forceUpdate(mContext);
					}
					saveToFile(config);
					// Compares against the scheduler captured when this request was sent. A
					// callback that arrives after mScheduler was cleared, and a later
					// getRemoteData created a new one, therefore leaves the newer scheduler alive.
					if ( mScheduler == scheduler ) {
						mScheduler.destroy();
						mScheduler = null;
					}
				}
			}
			
			@Override
			public void operationExecutedFailed(WebOperation operation, Exception exception) {
				if ( mScheduler == scheduler ) {
					mScheduler.destroy();
					mScheduler = null;
				}
			}
		});
		getScheduler().sendOperation(webOper);
	}



}

/*
 * Process-wide singleton that reads and writes health records in the local database and syncs them
 * with the server. Local queries are filtered by member ID, usually the current EHR ID, which
 * reads as -1 whenever no user is logged in. Remote sync runs in three steps: the stored profile's
 * dimension list gives one device query per dimension, and each device's data points are then
 * downloaded. Those points replace that type's local rows for the member. The "ehrrecords"
 * broadcast tells listeners the fetch has ended, whatever its outcome.
 */
package me.garsavio.ehr;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.ehr.Database.DatabasePersistableData;
import me.garsavio.ehr.Database.EHRDatabaseHelper;
import me.garsavio.ehr.Database.EHRDatabaseRecord;
import me.garsavio.ehr.EHRAccount.BasicProfileRecord;
import me.garsavio.ehr.EHRConstants.EHRTypeInfo;
import me.garsavio.ehr.EHRDevices.DeviceManager;
import me.garsavio.ehr.EHRTool.HealthTool;
import me.garsavio.model.data.mat.DataStream;
import me.garsavio.model.data.mat.MatDevice;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperation.WebOperationCallback;
import me.garsavio.model.network.WebOperation.WebOperationRequestResult;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.MatMonitoredObjectOperation;
import me.garsavio.model.network.weboperations.MatOperation;
import me.garsavio.model.network.weboperations.MatQueryDataPointOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.User;

import org.json.JSONException;
import org.json.JSONObject;

public class EHRDataManager {

	public final static long TIME_MILLIS_ONE_DAY = 1000 * 60 * 60 * 24l;
	/**
	 * The 'l' on 24 makes the arithmetic long, so 30 × 86,400,000 = 2,592,000,000 ms (thirty days)
	 * does not overflow int. It sets how far back fetchEHRRecordsByDimension reaches.
	 */
	public final static long TIME_MILLIS_SIXTY_DAY = 30 * TIME_MILLIS_ONE_DAY;

	public interface FetchEHRProfileCallback{
		void onGetEHRProfileSuccess(List<BasicProfileRecord> ehrProfile);
		void onGetEHRProfileFailed(Exception result);
	}
	
	
	/**
	 * Created by the first getInstance(Context) call; until then the no-argument getInstance()
	 * returns null.
	 */
	private static EHRDataManager gInstance = null;
	private EHRDatabaseHelper mDbHelper = null;
	protected Context mContext;
	
	/**
	 * -1 means no member is selected; getCurrentEhrID also resets it to -1 while logged out.
	 */
	private int mCurrentEhrID = -1;
	
	private EHRDataManager(Context context){
		mContext = context;
		mDbHelper = EHRDatabaseHelper.getInstance(context);
	}
	
	public static synchronized EHRDataManager getInstance(Context context){
		if(gInstance == null){
			gInstance = new EHRDataManager(context);
		}
		
		return gInstance;
	}
	
	public static synchronized EHRDataManager getInstance(){
		return gInstance;
	}
	
	public BasicProfileRecord getCurProfile() {
		// getLocalEHRProfiles already filters by the current ID, so the loop returns the first
		// such profile, or null when the list is empty.
		EHRDataManager mgr = EHRDataManager.getInstance();
		BasicProfileRecord curProfile = null;
		List<BasicProfileRecord> profiles = mgr.getLocalEHRProfiles();
		for (BasicProfileRecord profile : profiles) {
			if (profile.getMemberID() == mgr.getCurrentEhrID()) {
				curProfile = profile;
				break;
			}
		} 
		return curProfile;
	}
	
	public EHRDatabaseHelper getDatabaseHelper(){
		return mDbHelper;
	}
	
	/**
	 * Builds the WHERE clause as text. A fromTime of 0 or less drops the time bounds and returns
	 * the member's whole history. Example: member 3, from 1000 to 2000 gives "member==3 AND
	 * time>=1000 AND time<=2000".
	 */
	public List<? extends DatabasePersistableData> getEHRRecordsOfTimeRange(Class<? extends EHRDatabaseRecord> clazz, int memberID, long fromTime, long toTime, boolean reverseOrder){
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%s==%d", "member", memberID));
		if(fromTime > 0){
			sb.append(String.format(" AND %s>=%d AND %s<=%d", "time", fromTime, "time", toTime));
		}
		
		return mDbHelper.getRecords(clazz, sb.toString(), "time", reverseOrder, -1);
	}
	
	public List<? extends DatabasePersistableData> getUnUploadedRecord(Class<? extends EHRDatabaseRecord> clazz){
		// Matches every member's rows that still have uploaded=0, not only the current member's.
		return mDbHelper.getRecords(clazz, "uploaded=0", "time", true, -1);
	}
	
	public List<? extends DatabasePersistableData> getEHRRecordsOfTimeRange(Class<? extends EHRDatabaseRecord> clazz, int memberID, long fromTime, long toTime){
		return getEHRRecordsOfTimeRange(clazz, memberID, fromTime, toTime, true);
	}
	
	public List<DatabasePersistableData> getNearbyEHRRecords(Class<? extends EHRDatabaseRecord> clazz, int memberID, long nearbyTime, String compStr, int limit){
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%s==%d AND ", "member", memberID));
		// compStr goes straight into the SQL text as the operator, so it must be a valid
		// comparison. Example: member 5, time 1700, "<=" gives "member==5 AND time<=1700".
		sb.append(String.format("%s%s%d", "time", compStr, nearbyTime));

		// The ordering flag is true only for ">" and ">="; "<" and "<=" use the opposite order
		// before the limit is applied.
		boolean reverseOrder = ">".equals(compStr) || ">=".equals(compStr);
		return mDbHelper.getRecords(clazz, sb.toString(), "time", reverseOrder, limit);
	}
	
	@SuppressWarnings("unchecked")
	public <T extends EHRDatabaseRecord> T obtainOne(Class<T> clazz, int memberID, long time){
		T result = null;
		List<? extends DatabasePersistableData> ret = getNearbyEHRRecords(clazz, memberID, time, "<=", 1);
		if(ret != null && ret.size() > 0){
			Log.e("EHRDatabase", "OBTAIN: " + clazz.getSimpleName());
			result = (T) ret.get(0);
		}
		
		return result;
	}

	public EHRDatabaseRecord obtainOrCreateOne(Class<? extends EHRDatabaseRecord> clazz, int memberID, long time){
		EHRDatabaseRecord result = null;
		List<? extends DatabasePersistableData> ret = getNearbyEHRRecords(clazz, memberID, time, "<=", 1);
		// With no record at or before time, creates one through newInstance (this needs a
		// no-argument constructor), stamps it with the member and time, and stores it. If a step
		// throws, the exception is logged and result is returned as it stood: null if
		// instantiation failed, the unsaved instance if addRecord failed.
		if(ret == null || ret.size() == 0){
			try{
				Log.e("EHRDatabase", "NEW: " + clazz.getSimpleName());
				result = clazz.newInstance();
				result.setMemberID(memberID);
				result.dateTime = time;
				
				result = (EHRDatabaseRecord) mDbHelper.addRecord(result);
			}catch(Exception e){
				Log.e("EHRDatabase", "NEW: EX" + e.getMessage());
				e.printStackTrace();
			}
		}else{
			Log.e("EHRDatabase", "OBTAIN: " + clazz.getSimpleName());
			result = (EHRDatabaseRecord) ret.get(0);
		}
		
		return result;
	}
	
	public boolean hasRecord(Class<? extends EHRDatabaseRecord> clazz){
		// Uses the current ID, so while logged out this asks for member=-1.
		List<? extends DatabasePersistableData> records = mDbHelper.getRecords(clazz, "member=" + getCurrentEhrID(), null, true, 1);
		return records != null && records.size() > 0;
	}
	
	public boolean isAnyRecordExists(Class<? extends EHRDatabaseRecord> clazz, int memberID){
		List<? extends DatabasePersistableData> records = mDbHelper.getRecords(clazz, "member=" + memberID, null, true, 1);
		return records != null && records.size() > 0;
	}
	
	public boolean isGenderOfMemberMale(int memberID){
		// Defaults to male when the member has no profile; only genderIsMale == 1 counts as male.
		boolean isMale = true;
		
		if(isAnyRecordExists(BasicProfileRecord.class, memberID)){
			BasicProfileRecord profile = obtainOne(BasicProfileRecord.class, memberID, System.currentTimeMillis());
			if(profile != null){
				isMale = (profile.genderIsMale == 1);
			}
		}
		
		return isMale;
	}
	
	public void setCurrentEhrID(int id){
		mCurrentEhrID = id;
	}
	
	public int getCurrentEhrID(){
		//Tip: 用户未登录时，ID为非法ID
		User user = User.getUser(mContext);
		// When no logged-in user is found, the stored ID is also overwritten with -1, so after
		// logging in setCurrentEhrID must be called again.
		if(user != null && user.isLoggedIn()){
			return mCurrentEhrID;
		}else{
			return mCurrentEhrID = -1;
		}
	}
	
	public List<? extends DatabasePersistableData> getHealthTools(){
		//获取健康检测
		if(!mDbHelper.isAnyRecordExists(HealthTool.class, "member" + 
				"=" + getCurrentEhrID())){
			initHealthToolRecords(getCurrentEhrID());
		}

		return mDbHelper.getRecords(HealthTool.class, "member" + 
				"=" + Long.toString(getCurrentEhrID()), 
				"id", 
				true, 
				-1);
				
	}
	
	public List<BasicProfileRecord> getLocalEHRProfiles(){
		// Every returned row is cast to BasicProfileRecord, so the helper must return only that
		// class for this query.
		List<? extends DatabasePersistableData> records = mDbHelper.getRecords(BasicProfileRecord.class
				, "member" + " = " + getCurrentEhrID()
				, null
				, true
				, -1);
		List<BasicProfileRecord> result = new LinkedList<BasicProfileRecord>();
		for (DatabasePersistableData record : records)
		{
			result.add((BasicProfileRecord)record);
		}
		return result;
	}
	
	public void initHealthToolRecords(int ehrID){
		EHRTypeInfo[] infos = EHRConstants.getEHRTypeInfos();
		// Creates one unselected HealthTool per type, with id equal to typeID (0..4) and type
		// equal to the tool name.
		for(int i=0 ; i<infos.length ; ++i){
			EHRTypeInfo info = infos[i];
			HealthTool ht = new HealthTool();
			ht.ehrID = ehrID;
			ht.id = info.typeID;
			ht.type = info.ehrToolName;
			ht.isSelected = 0;
			
			mDbHelper.addRecord(ht);
		}
	}
	
	public void selectEHRTools(final List<HealthTool> ehrTools, final WebOperationCallback callback){
		// Builds the JSON array by hand. Example: two tools give [{"type":"wendu",
		// "flag":1},{"type":"xueya", "flag":0}]. A null or empty list gives "[]", because the last
		// character is then '[' rather than ','.
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		if(ehrTools != null){
			for(HealthTool ht : ehrTools){
				sb.append("{\"type\":\"");
				sb.append(ht.type);
				sb.append("\", \"flag\":");
				sb.append(ht.isSelected);
				sb.append("},");
			}
			if(sb.charAt(sb.length()-1) == ','){
				//尾部为","
				sb.deleteCharAt(sb.length()-1);
			}
		}
		sb.append("]");
		
		// Parameters are alternating name/value pairs.
		String[] params = new String[]{"ehr_id", Integer.toString(getCurrentEhrID()), "health_tools", sb.toString()};
		WebOperationScheduler scheduler = new WebOperationScheduler(mContext);
		scheduler.sendOperation(new SelectEHRToolOperation(params, callback));
	}
	
	class SelectEHRToolOperation extends SimpleOperation{
		public static final String URL = "/ehr/select_tools/";

		@Override
		protected WebOperationRequestResult parseResponseString(
				Context context, String responseString) {
			
			Log.e("HealthToolsSelect", responseString);
			JSONObject jsonObj;
			try {
				// A response that is not JSON, or has no boolean "result", reaches the final
				// return and is reported as true.
				jsonObj = new JSONObject(responseString);
				boolean result = jsonObj.getBoolean("result");
				
				return new WebOperationRequestResult(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return new WebOperationRequestResult(true);
		}

		SelectEHRToolOperation(String[] params,
				WebOperationCallback callback) {
			super(URL, boolean.class, params, G7HttpMethod.POST, callback);
		}
	}
	
	//修改基础资料
	public void modifyBasicEHRProfile(BasicProfileRecord record, final WebOperationCallback callback){
		WebOperationScheduler scheduler = new WebOperationScheduler(mContext);
		
		MatMonitoredObjectOperation.MATMonitoredObject mo = record.toMonitoredObject();
		// Key/value pairs taken from the monitored-object form of the record.
		scheduler.sendOperation(new MatOperation(mContext, "MSG_UPDATE_MONITORED_OBJECT_REQ", 
				new Object[]{"objectID",			mo.objectID,
							"objectName",			mo.objectName,
							"birthday",				mo.birthday,
							"objectPhoto",			mo.objectPhoto,
							"sex",					mo.sex,
							"dimensionList",		mo.dimensionList},
				new WebOperationCallback[]{callback}));
	}
	
	//获取远程的EHR记录
	public void fetchRemoteEHRDatas(final WebOperationCallback callback){
		
		// Both branches pass null operation and result to the outer callback and send the
		// "ehrrecords" broadcast, so listeners refresh after failure as well as success.
		WebOperationCallback fetchEHRRecordsCallback = new WebOperation.WebOperationCallback() {
			
			@Override
			public void operationExecutedSuccess(WebOperation operation, WebOperationRequestResult result) {
				Log.e("EHRDataManager", "fetchEHRRecords: SUCCESS: ");
				if(callback != null){
					callback.operationExecutedSuccess(null, null);
				}
				
				Intent intent = new Intent("ehrrecords");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
			
			@Override
			public void operationExecutedFailed(WebOperation operation, Exception exception) {
				Log.e("EHRDataManager", "fetchEHRRecords: FAILED: " + (exception != null ? exception.getMessage() : null));
				if(callback != null){
					callback.operationExecutedFailed(null, exception);
				}
				
				Intent intent = new Intent("ehrrecords");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);				
			}
		};
		
		fetchEHRRecords(getCurrentEhrID(), System.currentTimeMillis(), fetchEHRRecordsCallback);
		
	}
	
	//从服务器获取EHRProfile数据
	public void fetchEHRRecords(final int objectID,final long toTime, final WebOperationCallback callback){
		// No stored profile reports failure with a null exception. An empty dimension list reports
		// success at once. Otherwise one fetch runs per dimension, each reporting to the same
		// callback, so n dimensions can fire it n times.
		BasicProfileRecord baseProfile = this.obtainOne(BasicProfileRecord.class, objectID, System.currentTimeMillis());
		if (baseProfile == null) { //此用貌似还没填基础档案
			if(callback != null){
				callback.operationExecutedFailed(null, null);
			}
			return;
		}
		ArrayList<String> dimensionList = baseProfile.getDimensionList();
		if (dimensionList == null || dimensionList.size() <= 0) { //没监测用
			if(callback != null){
				callback.operationExecutedSuccess(null, null);
			}
			return;
		}
		
		for (String dimension : dimensionList) {
			fetchEHRRecordsByDimension(dimension, objectID, toTime, callback);
		}
	}
	
	public void fetchEHRRecordsByDimension(String dimension, final int objectID,final long toTime, final WebOperationCallback callback){
		// On success the device fields are read from dm.mMatDevice after the query. The window
		// runs from thirty days before the reply arrives up to toTime.
		final DeviceManager dm = new DeviceManager(mContext);
		MatDevice mat = new MatDevice();
		mat.objectID = objectID;
		mat.deviceType = MatDevice.getDeviceTypeByDimension(dimension);
		//ToDO: 此处可能还需要找到device的列表
		dm.queryDevice(mat, new WebOperationCallback() {
			
			@Override
			public void operationExecutedSuccess(WebOperation op,
					WebOperationRequestResult result) {
				
				fetchEHRRecords(dm.mMatDevice.objectID, dm.mMatDevice.deviceID,
						dm.mMatDevice.deviceType, 
						System.currentTimeMillis() - TIME_MILLIS_SIXTY_DAY, 
						toTime, 
						callback);
			}
			
			@Override
			public void operationExecutedFailed(WebOperation op,
					Exception exception) {
				if(callback != null){
					callback.operationExecutedFailed(null, exception);
				}
			}
		}) ;
	}

	public void fetchEHRRecords(final int ehrID, int deviceID, final int deviceType, long fromTime, final long toTime, final WebOperationCallback callback){
		WebOperationScheduler scheduler = new WebOperationScheduler(mContext);
		
		// Device type 4 is capped at 30 data points; all other types are effectively unlimited.
		int limit = Integer.MAX_VALUE;
		if(deviceType == 4){
			limit = 30;
		}
		
		new MatQueryDataPointOperation(mContext, deviceID, fromTime, toTime, limit, new WebOperationCallback() {
			@Override
			public void operationExecutedSuccess(WebOperation op,
					WebOperationRequestResult result) {
				
				MatQueryDataPointOperation.DataPoints dps = (MatQueryDataPointOperation.DataPoints) result.getData();
				
				try{
					// Deletes every local row of this type for the member, uploaded or not, before
					// the downloaded points are written. A dimension with no matching tool name
					// makes the lookup null, which throws and ends in the failure path.
					mDbHelper.deleteRecord(EHRConstants.getEHRTypeInfoByToolName(MatDevice.getDimensionByDeviceType(deviceType)).clazz, 
								"member" + "=?", 
								new String[]{Integer.toString(ehrID)});
					
					for(DataStream ds : dps.datastreams){
						ArrayList<DataStream.DataItem> dataItems = ds.datapoints;

						// Walks the points back to front. Each point is matched to a type by its
						// stream ID, and unknown streams are skipped. Rows are upserted by member
						// and time, so points sharing a timestamp end in one row. uploaded=1 keeps
						// them out of getUnUploadedRecord.
						for(int i=dataItems.size()-1; i>=0 ; --i){
							EHRTypeInfo typeInfo = EHRConstants.getEHRTypeInfoByToolName(ds.id);
							if(typeInfo != null){
								EHRDatabaseRecord record = typeInfo.clazz.newInstance();
								EHRDatabaseRecord.parseEHRDatabaseRecord(dataItems.get(i), record);
								record.setMemberID(ehrID);
								record.uploaded = 1;
								mDbHelper.updateOrAddRecord(record, 
										"member" + "=? AND " + "time" + "=?", 
										new String[]{Integer.toString(ehrID), Long.toString(record.dateTime)});
							}
						}
					}
					
					if(callback != null){
						callback.operationExecutedSuccess(null, null);
					}
					
				}catch(Exception e){
					e.printStackTrace();
					// Any parse or database exception becomes a failure with a null exception.
					this.operationExecutedFailed(null, null);
				}
			}
			
			@Override
			public void operationExecutedFailed(WebOperation op,
					Exception exception) {
				if(callback != null){
					callback.operationExecutedFailed(null, exception);
				}
			}
		}).sendOperation(scheduler);
	}

}

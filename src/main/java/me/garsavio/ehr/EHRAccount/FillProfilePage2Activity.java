/*
 * Lets the user pick the health indicators to track for the family member being set up, then saves
 * that profile locally and on the server. onContinueCreate obtains the profile record and fills
 * the list with health tools. Row taps come back through onClick, which flips each tool's
 * isSelected flag. The submit button runs onNavigatorClicked, which stores the selection and sends
 * CreateEHRProfileOperation. On success the returned objectID becomes the member ID and one device
 * is created per selected tool; pressing back instead deletes the record.
 */
package me.garsavio.ehr.EHRAccount;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.ehr.Database.DatabasePersistableData;
import me.garsavio.ehr.Database.EHRDatabaseHelper;
import me.garsavio.ehr.EHRDataManager;
import me.garsavio.ehr.EHRDevices.DeviceManager;
import me.garsavio.ehr.EHRTool.EHRToolsSelectActivity;
import me.garsavio.ehr.EHRTool.HealthTool;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.mat.MatDevice;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.MatMonitoredObjectOperation;
import me.garsavio.model.network.weboperations.MatOperation;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(idStr="activity_ehr_fillprofile_p2")
public class FillProfilePage2Activity extends CYSupportActivity implements View.OnClickListener {
	@ViewBinding(idStr="activity_ehr_fillprofile_p0_tv_dimension")
	private TextView mDimension;
	
	@ViewBinding(idStr="activity_ehr_healthtoolsselect_listview")
	private ListView mSelectList;
	
	@IntentArgs(key="navroot")
	private String mNavFromRoot;
	
	// 正在编辑的资料
	private BasicProfileRecord mEditingRecord = null;
	/**
	 * Holds every tool from getHealthTools, including any without a row in the list, and is what
	 * submit scans for isSelected == 1.
	 */
	List<HealthTool> mHealthToolSelections;
	
	@Override
	public void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		this.setTitle("填写资料");
		
		// 先创建出EHR记录
		Class<BasicProfileRecord> cls = BasicProfileRecord.class;
		EHRDataManager dm = EHRDataManager.getInstance(getApplicationContext());
		long timeStamp = System.currentTimeMillis();
		// The record exists before the user confirms anything, so onBackPressed and a successful
		// submit both rely on this field being set here.
		mEditingRecord = (BasicProfileRecord) dm.obtainOrCreateOne(cls, dm.getCurrentEhrID(), timeStamp);
		this.initDimension(mEditingRecord.objectName);
		G7BaseAdapter adapter = new G7BaseAdapter(this.getApplicationContext());
		adapter.setHolderForObject(EHRToolsSelectActivity.HealthToolViewHolderData.class,
				EHRToolsSelectActivity.HealthToolSelectionViewHolder.class);
		// 加载已检测到的指征
		mHealthToolSelections = new LinkedList<HealthTool>();
		List<? extends DatabasePersistableData> detectedTools = dm.getHealthTools();
		
		// Every tool joins mHealthToolSelections, but a row is added only when its type has an
		// entry in sName2HealthToolItemsMap.
		for (DatabasePersistableData data : detectedTools) {
			HealthTool healthTool = (HealthTool)data;
			mHealthToolSelections.add(healthTool);
			EHRToolsSelectActivity.HealthToolViewHolderData svhData = new EHRToolsSelectActivity.HealthToolViewHolderData();
			svhData.toolItem = EHRToolsSelectActivity.sName2HealthToolItemsMap.get(healthTool.type);
			if (svhData.toolItem != null) {
				svhData.toolSelection = healthTool;
				// Wrapped in a WeakReference so the row data holds no strong reference to the
				// activity; row taps land in onClick below.
				svhData.onClickListener = new WeakReference<View.OnClickListener>(this);
				adapter.addItems(svhData);
			}
		}
		
		// 设置健康工具列表
		mSelectList.setAdapter(adapter);
			
		this.getCYSupportActionBar()
			.setNaviBtnWithBackground(R.drawable.button_bkg_cyan, this.getString(R.string.submit),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							onNavigatorClicked(v);
						}
					});
		this.getCYSupportActionBar().showNaviBtn(true);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// 点击取消时删除刚创建的EHR记录
		EHRDatabaseHelper dbHelper = EHRDatabaseHelper.getInstance(getApplicationContext());
		dbHelper.deleteRecord(mEditingRecord);
	}
	
	protected void onNavigatorClicked(View view) {
		// The button is re-enabled only in operationExecutedFailed, so a second tap cannot send
		// another profile while this request is pending.
		this.getCYSupportActionBar().getNaviButton().setClickable(false);
		showDialog("正在保存", "save");
		final EHRDataManager dm = EHRDataManager.getInstance(getApplicationContext());
		// 获取用户选择的健康数据类型
		ArrayList<String> dimensionList = new ArrayList<String>();
		for (HealthTool selection : mHealthToolSelections) {
			if (selection.isSelected == 1) {
				dimensionList.add(selection.type);
			}
		}
		// Must happen before the operation is built, because CreateEHRProfileOperation converts
		// the record into its request object in its constructor.
		mEditingRecord.dimensionList = mEditingRecord.parseDimensionList(dimensionList);
		dm.getDatabaseHelper().updateOrAddRecord(mEditingRecord);
		// 保存到服务器端
		WebOperationScheduler scheduler = new WebOperationScheduler(this);
		CreateEHRProfileOperation operation = new CreateEHRProfileOperation(mEditingRecord, new WebOperation.WebOperationCallback() {
			@Override
			public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
				// A response without objectID yields 0 from optInt, while a body that is not valid
				// JSON goes to the failure path before ehrID is used.
				int ehrID = -1;
				try {
					MatOperation.MatResonseJsonObject jobj = (MatOperation.MatResonseJsonObject)result.getData();
					JSONObject json = new JSONObject(jobj.responseJsonStr);
					ehrID = json.optInt("objectID");
				} catch (JSONException e) {
					e.printStackTrace();
					// Reuses the failure handler with a null exception, so the dialog closes, the
					// button is re-enabled and the generic network error toast is shown.
					operationExecutedFailed(operation, null);
					return;
				}
				//设置本地的EHR成员服务器ID
				mEditingRecord.setMemberID(ehrID);
				EHRDatabaseHelper dbHelper = dm.getDatabaseHelper();
				dbHelper.updateOrAddRecord(mEditingRecord);
				
				// Only tools still selected get the server ID and a device, and the activity
				// finishes right after starting them without waiting for their callbacks.
				for (HealthTool selection : mHealthToolSelections) {
					if (selection.isSelected == 1) {
						selection.ehrID = ehrID;
						createDevices(selection, dm);
					}
				}
				
				FillProfilePage2Activity.this.finish();
			}
			
			@Override
			public void operationExecutedFailed(WebOperation operation, Exception exception) {
				dismissDialog("save");
				FillProfilePage2Activity.this.getCYSupportActionBar().getNaviButton().setClickable(true);
				showToast(exception != null ? exception.toString() : getString(R.string.network_error));
			}
		});
		scheduler.sendBlockOperation(this, operation);
	}
	
	/**
	 * Names the device after the tool type, looks up its device type from that dimension and sets
	 * objectID to the member's server ID; success is ignored and failure only shows a toast.
	 */
	private void createDevices(HealthTool healthTool, EHRDataManager dm) {
		MatDevice device = new MatDevice();
		device.deviceName = healthTool.type;
		device.deviceType = MatDevice.getDeviceTypeByDimension(healthTool.type);
		// 设置所属EHR成员的objectID
		device.objectID = healthTool.ehrID;
		// 创建设备
		DeviceManager devMgr = new DeviceManager(this);
		devMgr.queryOrAddDevice(device, true, this, new WebOperation.WebOperationCallback() {
			@Override
			public void operationExecutedFailed(WebOperation operation, Exception exception) {
				showToast(exception.toString());
			}
			
			@Override
			public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
			}
		});
	}
	
	/**
	 * Colors the name by spanning from the first space to the last: for "Dad" the text is "您关注 Dad
	 * 的健康指标是", indexOf(' ') is 3 and lastIndexOf(' ') is 7, so the span covers " Dad".
	 */
	public void initDimension(String familyrole){
		  SpannableStringBuilder style=new SpannableStringBuilder("您关注 "+ familyrole +" 的健康指标是");  
		 
		  //设置文字颜色  
		  ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(this.getResources().getColor(R.color.text_orange));  
		  style.setSpan(foregroundColorSpan, style.toString().indexOf(' '), style.toString().lastIndexOf(' '),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );  
		  
		  mDimension.setText(style); 
    }
	
	/**
	 * Request that registers the profile as a monitored object; the record is converted once in
	 * the constructor, so later changes to it are not sent.
	 */
	private class CreateEHRProfileOperation extends MatOperation {
		private BasicProfileRecord mProfileRecord;
		private MatMonitoredObjectOperation.MATMonitoredObject object;
		private ArrayList<String> mDimensionList;
		
		CreateEHRProfileOperation(BasicProfileRecord record, WebOperation.WebOperationCallback callback) {
			super(callback);
			mProfileRecord = record;
			object = record.toMonitoredObject();
		}
		
		@Override
		public String getRequestData() {
			// Sends message type MSG_ADD_MONITORED_OBJECT_REQ with alternating key and value
			// entries read from the converted object.
			return format2MatJsonString("MSG_ADD_MONITORED_OBJECT_REQ",
					 new Object[] { 
					 			"objectName",  object.objectName,
					 			"birthday",    object.birthday,
					 			"relation",    object.relation,
					 			"sex",         object.sex,
					 			"dimensionList", object.dimensionList
		   					 }
				     );
		}
	}

	@Override
	public void onClick(View v) {
		EHRToolsSelectActivity.HealthToolViewHolderData data = (EHRToolsSelectActivity.HealthToolViewHolderData)v.getTag();
		// Toggles between 0 and 1 (1 - 0 = 1, 1 - 1 = 0); the view's tag must be its row's
		// HealthToolViewHolderData, and the refresh redraws the checked state.
		data.toolSelection.isSelected = 1 - data.toolSelection.isSelected;
		G7BaseAdapter adapter = (G7BaseAdapter)mSelectList.getAdapter();
		adapter.notifyDataSetChanged();
	}
}

/*
 * Shows the detail screen for one kind of health record: a chart card, a swipeable pager of recent
 * records with backward and forward arrows, and, for type 0 only, controls for a Bluetooth device
 * and a warning threshold. On create, the activity sets the title, the action bar, the chart and
 * the seek bar. On resume, it registers a receiver for thermometer broadcasts and calls
 * refreshChartAndPager, which reloads records from EHRDataManager and rebuilds the pager adapter.
 * The Handler and the DeviceConnection are created on the first device click and kept. The
 * connection's handler messages update the device labels and the action bar icon.
 */
package me.garsavio.ehr.EHRRecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.ehr.Database.DatabasePersistableData;
import me.garsavio.ehr.Database.EHRDatabaseRecord;
import me.garsavio.ehr.EHRAccount.BasicProfileRecord;
import me.garsavio.ehr.EHRConstants;
import me.garsavio.ehr.EHRDataManager;
import me.garsavio.ehr.EHRDevices.DeviceConnection;
import me.garsavio.ehr.EHRDevices.ShowDeviceDataActiivty;
import me.garsavio.ehr.EHRDevices.WarnUtil;
import me.garsavio.ehr.EHRTool.BloodPressure.BloodPressureDetailActivity;
import me.garsavio.ehr.EHRTool.BodyTemperature.BodyTemperatureDetailActivity;
import me.garsavio.ehr.EHRTool.FetalHeart.FetalHeartDetailActivity;
import me.garsavio.ehr.EHRTool.Glucose.GlucoseDetailActivity;
import me.garsavio.ehr.EHRTool.HeartRate.HeartRateDetailActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.widget.dialog.AlertDialogFragment;

@ContentView(idStr = "activity_ehr_healthtool")
public class EHRRecordDetailActivity extends CYSupportActivity implements ViewPager.OnPageChangeListener {
	public static final String ARG_EHR_TYPE_ID = "ehr_type_id";
	public static final String ARG_INIT_RECORD_DB_ID = "init_record_db_id";

	/**
	 * Maps a type id to its detail activity class, logging a usage event for ids 0 to 3; id 4
	 * gives the fetal heart activity and any other id gives null.
	 */
	public static Class getActivityClassOfType(int ehrTypeID) {
		Class cls = null;
		switch (ehrTypeID) {
			case 0:
                UsageInfoUploadService.recordUsageInfo("ehr_dashboard", "body_temperature", "体温卡片点击");
                cls = BodyTemperatureDetailActivity.class;
				break;
			case 1:
                UsageInfoUploadService.recordUsageInfo("ehr_dashboard", "blood_pressure", "血压卡片点击");
                cls = BloodPressureDetailActivity.class;
				break;
			case 2:
                UsageInfoUploadService.recordUsageInfo("ehr_dashboard", "glucose", "血糖卡片点击");
                cls = GlucoseDetailActivity.class;
				break;
			case 3:
                UsageInfoUploadService.recordUsageInfo("ehr_dashboard", "heart_rate", "心率卡片点击");
                cls = HeartRateDetailActivity.class;
				break;
			case 4:
				cls = FetalHeartDetailActivity.class;
			default:
				break;
		}
		return cls;
	}

    @IntentArgs(key = ARG_EHR_TYPE_ID)
	private int mEHRTypeId = -1;

    @IntentArgs(key = "init_record_db_id")
    private long mInitRecordDBId = -1;

    /**
     * Throws when the intent carried no type id, because the field keeps its default of -1.
     */
    public int getEHRTypeID() {
        if (mEHRTypeId == -1)
            throw new IllegalArgumentException("ehr type id can not be -1");
        return mEHRTypeId;
    }

    @ViewBinding(click = "onBackwardArrowClicked", idStr = "activity_ehr_healthtool_imgbtn_backward")
	ImageButton mBackwardButton;

	@ViewBinding(click = "onForwardArrowClicked", idStr = "activity_ehr_healthtool_imgbtn_forward")
	ImageButton mForwardButton;

	DataSummaryViewPagerAdapter mPagerAdapter;

	/**
	 * Moves one page left, doing nothing on page 0.
	 */
	protected void onBackwardArrowClicked(View view) {
		int nextPos = mViewPager.getCurrentItem() - 1;
		if (nextPos >= 0) {
			mViewPager.setCurrentItem(nextPos);
		}
	}

	/**
	 * Moves one page right, doing nothing on the last page.
	 */
	protected void onForwardArrowClicked(View view) {
		int nextPos = mViewPager.getCurrentItem() + 1;
		if (nextPos < mPagerAdapter.getCount()) {
			mViewPager.setCurrentItem(nextPos);
		}
	}

	@ClickResponder(idStr={"activity_ehr_healthtool_rl_container", "activity_ehr_healthtool_container_imgbtn_forward"})
	protected void onViewAllClicked(View view) {
		NV.o(this, EHRRecordsHistoryActivity.class, "ehrtype", getEHRTypeID());
	}

    @ClickResponder(idStr = "activity_ehr_healthtool_askdocter")
    private void onAskDocterClick(View view) {
        NV.o(this, "me.garsavio.GarsavioIntent.ACTION_START_ASK");
    }

	@ViewBinding(idStr = "activity_ehr_healthtool_viewpager_singledata")
	private ViewPager mViewPager;

	@ViewBinding(idStr = "activity_ehr_healthtool_tv_warning")
	private TextView mTVWarning;

	@ViewBinding(idStr = "activity_ehr_healthtool_ll_card_container")
    private LinearLayout mCardContainer;

	@ViewBinding(idStr = "activity_ehr_healthtool_ll_warning")
	private LinearLayout mLLWarning;

	@ViewBinding(idStr = "activity_ehr_healthtool_sb_warning")
	private SeekBar mSeekWarning;

	@ViewBinding(idStr = "activity_ehr_healthtool_tv_empty")
	private TextView mTvEmpty;

	@ViewBinding(idStr = "activity_ehr_healthtool_rl_content")
	private RelativeLayout mRLContent;

	@ViewBinding(idStr = "activity_ehr_healthtool_matchdevice")
	private TextView mMatchDevice;

	@ViewBinding(idStr = "activity_ehr_healthtool_matchstate")
	private TextView mMatchDeviceState;

	@ViewBinding(idStr = "activity_ehr_healthtool_matchdevice_divider")
	private View mMatchDeviceDivider;

	private Handler mHandler;
	private float mValue;
	private long mTime;
	private BroadcastReceiver mReceiver;
	private DeviceConnection mDeviceConnection = null;

	/**
	 * Passes the last values received by the broadcast receiver in onResume; before any broadcast
	 * both are still 0.
	 */
	public void gotoDataShowActivity() {
		NV.o(this, ShowDeviceDataActiivty.class, "device_time", mTime, "device_value", mValue);
	}

	@ClickResponder(idStr = "activity_ehr_healthtool_matchdevice")
	protected void onMatchDeviceClick(View v) {
		// Bluetooth Low Energy needs API level 18, so older systems only get an explanatory
		// dialog.
		if (Build.VERSION.SDK_INT < 18) {
			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("当前Android系统为:").append(Build.VERSION.RELEASE).append("，请将系统升级到4.3及以上且支持蓝牙4.0再继续使用，谢谢！");
			AlertDialogFragment alert = new AlertDialogFragment().setTitle("您的设备不支持蓝牙4.0").setMessage(sBuffer.toString()).setCanCancel(true).setButtons("知道了");
			showDialog(alert, "");
		} else {
			// The handler is built once on the main looper, so its UI updates run on the UI
			// thread. Message 0 marks the device as connected and shows the warning row, message 1
			// marks failure and hides it, and both re-enable the match button.
			if (null == mHandler) {
				mHandler = new Handler(this.getMainLooper()) {
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
							case 0:
								mMatchDevice.setClickable(true);
								mMatchDevice.setText(R.string.dismatch_device);
								mMatchDeviceState.setText(String.format(getString(R.string.device_connected), "宝儿"));
								mLLWarning.setVisibility(View.VISIBLE);
								break;
							case 1:
								mMatchDevice.setClickable(true);
								mMatchDevice.setText(R.string.match_device);
								mMatchDeviceState.setText(R.string.device_connect_fail);
								mLLWarning.setVisibility(View.GONE);
								break;
							default:
								break;
						}
						refreshActionBar();
					}
				};
			}

			// The connection is created once and reuses the same handler, which must exist first;
			// the application context keeps it from holding this activity.
			if (null == mDeviceConnection) {
				mDeviceConnection = new DeviceConnection(this.getApplicationContext(), "techtion",
						EHRDataManager.getInstance(this.getApplicationContext()).getCurrentEhrID(), getEHRTypeID(), mHandler);
			}

			// When already connected, the click asks for confirmation, and only button index 0
			// disconnects.
			if (DeviceConnection.IsConnected()) {
				mMatchDeviceState.setText(String.format(getString(R.string.device_connected), "宝儿"));
				AlertDialogFragment alert = new AlertDialogFragment().setTitle("断开连接").setMessage("确定要断开设备连接吗？").setButtons("断开", "取消")
						.setOnButtonClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case 0:
										mDeviceConnection.disConnect();
										break;
								}
							}
						});
				showDialog(alert, "");
			} else {
				// The button stays disabled while connecting. Result codes 1 and 2 re-enable it at
				// once with an error text, and other results leave it disabled until the handler
				// gets a message.
				mMatchDevice.setClickable(false);
				mMatchDeviceState.setText(R.string.device_connecting);
				int result = mDeviceConnection.startConnect();
				switch(result) {
					case 1:
						mMatchDevice.setClickable(true);
						mMatchDeviceState.setText("该设备不支持低功耗蓝牙连接");
						break;
					case 2:
						mMatchDevice.setClickable(true);
						mMatchDeviceState.setText("无法打开蓝牙");
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Device controls and the threshold row apply only to type 0 and are hidden for every
		// other type.
		if (getEHRTypeID() != 0) {
			mMatchDeviceState.setVisibility(View.GONE);
			mMatchDevice.setVisibility(View.GONE);
			mMatchDeviceDivider.setVisibility(View.GONE);
			mLLWarning.setVisibility(View.GONE);
		} else {
			if (DeviceConnection.IsConnected()) {
				mMatchDeviceState.setText(String.format(getString(R.string.device_connected), "宝儿"));
				mLLWarning.setVisibility(View.VISIBLE);
			} else {
				mMatchDeviceState.setText(R.string.device_connect_fail);
				mLLWarning.setVisibility(View.GONE);
			}
		}

        // Listen for thermometer data broadcasts.
        IntentFilter intentFilter = new IntentFilter("Intent.thermometer.ACTION_DATA_AVAILABLE");
        // A new receiver is registered on each resume and unregistered in onPause, so
        // registrations stay paired. Each broadcast stores the temperature and time and then
        // reloads the screen from the database.
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mValue = intent.getFloatExtra("Intent.thermometer.temperature_extra_data", 0);
                mTime = intent.getLongExtra("Intent.thermometer.time_extra_data", 0);
				Log.d("device_data", "温度: " + mValue + ", 电量: " + mTime);
				refreshChartAndPager();
            }
        };
        this.registerReceiver(mReceiver, intentFilter);

		// This reload covers records added or edited while the activity was paused.
		refreshChartAndPager();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	/**
	 * Rebuilds the chart and the pager from the database. The pager first jumps to the newest
	 * record, then to the initial index. If both are the same, no page change happens, so
	 * onPageSelected is called directly to set the arrows. For example, with 5 records and no
	 * initial id, initIndex is 4, the current item is already 4, and onPageSelected(4) hides the
	 * forward arrow.
	 */
	private void refreshChartAndPager() {
		EHRDataManager ehrMgr = EHRDataManager.getInstance(this.getApplicationContext());
		RecordsChart chart = findDataChart();
		if (chart != null) {
			chart.updateWithDefaultDatas(ehrMgr.getCurrentEhrID());
		}
		List<? extends DatabasePersistableData> recentDatas = getRecentDatas();
		Log.e("EHRDatabase", "Get " + recentDatas.size() + " records.");
		mPagerAdapter = getPagerAdapter(recentDatas);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setCurrentItem(recentDatas.size() - 1);
		int initIndex = getInitRecordIndex(recentDatas);

		// whether current position has been set.
		if (initIndex == mViewPager.getCurrentItem()) {
			onPageSelected(initIndex);
		} else {
			// mViewPager.setCurrentItem will invoke onPageSelected().
			mViewPager.setCurrentItem(initIndex);
		}

		// An empty list shows the empty text in place of the content area.
		if (recentDatas.size() == 0) {
			mTvEmpty.setVisibility(View.VISIBLE);
			mRLContent.setVisibility(View.GONE);
		} else {
			mTvEmpty.setVisibility(View.GONE);
			mRLContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads this type's records for the current EHR, from time 0 up to now; subclasses may
	 * override it.
	 */
	protected List<? extends DatabasePersistableData> getRecentDatas() {
		// Read data from database.
		EHRDataManager ehrMgr = EHRDataManager.getInstance(this.getApplicationContext());
		Class cls = EHRConstants.getEHRTypeInfo(getEHRTypeID()).clazz;
		List<? extends DatabasePersistableData> recentDatas = ehrMgr.getEHRRecordsOfTimeRange(cls, ehrMgr.getCurrentEhrID(), 0,
				System.currentTimeMillis(), true);
		return recentDatas;
	}

	/**
	 * The initial record id from the intent is used only once and then reset, so later reloads
	 * from onResume or a broadcast land on the newest record. For example, with 5 records where
	 * the id matches index 2, the result is 2; with no match, the result is 4. A null list gives
	 * -1.
	 */
	private int getInitRecordIndex(List<? extends DatabasePersistableData> recentDatas) {
        int initIndex;
        if (recentDatas == null) {
            initIndex = -1;
        } else {
            if (mInitRecordDBId != -1) {
                initIndex = recentDatas.size() - 1;
                for (int i = 0; i < recentDatas.size(); i++) {
                    DatabasePersistableData record = recentDatas.get(i);
                    if (record.databaseUID == mInitRecordDBId) {
                        initIndex = i;
                        break;
                    }
                }
                mInitRecordDBId = -1;
            } else {
                initIndex = recentDatas.size() - 1;
            }
        }
		return initIndex;
	}

	/**
	 * Searches the card container from its last child and returns the first RecordsChart found,
	 * which is the one added in onContinueCreate, or null.
	 */
	private RecordsChart findDataChart() {
		RecordsChart recordsChart = null;
		for (int i = mCardContainer.getChildCount() - 1; i >= 0; i--) {
			View child = mCardContainer.getChildAt(i);
			if (child instanceof RecordsChart) {
				recordsChart = (RecordsChart) child;
				break;
			}
		}
		return recordsChart;
	}

	/**
	 * The unit text comes from a fresh instance of the type's record class, and the object name
	 * comes from the current basic profile, or empty when there is none. If reflection fails, an
	 * adapter with no unit, type -1 and a null list is returned.
	 */
	protected DataSummaryViewPagerAdapter getPagerAdapter(List<? extends DatabasePersistableData> recentDatas) {
		try {
			EHRDataManager ehrMgr = EHRDataManager.getInstance(this);
			BasicProfileRecord profilerecord = (BasicProfileRecord) ehrMgr.obtainOne(BasicProfileRecord.class, ehrMgr.getCurrentEhrID(), System.currentTimeMillis());
			return new DataSummaryViewPagerAdapter(EHRConstants.getEHRTypeInfo(getEHRTypeID()).clazz.newInstance().getUnitText(),
					getEHRTypeID(), profilerecord != null ? profilerecord.objectName : "", recentDatas);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return new DataSummaryViewPagerAdapter("", -1, "", null);
	}

	/**
	 * Builds one page per record, in the order of the list passed in.
	 */
	class DataSummaryViewPagerAdapter extends PagerAdapter {

		List<? extends DatabasePersistableData> mRecentDatas;
		String mUnitText;
		int mEHRTypeID = -1;
		String tvWarningText;

		public DataSummaryViewPagerAdapter(String unitText, int ehrTypeID, String objectName,
										   List<? extends DatabasePersistableData> recentDatas) {
			mUnitText = unitText;
			mRecentDatas = recentDatas;
			mEHRTypeID = ehrTypeID;
			// The warning text is formatted once, with the profile's object name.
			tvWarningText = String.format(getString(R.string.ehr_healthtool_singledata_warning), objectName);
		}

		public void setData(List<EHRDatabaseRecord> recentDatas) {
			mRecentDatas = recentDatas;
			notifyDataSetChanged();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_ehr_healthtool_singledata, null);
			TextView tvNumber0 = (TextView) convertView.findViewById(R.id.ehr_healthtool_singledata_tv_number0);
			TextView tvUnit = (TextView) convertView.findViewById(R.id.ehr_healthtool_singledata_tv_unit);
			TextView tvTime = (TextView) convertView.findViewById(R.id.ehr_healthtool_singledata_tv_time);
			TextView tvWarning = (TextView) convertView.findViewById(R.id.ehr_healthtool_singledata_tv_warning);
			TextView ivWarning = (TextView) convertView.findViewById(R.id.ehr_healthtool_singledata_iv_warning);
			LinearLayout llWarning = (LinearLayout) convertView.findViewById(R.id.ehr_healthtool_singledata_ll_warning);
			int themeColor = EHRConstants.getEHRTypeInfo(getEHRTypeID()).themeColor;

			tvNumber0.setTextColor(themeColor);
			tvUnit.setTextColor(themeColor);
			tvWarning.setTextColor(themeColor);

			EHRDatabaseRecord thisRecord = (EHRDatabaseRecord) mRecentDatas.get(position);
			if (thisRecord != null) {
				tvNumber0.setText(thisRecord.getValueText());
				tvUnit.setText(mUnitText);
				String formatter = "yyyy年MM月dd日 HH:mm";
				SimpleDateFormat sdf = new SimpleDateFormat(formatter);
				tvTime.setText(sdf.format(new Date(thisRecord.getDateTimeMills())));

				// For type 0, the warning row shows when WarnUtil.compareTo reports the value
				// outside its normal result of 0. Otherwise it is INVISIBLE, which keeps its space
				// so pages line up. Other types remove it with GONE.
				if (mEHRTypeID == 0) {
					if (WarnUtil.compareTo(thisRecord.getValue()) != 0) {
						llWarning.setVisibility(View.VISIBLE);
						tvWarning.setText(tvWarningText);
					} else {
						llWarning.setVisibility(View.INVISIBLE);
					}
				} else {
					llWarning.setVisibility(View.GONE);
				}
			} else {
				if (mEHRTypeID == 0) {
				    llWarning.setVisibility(View.INVISIBLE);
                } else {
                    llWarning.setVisibility(View.GONE);
                }
			}
			container.addView(convertView);
			return convertView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem returned as its key object.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return mRecentDatas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object o) {
			// The page view itself is the key object returned by instantiateItem.
			return view == o;
		}

	}

	/**
	 * The left action bar button depends on the connection state. When connected, it shows a
	 * device icon with a click that does nothing; otherwise it shows an edit icon that opens the
	 * edit screen for this type.
	 */
	private void refreshActionBar() {
		if (DeviceConnection.IsConnected()) {
			getCYSupportActionBar().setNaviImgBtnWithoutBackground(R.drawable.ehr_btn_device_connected, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
		} else {
			getCYSupportActionBar().setNaviImgBtnWithoutBackground(R.drawable.ehr_btn_edit, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NV.o(EHRRecordDetailActivity.this, EHRRecordEditActivity.class,
							"ehrtype", getEHRTypeID(), "editable", true);
				}
			});
		}
	}

	/**
	 * The chart is added to the card container here, where findDataChart later looks for it. The
	 * page listener is also set here, before any adapter exists.
	 */
	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);

		EHRConstants.EHRTypeInfo ehrTypeInfo = EHRConstants.getEHRTypeInfo(getEHRTypeID());
		setTitle(ehrTypeInfo.typeName);

		refreshActionBar();

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		lp.topMargin = 10;
		RecordsChart datachart = RecordsChart.createDataChart(getEHRTypeID(), getApplicationContext());
		datachart.setLayoutParams(lp);
		datachart.setBackgroundColor(Color.WHITE);
		datachart.setDisplayDescription(false);
		mCardContainer.addView(datachart);

		mTvEmpty.setTextColor(ehrTypeInfo.themeColor);

		mViewPager.setOnPageChangeListener(this);

        // If reflection fails, the default unit text set at the field is kept.
        try {
            mSeekUnitText = EHRConstants.getEHRTypeInfo(getEHRTypeID()).clazz.newInstance().getUnitText();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        final String format = "%.1f" + mSeekUnitText;
		// Maps seek bar progress to a threshold in tenths above 35: progress 23 gives (350 + 23) /
		// 10 = 37.3, shown as "37.3" followed by the unit. The initial text does not change
		// WarnUtil.
		float warningValue = (350.0f + mSeekWarning.getProgress()) / 10.0f;
		mTVWarning.setText(String.format(format, warningValue));

		mSeekWarning.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				float warningValue = (350.0f + progress) / 10.0f;
				mTVWarning.setText(String.format(format, warningValue));
				// The static threshold is read by WarnUtil.compareTo, so pages inflated after this
				// change use it.
				WarnUtil.WARN_HIGH_TEMPERATURE = warningValue;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}

    /**
     * The field initializer runs when the activity is constructed, before onContinueCreate reads
     * this field.
     */
    private String mSeekUnitText = "℃";

	@Override
	public void onPageSelected(int position) {
		mBackwardButton.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		mForwardButton.setVisibility(position == mPagerAdapter.getCount() - 1 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}

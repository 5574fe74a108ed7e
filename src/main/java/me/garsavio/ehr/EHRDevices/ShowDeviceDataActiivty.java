/*
 * Shows one thermometer reading, its value and time, and lets the user save it as a body
 * temperature record for the current EHR. While the screen is resumed, a broadcast receiver
 * listens for thermometer data broadcasts and overwrites the shown value and time. onPause
 * unregisters that receiver, so each resume's registration is paired with one unregistration. The
 * save click builds a BodyTemperatureRecord from the latest mTime and mValue, stores it through
 * the data manager's database helper, and closes the screen.
 */
package me.garsavio.ehr.EHRDevices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.ehr.EHRDataManager;
import me.garsavio.ehr.EHRTool.BodyTemperature.BodyTemperatureRecord;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_show_device_data")
public class ShowDeviceDataActiivty extends CYSupportActivity {
	private final static String TAG = "device_data";
	@ViewBinding(idStr = "activity_show_device_data_testtime")
	private TextView mTestTimeTV;
	@ViewBinding(idStr = "activity_show_device_data_testvalue")
	private TextView mTestValueTV;
	@IntentArgs(key = "device_time")
	private long mTime;
	@IntentArgs(key = "device_value")
	private float mValue;
	private BroadcastReceiver mReceiver;
	private SimpleDateFormat sdf = null;

	@Override
	protected void onResume() {
		super.onResume();
		// A zero time means no time was supplied, so the current clock time is shown and later
		// saved instead.
		if (mTime == 0) mTime = System.currentTimeMillis();
		// The date pattern comes from a string resource; the receiver reuses this formatter, so it
		// must be built before the receiver is registered.
		sdf = new SimpleDateFormat(getString(R.string.device_data_testtime));
		mTestValueTV.setText(String.format(getString(R.string.device_data_testvalue), mValue));
		mTestTimeTV.setText(sdf.format(mTime));

		IntentFilter intentFilter = new IntentFilter("Intent.thermometer.ACTION_DATA_AVAILABLE");
		intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Missing extras fall back to 0; unlike onResume, a 0 time here is kept as is
				// rather than replaced by the clock.
				mValue = intent.getFloatExtra("Intent.thermometer.temperature_extra_data", 0);
				// Power and MAC are only logged; only value and time reach the display and the
				// saved record.
				int power = intent.getIntExtra("Intent.thermometer.power_extra_data", 0);
				mTime = intent.getLongExtra("Intent.thermometer.time_extra_data", 0);
				String mac = intent.getStringExtra("Intent.thermometer.mac_extra_data");
				Log.e(TAG, "温度: " + mValue);
				Log.e(TAG, "电量: " + power);
				Log.e(TAG, "时间: " + mTime);
				Log.e(TAG, "MAC: " + mac);
				mTestValueTV.setText(String.format(getString(R.string.device_data_testvalue), mValue));
				mTestTimeTV.setText(sdf.format(mTime));
			}
		};
		registerReceiver(mReceiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	@ClickResponder(idStr = "activity_show_device_data_save")
	public void onSaveDataClick(View view) {
		EHRDataManager dataManager = EHRDataManager.getInstance();
		// The record is identified by the current EHR id plus the reading time, and manual is set
		// to 0 for readings saved from this screen.
		BodyTemperatureRecord record = new BodyTemperatureRecord(dataManager.getCurrentEhrID(), mTime);
		record.temperature = mValue;
		record.manual = 0;
		dataManager.getDatabaseHelper().updateOrAddRecord(record);
		finish();
	}
}

/*
 * Finds a Bluetooth LE device by name and hands it to DeviceService for connection. startConnect
 * checks for BLE support and turns Bluetooth on if needed, then scans on a new thread. A name
 * match in mLeScanCallback sets the connected flag and calls bindBluetoothService. Once the
 * service binds, onServiceConnected initializes it and connects to the device address. The
 * connected flag and the Handler are static, so all instances share them and status goes to the
 * most recently supplied Handler.
 */
package me.garsavio.ehr.EHRDevices;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

public class DeviceConnection {
	private static final String TAG = "DEBUG-WCL: " + DeviceConnection.class.getSimpleName();
	
	// 持续时间10s
	private static final long SCAN_PERIOD = 10000;
	
	public static final String TEMPERATURE_DEVICE = "techtion";
	
	// 是否连接设备的标志
	private static boolean mIsConnected = false;
	// Whether startConnect turned Bluetooth on. Only then does DeviceService.close turn it off again.
	static boolean mIsEnabledByApp = false;

	private final Context mContext;
	private static Handler mHandler = null;
	
	// 对应的设备名称
	private final String mDefaultName;
	// 体温枪设备
	private BluetoothDevice mDevice;
	
	private BluetoothAdapter mBluetoothAdapter;
	
	/**
	 * Passed to DeviceService as the object_id and ehr_type_id extras when binding.
	 */
	private int mObjectID;
	private int mEhrTypeID;
	
	private DeviceService mDeviceService;
	private boolean mIsBinded = false;
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public DeviceConnection(Context context, String name, int ehrObjectID, int ehrTypeID, 
			Handler handler){
		this.mContext = context;
		mObjectID = ehrObjectID;
		mEhrTypeID = ehrTypeID;
		mHandler = handler;
		mDefaultName = name;
		// 获得蓝牙服务
		final BluetoothManager bluetoothManager = (BluetoothManager) mContext.
				getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
	}
	
	public static boolean IsConnected(){
		return mIsConnected;
	}
	
	/**
	 * Posts what = 0 when connected and 1 otherwise; with no Handler the flag changes without
	 * notice.
	 */
	public static void setIsConnected(boolean isConnected) {
		mIsConnected = isConnected;
		if (mHandler != null) {
			Message message = new Message();
			message.what = mIsConnected ? 0 : 1;
			mHandler.sendMessage(message);
		}
	}
	
	/*
	 * 扫描设备，绑定体温监测服务
	 */
	public int startConnect(){
		// Return codes: 0 means the scan started on a new thread, 1 means there is no BLE support,
		// 2 means enable() returned false. Bluetooth that is on already is left as the user set it.
		int status = 0;
		if(!isHasBluetooth()){
			status = 1;
		}else if(!mBluetoothAdapter.isEnabled() && !(mIsEnabledByApp = mBluetoothAdapter.enable())){
			status = 2;
		}else{
			// 开启新线程，搜索设备
			new Thread() {
				@Override
				public void run() {
					Log.d(TAG, "扫描设备");
					scanLeDevice();
				}
			}.start();
		}
		return status;
	}
	
	public void disConnect(){
		// Does nothing unless a bind happened; clearing the flag lets a later bindBluetoothService
		// bind again.
		if (!mIsBinded) {
			return;
		}
		mIsBinded = false;
		mContext.unbindService(mServiceConnection);
	}
	
	// 判断安卓是否支持蓝牙4.0
	private boolean isHasBluetooth(){
		boolean isHasBluetooth = true;
		if (!mContext.getPackageManager().
				hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				Log.e(TAG, "不支持BLE");
				isHasBluetooth = false;
		}
		return isHasBluetooth;
	}
	
	/**
	 * 获取设备连接服务类，可进行数据的处理
	 * @return 设备服务类
	 */
	public DeviceService getService(){
		return mDeviceService;
	}


	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public void scanLeDevice() {
		// 持续时间后停止蓝牙扫描
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					Log.d(TAG, "停止扫描");
					setIsConnected(mIsConnected);
			}
		}, SCAN_PERIOD);

		Log.d(TAG, "开始扫描");
		// 启动设备扫描
		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}
	
	// 扫描连接监测设备的回调
	private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi,
				byte[] scanRecord) {
			// 设备名称匹配
			Log.d(TAG,"扫描设备名称: "+device.getName());
			// Only the advertised name is lowercased, so mDefaultName must be lowercase:
			// TEMPERATURE_DEVICE "techtion" matches a device named "Techtion".
			if (device.getName() != null && mDefaultName.equals(device.getName().toLowerCase())) {
				// 获取设备名称、并连接该设备
				String deviceName = device.getName();
				String deviceAddress = device.getAddress();
				Log.d(TAG,"最终设备名称: "+deviceName);
				Log.d(TAG,"最终设备地址: "+deviceAddress);
				
				// 找到体温枪，绑定服务
				setIsConnected(true);
				mDevice = device;
				// The callback can fire again for the same device during the scan; after the first
				// bind those calls take the connect branch in bindBluetoothService.
				bindBluetoothService();
			}
		}
	};
	
	// 绑定体温检测服务
	public void bindBluetoothService() {
		// 绑定体温健康指征检测服务		
		Log.d(TAG, "绑定蓝牙服务");
		
		// 利用ServiceConnection接口返回的连接信息来处理服务与客户端的连接
		if(!mIsBinded){
			// 绑定服务
			mIsBinded = true;
			// The bound flag is already set, so further matches do not bind again; the first
			// connect waits for onServiceConnected.
			Intent in = new Intent(mContext, DeviceService.class);
			in.putExtra("object_id", mObjectID);
			in.putExtra("ehr_type_id", mEhrTypeID);
			mContext.bindService(in, mServiceConnection, Context.BIND_AUTO_CREATE);	
		}else{			
			// 连接蓝牙
			String address = mDevice.getAddress();
			// Before onServiceConnected runs, mDeviceService is still null and this connect is
			// skipped.
			if (address != null && mDeviceService != null) {
				Log.d(TAG, "连接MAC地址: " + address);
				mDeviceService.connect(address);		
			}
		}
	}
	
	// 绑定服务的连接
	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service){
				// 获取服务类
			mDeviceService = ((DeviceService.LocalBinder) service).getService();
			Log.d(TAG, "服务连接成功");
			// 初始化蓝牙
			if(!mDeviceService.initialize()){
				Log.d(TAG, "初始化蓝牙失败");
			}
			// 自动连接蓝牙
			String address = mDevice.getAddress();
			if (address != null) {
				Log.d(TAG, "连接MAC地址: " + address);
				mDeviceService.connect(address);		
			}
		}
		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			Log.d(TAG, "服务连接失败");
			// Cleared so bindBluetoothService skips connecting until a new service is bound.
			mDeviceService = null;
		}
	};
}

/*
 * Runs a bound Android service that links to a Bluetooth LE thermometer, turns its 6-byte packets
 * into temperature and battery readings, stores and uploads the latest temperature, and announces
 * connection state and data through broadcasts. A client binds (onBind reads the owner IDs and
 * warning preferences), then calls initialize() and connect(address). The GATT callback reports
 * CONNECTING when the link comes up and CONNECTED only after service discovery, which also enables
 * notifications and caches the write characteristic. Each packet goes through broadcastDeviceData,
 * which updates the shared current values, starts a single-thread scheduler on the first
 * temperature, checks warning thresholds and writes a command byte back. Every scheduled run
 * saves, broadcasts and uploads the current record, retrying failed uploads on the service's
 * Handler; a disconnect broadcast or unbind stops the scheduler.
 */
package me.garsavio.ehr.EHRDevices;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import me.garsavio.ehr.EHRConstants;
import me.garsavio.ehr.EHRDataManager;
import me.garsavio.ehr.EHRTool.BodyTemperature.BodyTemperatureRecord;
import me.garsavio.model.data.mat.MatDevice;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.MatUploadDataPointOperation;

/**
 * Bound, in-process service: clients reach it through LocalBinder and drive it directly, while
 * other components follow it through the broadcast actions below.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class DeviceService extends Service {
    /**
     * Extra keys carried by the ACTION_DATA_AVAILABLE broadcasts sent from the upload task.
     */
    public static final String TIME_EXTRA_DATA = "Intent.thermometer.time_extra_data";
    public static final String MAC_EXTRA_DATA = "Intent.thermometer.mac_extra_data";
    public static final String POWER_EXTRA_DATA = "Intent.thermometer.power_extra_data";
    public static final String TEMPERATURE_EXTRA_DATA = "Intent.thermometer.temperature_extra_data";
    /**
     * Connection actions; broadcasting one also moves mConnectionState, see
     * broadcastConnectionState.
     */
    public static final String ACTION_GATT_CONNECTING = "Intent.thermometer.ACTION_GATT_CONNECTING";
    public static final String ACTION_GATT_CONNECTED = "Intent.thermometer.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "Intent.thermometer.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_DATA_AVAILABLE = "Intent.thermometer.ACTION_DATA_AVAILABLE";
    /**
     * Warning actions, sent through broadcastConnectionState where they fall to its default branch
     * and are only broadcast.
     */
    public static final String WARN_GOTO_WARN = "ACTION_WARN_GOTO_WARN";
    public static final String WARN_SHOW_LOST = "ACTION_WARN_GOTO_LOST";
    /**
     * Keys into the SP_WARNING preferences: ALERT_TIME holds an int step count and ALERT_POINT a
     * float temperature threshold, both read in toWarn.
     */
    public static final String ALERT_TIME = "DeviceService.alert_time";
    public static final String ALERT_POINT = "DeviceService.alert_point";
    public static final String SP_WARNING = "DeviceService.sp_warning";
    /**
     * Intent extras read in onBind; object_id becomes the owner of every record and of the device
     * registered for upload.
     */
    public static final String INTENT_EHR_TYPE_ID = "ehr_type_id";
    public static final String INTENT_OBJECT_ID = "object_id";

    private static final String TAG =  "DEBUG-XYZ: " + DeviceService.class.getSimpleName();

    /**
     * Device record for upload, filled by the first successful lookup in uploadNewestData and
     * reused after that.
     */
    private MatDevice mMatDevice = null;

    private int mObjectID;
    private int mEhrTypeID;
    /**
     * Reset to zero on a CONNECTED broadcast and by connect(true).
     */
    public int mReconnectedCount = 0;
    private static final int RECONNECT_TIMES = 3;

    /**
     * Number of delayed retries after a failed device lookup or upload before giving up.
     */
    private static final int REUPLOAD_TIMES = 3;

    /**
     * Sentinels until the first reading of each kind arrives; the upload broadcast sends -1 for
     * power if no battery packet has come yet.
     */
    private float mCurTemperature = -1.0f;
    private int mCurPower = -1;
    private String mCurMac = "00:00:00:00:00:00";

    /**
     * Set true on CONNECTED and false by close().
     */
    boolean mNeedReConnected = true;

    /**
     * Seconds between scheduled save-broadcast-upload runs; REUPLOAD_DELAY is in milliseconds, as
     * Handler.postDelayed takes it.
     */
    private static final long RECORD_UPLOAD_PERIOD = 60;
    private static final long REUPLOAD_DELAY = 3000;

    /**
     * Latest temperature record; volatile because GATT callbacks replace it while the scheduler
     * thread reads it.
     */
    private volatile BodyTemperatureRecord mCurBTRecord;

    /**
     * Created on the first temperature reading and dropped on disconnect or unbind, so readings
     * after a reconnect start a new schedule.
     */
    private ScheduledExecutorService mExecutor;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * Write target for command bytes, cached during service discovery or built locally by
     * sendData.
     */
    private BluetoothGattCharacteristic mSendDataCharacteristic;

    public String mTargetMac;
    public static final String SEND_CHARACTERSTIC = "00002a06-0000-1000-8000-00805f9b34fb";

    private SharedPreferences mSP;

    /**
     * Retry counter shared by the device lookup and the data upload; reset to zero on upload
     * success or after the last retry.
     */
    private int mRetryTime = 0;
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /**
     * Moved by broadcastConnectionState and by broadcastDeviceData, which forces CONNECTED
     * whenever data arrives.
     */
    private int mConnectionState = STATE_DISCONNECTED;

    /**
     * Created with the service, so delayed retries and the connect timeout run on the thread that
     * built it, not on the scheduler thread.
     */
    private Handler mHandler = new Handler();

    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: 绑定服务");

        // Preferences load here, before any GATT callback, since toWarn and WarnUtil.init read
        // mSP.
        mSP = getSharedPreferences(SP_WARNING, Context.MODE_PRIVATE);
        WarnUtil.init(mSP);

        // Both extras are optional: when absent the previous IDs stay, and a present extra that
        // holds no int reads as -1.
        if (intent.hasExtra(INTENT_EHR_TYPE_ID)) {
            mEhrTypeID = intent.getIntExtra(INTENT_EHR_TYPE_ID, -1);
        }
        if (intent.hasExtra(INTENT_OBJECT_ID)) {
            mObjectID = intent.getIntExtra(INTENT_OBJECT_ID, -1);
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // The GATT connection is closed before the executor is stopped. close() also disables the
        // adapter if the app turned it on, and turns reconnection off.
        close();

        // shutdown() lets a running upload finish but stops further runs; nulling the field lets
        // the next temperature reading build a new scheduler.
        if (mExecutor != null){
            if (!mExecutor.isShutdown()){
                mExecutor.shutdown();
                mExecutor = null;
            }
        }

        return super.onUnbind(intent);
    }

    /**
     * Hands in-process clients the service itself so they can call initialize, connect and close
     * directly.
     */
    public class LocalBinder extends Binder {
        public DeviceService getService() {
            return DeviceService.this;
        }
    }
    
    /**
     * Saves the current record only, with no broadcast or upload.
     */
    Runnable mSaveRecordTask = new Runnable() {
        @Override
        public void run() {
            saveCurData();
        }
    };

    /**
     * Scheduled task: saves the current record to the local database, broadcasts it with the last
     * power and address, then starts the upload.
     */
    Runnable mUploadRecordTask = new Runnable() {
        @Override
        public void run() {

            saveCurData();

            Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            // Temperature and time come from the record rather than mCurTemperature, so the
            // broadcast matches what was saved.
            intent.putExtra(TEMPERATURE_EXTRA_DATA, mCurBTRecord.temperature);
            intent.putExtra(POWER_EXTRA_DATA, mCurPower);
            intent.putExtra(MAC_EXTRA_DATA, mCurMac);
            intent.putExtra(TIME_EXTRA_DATA, mCurBTRecord.dateTime);
            Log.d("device_data", "温度: " + mCurTemperature + ", 电量: " + mCurPower);
            sendBroadcast(intent);

            uploadNewestData();
        }
    };

    /**
     * Drives the connection sequence: link up, service discovery, notification setup, then data
     * packets.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String intentAction;

            Log.d(TAG, "BluetoothGattCallback: 旧的状态: " + status + ", 新的状态" + newState);

            // A live link is reported only as CONNECTING; CONNECTED is broadcast after services
            // are discovered and characteristics can be used.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = ACTION_GATT_CONNECTING;
                broadcastConnectionState(intentAction);

                // The discovery result arrives in onServicesDiscovered.
                boolean discoveryStarted = mBluetoothGatt.discoverServices();

                WarnUtil.init(mSP);

                DeviceConnection.setIsConnected(true);

                Log.d(TAG, "发现:" + discoveryStarted + ", 状态 - 已连接");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                intentAction = ACTION_GATT_DISCONNECTED;
                broadcastConnectionState(intentAction);

                WarnUtil.init(mSP);

                DeviceConnection.setIsConnected(false);

                Log.d(TAG, "状态 - 未连接");
            } else {
                // Any intermediate state, neither connected nor disconnected, is answered by
                // dropping the link.
                gatt.disconnect();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // On failure the state stays CONNECTING; on the reuse path of connect the 20-second
            // timeout may later broadcast DISCONNECTED.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "onServicesDiscovered: 蓝牙服务发现成功");
                String intentAction = ACTION_GATT_CONNECTED;
                broadcastConnectionState(intentAction);
                // Enables notifications and caches the write characteristic from the discovered
                // services.
                displayGattServices(getSupportedGattServices());
            } else {
                Log.e(TAG, "onServicesDiscovered: 蓝牙服务发现异常 - " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            /*
                蓝牙可读特性
             */
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(TAG, "onCharacteristicRead: 蓝牙可读特性正常");
                broadcastDeviceData(characteristic);
            } else {
                Log.e(TAG, "onCharacteristicRead: 蓝牙可读特征异常 - " + status);
            }
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            /*
                蓝牙可写特性
             */
            Log.d(TAG,"onCharacteristicWrite: 蓝牙可写特性 - " + (status == BluetoothGatt.GATT_SUCCESS));
        }

        // Each notification from an enabled characteristic is parsed the same way as a read.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastDeviceData(characteristic);
            Log.d(TAG, "onCharacteristicChanged: 蓝牙特性修改");
        }
    };

    /**
     * True once connect(String) has stored an address; close() leaves it set.
     */
    public boolean isTargetMac(){
        return mTargetMac != null;
    }

    /**
     * Returns false only when initialize() found no adapter or the address is null; CONNECTING is
     * broadcast first even then.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean connect(final String address) {
        Log.d(TAG, "connect: " + "连接地址 - " + address);
        broadcastConnectionState(ACTION_GATT_CONNECTING);
        if (mBluetoothAdapter == null || address == null) {
            Log.e(TAG, "连接失败");
            return false;
        }

        // Same address with an existing GATT: reuse it, and after 20 seconds broadcast
        // DISCONNECTED unless a CONNECTED broadcast or a data packet has set the state meanwhile.
        if (mTargetMac != null && address.equals(mTargetMac) && mBluetoothGatt != null) {
            Log.d(TAG, "正在连接");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mConnectionState != STATE_CONNECTED) {
                        String intentAction = ACTION_GATT_DISCONNECTED;
                        broadcastConnectionState(intentAction);
                    }
                }
            }, 20000L);
            return mBluetoothGatt.connect();

        } else {
            // New address: the old GATT is closed before a new one opens, and autoConnect false
            // asks for a direct connection attempt.
            final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            Log.d(TAG, "设备名称: " + device.getName());
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }
            mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
            mTargetMac = address;
            mCurMac = address;
            return true;
        }
    }

    /**
     * Reconnects to the stored address; needs an earlier connect(String) that created the GATT,
     * otherwise it only logs.
     */
    public void connect(boolean isReconnected) {

        Log.d(TAG, "connect: " + "连接已有地址 - " + mTargetMac);
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.e(TAG, "蓝牙适配器或蓝牙通用属性协议未初始化");
            return;
        }
        if (isReconnected){
            mReconnectedCount = 0;
        }
        if (mTargetMac != null) {
            connect(mTargetMac);
        }
    }

    /**
     * Must run before connect, which fails while mBluetoothAdapter is null. The manager is cached,
     * but the adapter is read again on every call.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public boolean initialize() {
        boolean isSuccess = true;
        Log.d(TAG, "初始化蓝牙服务");
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "蓝牙管理器初始化失败");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "蓝牙视频器初始化失败");
            isSuccess = false;
        }

        return isSuccess;
    }

    private void broadcastConnectionState(final String action) {
        Log.d(TAG, "broadcastConnectionState: 活动 - " + action);
        // Each action updates state first and is then broadcast as a bare Intent.
        switch (action) {
            case  ACTION_GATT_CONNECTING:
                mConnectionState = STATE_CONNECTING;
                break;
            case ACTION_GATT_CONNECTED:
                mConnectionState = STATE_CONNECTED;
                // 已经连接通知DeviceConnection
                DeviceConnection.setIsConnected(true);
                mReconnectedCount = 0;
                mNeedReConnected = true;
                break;
            // Losing the link stops the scheduled uploads; the next temperature reading starts a
            // new scheduler.
            case ACTION_GATT_DISCONNECTED:
                mConnectionState = STATE_DISCONNECTED;
                DeviceConnection.setIsConnected(false);
                if (mExecutor != null){
                    mExecutor.shutdown();
                    mExecutor = null;
                }
                break;
            default:
                break;
        }
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void broadcastDeviceData(final BluetoothGattCharacteristic characteristic) {
        // Any packet counts as proof of a connection.
        mConnectionState = STATE_CONNECTED;
        final byte[] data = characteristic.getValue();

        if (data == null || data.length == 0){
            Log.e(TAG, "broadcastDeviceData: 设备数据为空");
            return;
        }

        // 起草十六进制数据
        final StringBuilder stringBuilder = new StringBuilder(data.length);
        for(byte byteChar : data) {
            stringBuilder.append(String.format("%02X", byteChar));
        }

        String sendData = stringBuilder.toString();

        Log.d(TAG, "发送数据:" + sendData);

        if (sendData.length() != 12){
            Log.e(TAG, "broadcastDeviceData: 发送数据异常");
            return;
        }

        // Only the last three bytes, six hex characters, are used; a leading '4' selects the
        // battery branch, anything else the temperature branch.
        sendData = sendData.substring(6);
        Log.d(TAG, "有效数据: " + sendData);

        final char[] chars = sendData.toCharArray();
        if (!sendData.startsWith("4")){
            Log.d(TAG, "收到温度数据");
            // Three digits weighted 256, 16 and 1, then divided by 10: if the digit values are 1,
            // 6 and 13, the result is (256 + 96 + 13) / 10 = 36.5.
            mCurTemperature = (DataUtils.toOci(chars[1])* 16 * 16
                            + DataUtils.toOci(chars[2])* 16
                            + DataUtils.toOci(chars[3]))
                            / 10.0f;

            // Zero or negative readings are dropped before a record is made, and no command byte
            // is written back.
            if (mCurTemperature <= 0.0f) {
                return;
            }

            // Timestamp is the phone's clock at receipt; manual 0 marks a device reading.
            BodyTemperatureRecord record =
                    new BodyTemperatureRecord(mObjectID, System.currentTimeMillis());
            record.temperature = mCurTemperature;
            record.manual = 0;
            mCurBTRecord = record;

            Log.d(TAG, "当前温度:" + mCurTemperature);

            // The first temperature starts the schedule: first run 10 seconds later, then every 60
            // seconds.
            if (mExecutor == null) {
                mExecutor = Executors.newSingleThreadScheduledExecutor();
                mExecutor.scheduleAtFixedRate(mUploadRecordTask, 10, RECORD_UPLOAD_PERIOD, TimeUnit.SECONDS);
            }

            // 连接警告处理
            toWarn();
        } else if (sendData.startsWith("4")){
            // Same weighting on digits 3 to 5, then truncated and clamped to 1..100: digit values
            // 1, 15 and 4 give 500 / 10 = 50.
            mCurPower = (int) ((DataUtils.toOci(chars[3])* 16 * 16
                            + DataUtils.toOci(chars[4])* 16
                            + DataUtils.toOci(chars[5]))
                            / 10.0f);
            if (mCurPower > 100){
                mCurPower = 100;
            }else if (mCurPower < 1){
                mCurPower = 1;
            }
            Log.d(TAG, "当前电量:" + mCurPower);
        } else {
            Log.e(TAG, "无用数据, 非[3|4]开头");
        }

        // After each accepted packet the value 3 is written to the send characteristic.
        byte[] command = {3};
        sendData(command);
    }

    private void toWarn(){
        // Stored step count scaled to a time value: the default 3 gives 3 * 5 + 10 = 25. The
        // threshold defaults to 38.0.
        float alterTime = mSP.getInt(ALERT_TIME, 3) * 5 + 10;
        float curWarnTemperature = mSP.getFloat(ALERT_POINT, 38.0f);

        // WarnUtil decides; 1 and 2 map to the two warning broadcasts, and any other value sends
        // nothing.
        switch (WarnUtil.toWarn(mCurTemperature, curWarnTemperature, alterTime, mSP)){
            case 1 :
                broadcastConnectionState(WARN_GOTO_WARN);
                break;
            case 2 :
                broadcastConnectionState(WARN_SHOW_LOST);
                break;
            default:
                break;
        }

    }
    
    /**
     * Needs mCurBTRecord set, which happens only after a positive temperature. Values outside 34
     * to 40 are logged but still saved through the update-or-add call.
     */
    public void saveCurData() {
        if (mCurBTRecord.temperature < 34.0f
                || mCurBTRecord.temperature > 40.0f) {
            Log.d(TAG, "saveCurData: 温度异常小于34度或大于40度");
        }
        EHRDataManager ehrDataManager = EHRDataManager.getInstance(getApplicationContext());
        ehrDataManager.getDatabaseHelper().updateOrAddRecord(mCurBTRecord);
    }

    /**
     * Two steps: without a device record it first queries or registers one, then calls itself to
     * upload. With REUPLOAD_TIMES 3, three failures schedule retries 3 seconds apart, and a fourth
     * resets the counter with no retry.
     */
    public void uploadNewestData() {
        final WebOperationScheduler scheduler = new WebOperationScheduler(getApplicationContext());
        if (mMatDevice == null) {
            final DeviceManager dm = new DeviceManager(getApplicationContext());
            EHRConstants.EHRTypeInfo typeInfo = EHRConstants.getEHRTypeInfo(mEhrTypeID);
            MatDevice newDevice = new MatDevice();
            // Name and type both come from the tool name of the EHR type read in onBind.
            newDevice.deviceName = typeInfo.ehrToolName;
            newDevice.deviceType = MatDevice.getDeviceTypeByDimension(typeInfo.ehrToolName);
            newDevice.objectID = mObjectID;

            dm.queryOrAddDevice(newDevice, new WebOperation.WebOperationCallback() {
                @Override
                public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                    // Taking the device from the manager and then recursing sends the pending
                    // record in the same run.
                    mMatDevice = dm.mMatDevice;

                    uploadNewestData();
                }

                @Override
                public void operationExecutedFailed(WebOperation operation, Exception exception) {
                    if (mRetryTime < REUPLOAD_TIMES){
                        mRetryTime++;

                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                uploadNewestData();
                            }
                        }, REUPLOAD_DELAY);
                    } else {
                        mRetryTime = 0;
                    }
                }
            });
        } else {
            // Sends the current record as a data stream under the device's ID and key.
            MatUploadDataPointOperation operation = new MatUploadDataPointOperation(mMatDevice.sdDeviceID, mMatDevice.sdDeviceKey, mCurBTRecord.toDataStream(), new WebOperation.WebOperationCallback() {
                @Override
                public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                    mRetryTime = 0;
                    mCurBTRecord.uploaded = 1;
                }

                @Override
                public void operationExecutedFailed(WebOperation operation, Exception exception) {
                    if (mRetryTime < REUPLOAD_TIMES) {
                        mRetryTime++;
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                uploadNewestData();
                            }
                        }, REUPLOAD_DELAY);
                    } else{
                        mRetryTime = 0;
                    }
                }
            });

            operation.sendOperation(scheduler);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) return null;

        return mBluetoothGatt.getServices();
    }

    /**
     * Matches services and characteristics by the first eight hex digits of their UUID strings.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) {
            Log.d(TAG, "Gatt Services 为空");

        } else {
            for (BluetoothGattService gattService : gattServices) {
                String serviceUUID = gattService.getUuid().toString();
                // Matching characteristics under this service get notifications, which feed
                // onCharacteristicChanged.
                if (serviceUUID.startsWith("0000180f")) {
                    List<BluetoothGattCharacteristic> gattCharacteristics =
                            gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic :
                            gattCharacteristics) {
                        String characteristicUUID = gattCharacteristic.getUuid().toString();
                        if (characteristicUUID.startsWith("00002a19")) {
                            Log.d(TAG, "通知设备");
                            setCharacteristicNotification(gattCharacteristic, true);
                        }
                    }
                } else if (serviceUUID.startsWith("00001802")) {
                    List<BluetoothGattCharacteristic> gattCharacteristics =
                            gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic :
                            gattCharacteristics) {
                        String characteristicUUID = gattCharacteristic.getUuid().toString();
                        // The matching characteristic is kept as the target for sendData.
                        if (characteristicUUID.startsWith("00002a06")) {
                            Log.d(TAG, "存储温度特征");
                            mSendDataCharacteristic = gattCharacteristic;
                        }
                    }
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void sendData(final byte[] sendData) {
        // Without a characteristic cached by discovery, a local one with the same UUID is built to
        // hold the value.
        if (mSendDataCharacteristic == null) {
            mSendDataCharacteristic =
                    new BluetoothGattCharacteristic(UUID.fromString(SEND_CHARACTERSTIC),
                            BluetoothGattCharacteristic.PROPERTY_WRITE,
                            BluetoothGattCharacteristic.PERMISSION_WRITE);
        }

        Log.d(TAG, "sendData: 设置发生数据: " + new String(sendData));
        mSendDataCharacteristic.setValue(sendData);

        setCharacteristicNotification(mSendDataCharacteristic, true);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
        }
        if (mBluetoothAdapter != null && DeviceConnection.mIsEnabledByApp) {
            mBluetoothAdapter.disable();
            DeviceConnection.mIsEnabledByApp = false;
        }
        mNeedReConnected = false;
        DeviceConnection.setIsConnected(false);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter != null && mBluetoothGatt != null) {
            mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
            if (characteristic.getUuid().toString().startsWith("00002a06")) {
                mBluetoothGatt.writeCharacteristic(characteristic);
                return;
            }
        }
    }

}

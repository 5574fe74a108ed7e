/*
 * Carries one hardware device record bound to JSON keys through @JSONDict, including its list of
 * DataStream dimensions, on top of MatOperation.MatResonseJsonObject. The KEY_ constants repeat
 * the same key strings for code that reads or builds maps by name. A private static table ties
 * five dimension keys to device types, so the two static lookups can translate in either
 * direction. The table is filled once in the static initializer, and the shown methods only read
 * it.
 */
package me.garsavio.model.data.mat;

import java.util.ArrayList;
import java.util.HashMap;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.model.network.weboperations.MatOperation;

/**
 * 硬件设备数据类型
 * 
 */
public class MatDevice extends MatOperation.MatResonseJsonObject {

	/**
	 * Lists two JSON keys, "deviceType" and "type", where every other field lists only one.
	 */
	@JSONDict(key = { "deviceType", "type" })
	public int deviceType;

	// 设备编号
	@JSONDict(key = "deviceID")
	public int deviceID;

	// 主机ID
	@JSONDict(key = "sdDeviceID")
	public String sdDeviceID;
	// 主机钥匙
	@JSONDict(key = "sdDeviceKey")
	public String sdDeviceKey;

	// 硬件编号
	@JSONDict(key = "deviceSN")
	public String deviceSN;

	@JSONDict(key = "deviceIMEI")
	public String deviceIMEI;

	@JSONDict(key = "devicePhoneNo")
	public String devicePhoneNo;

	// 存储对象(用户)的ID
	@JSONDict(key = "objectID")
	public int objectID;

	@JSONDict(key = "deviceName")
	public String deviceName;

	@JSONDict(key = "desc")
	public String desc;

	@JSONDict(key = "createTime")
	public long createTime;

	@JSONDict(key = "datastreams")
	public ArrayList<DataStream> datastreams;

	public static final String KEY_DEVICE_TYPE = "deviceType";
	public static final String KEY_SD_DEVICEID = "sdDeviceID";
	public static final String KEY_SD_DEVICE_KEY = "sdDeviceKey";
	public static final String KEY_OBJECTID = "objectID";
	public static final String KEY_DEVICEID = "deviceID";
	public static final String KEY_DEVICE_SN = "deviceSN";
	public static final String KEY_DEVICE_IMEI = "deviceIMEI";
	public static final String KEY_DEVICE_PHONENO = "devicePhoneNo";
	public static final String KEY_DEVICE_NAME = "deviceName";
	public static final String KEY_DESC = "desc";
	public static final String KEY_CREATE_TIME = "createTime";
	public static final String KEY_DATA_STREAMS = "datastreams";

	public static class DeviceType {

		/**
		 * 人脸识别，健康仪，面检等。面检得到的数值是维度间接得到的。
		 */
		public static final int CHEEK = 1;

		/**
		 * 十八管家
		 */
		public static final int BABY = 2;

		/**
		 * 智能联防
		 */
		public static final int OLD_GUARD = 3;

		/**
		 * 体温
		 */
		public static final int BODY_TEMPERATURE = 4;

		/**
		 * 血压
		 */
		public static final int BLOOD_PRESSURE = 5;

		/**
		 * 血糖
		 */
		public static final int GLUCOSE = 6;

		/**
		 * 心率
		 */
		public static final int HEART_RATE = 7;

		/**
		 * 胎心监护
		 */
		public static final int FETAL_HEART = 8;

	}

	//  维度和type值的映射
	//  体温4 血压5 血糖6 心率7 胎心监护8
	private static HashMap<String, Integer> dimensions = new HashMap<String, Integer>(5);

	static {
		// Only types 4 to 8 get a key; CHEEK, BABY and OLD_GUARD have none, so
		// getDimensionByDeviceType returns null for them.
		dimensions.put("wendu", DeviceType.BODY_TEMPERATURE);
		dimensions.put("xueya", DeviceType.BLOOD_PRESSURE);
		dimensions.put("xuetang", DeviceType.GLUCOSE);
		dimensions.put("xinglv", DeviceType.HEART_RATE);
		dimensions.put("taixing", DeviceType.FETAL_HEART);
	}

	/**
	 * The Integer from the map is unboxed on return, so a dimension that is not one of the five
	 * keys, or null, makes get return null and the method throw NullPointerException.
	 */
	public static int getDeviceTypeByDimension(String dimension) {
		return dimensions.get(dimension);
	}

	public static String getDimensionByDeviceType(int devicetype) {
		for (String key : dimensions.keySet()) {
			// Comparing an Integer with an int unboxes it, so values are compared; each type
			// appears once, so the linear scan finds at most one match.
			if (dimensions.get(key) == devicetype) {
				return key;
			}
		}
		return null;
	}
}

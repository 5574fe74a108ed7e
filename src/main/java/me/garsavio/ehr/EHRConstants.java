/*
 * Holds the fixed table of health-record types, each tying an integer type ID to its record class,
 * display name, tool name and theme colour. A parallel array gives the data-stream ID for each
 * type. Lookups go by position (type ID) or by tool name and return null when nothing matches.
 */
package me.garsavio.ehr;

import android.graphics.Color;

import me.garsavio.ehr.Database.EHRDatabaseRecord;
import me.garsavio.ehr.EHRTool.BloodPressure.BloodPressureRecord;
import me.garsavio.ehr.EHRTool.BodyTemperature.BodyTemperatureRecord;
import me.garsavio.ehr.EHRTool.FetalHeart.FetalHeartRecord;
import me.garsavio.ehr.EHRTool.Glucose.GlucoseRecord;
import me.garsavio.ehr.EHRTool.HeartRate.HeartRateRecord;

public class EHRConstants {
	public static final int TYPE_TEMPRATURE = 0;
	public static final int TYPE_PRESSURE = 1;
	public static final int TYPE_GLUCOSE = 2;
	public static final int TYPE_HEART_RATE = 3;
	public static final int TYPE_FETAL_HEART = 4;
	public static final int TYPE_BASIC_PROFILE = 100;
	public static final int TYPE_SURVEY = 101;
	
	/**
	 * Each entry sits at the index equal to its typeID (0..4), so getEHRTypeInfo can index the
	 * array directly. TYPE_BASIC_PROFILE (100) and TYPE_SURVEY (101) have no entry here.
	 */
	private static final EHRTypeInfo[] sEHRTypeInfos = new EHRTypeInfo[]{
		new EHRTypeInfo(TYPE_TEMPRATURE, BodyTemperatureRecord.class, "体温", "wendu", Color.rgb(246, 94, 115)),
		new EHRTypeInfo(TYPE_PRESSURE, BloodPressureRecord.class, "血压", "xueya", Color.rgb(15, 154, 233)),
		new EHRTypeInfo(TYPE_GLUCOSE, GlucoseRecord.class, "血糖", "xuetang", Color.rgb(146, 126, 229)),
		new EHRTypeInfo(TYPE_HEART_RATE, HeartRateRecord.class, "心率", "xinglv", Color.rgb(249, 105, 145)),
		new EHRTypeInfo(TYPE_FETAL_HEART, FetalHeartRecord.class, "胎心", "taixing", Color.rgb(42, 195, 238)),
	};

	/**
	 * Same order as sEHRTypeInfos, so index n gives the stream ID of type n; each ID here equals
	 * that type's tool name.
	 */
	private static final String[] sDataStreamIDs = new String[]{
		"wendu",
		"xueya",
		"xuetang",
		"xinglv",
		"taixing"
	};

	public static EHRTypeInfo getEHRTypeInfo(int ehrTypeID){
		// The bound is taken from sDataStreamIDs, which has the same five entries as
		// sEHRTypeInfos; for example, ID 100 falls outside it and yields null.
		if(ehrTypeID >= 0 && ehrTypeID < sDataStreamIDs.length){
			return sEHRTypeInfos[ehrTypeID];
		}
		
		return null;
	}
	
	public static EHRTypeInfo getEHRTypeInfoByToolName(String ehrName){
		for(EHRTypeInfo info : sEHRTypeInfos){
			// equals is called on the stored name, so a null ehrName matches nothing and yields
			// null instead of throwing.
			if(info.ehrToolName.equals(ehrName)){
				return info;
			}
		}
		return null;
	}
	
	public static EHRTypeInfo[] getEHRTypeInfos(){
		// Returns the static array itself, so writing into the returned array changes the table
		// for every caller.
		return sEHRTypeInfos;
	}
	
	public static String getDataStreamIDByEhrType(int ehrType){
		if(ehrType >= 0 && ehrType < sDataStreamIDs.length){
			return sDataStreamIDs[ehrType];
		}
		
		return null;
	}
	
	public static class EHRTypeInfo{
		public int typeID;
		public Class<? extends EHRDatabaseRecord> clazz;
		public String typeName;
		public String ehrToolName;
		public int themeColor;
		
		public EHRTypeInfo(int typeID, Class<? extends EHRDatabaseRecord> clazz, String typeName, String ehrName, int themeColor){
			this.typeID = typeID;
			this.clazz = clazz;
			this.typeName =typeName;
			ehrToolName = ehrName;
			this.themeColor = themeColor;
		}
	}
}

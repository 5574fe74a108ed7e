/*
 * Base for EHR measurement records: adds member id, time in milliseconds and a manual flag as
 * database columns on top of _id and uploaded. A record converts to the EHRRecord JSON form and to
 * a DataStream with one point, and parseEHRDatabaseRecord fills a record back from a DataStream
 * item. Subclasses supply the value, its text and unit, the EHR type id, the JSON value and the
 * JSON parsing.
 */
package me.garsavio.ehr.Database;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.ehr.EHRConstants;
import me.garsavio.ehr.EHRRecord.EHRRecord;
import me.garsavio.model.data.mat.DataStream;

import org.json.JSONObject;

/**
 * EHRDatabaseRecord
 *  
 * abstract class for data of EHR record
 * 
 */

public abstract class EHRDatabaseRecord extends DatabasePersistableData {
	
	public static final String KEY_MEMBER = "member";
	@JSONDict(key=KEY_MEMBER)
	public int mMemberID = 0;
	
	public static final String KEY_TIME = "time";
	@JSONDict(key=KEY_TIME)
	public long dateTime=0;
	
	public static final String KEY_MANUAL = "manual";
	@JSONDict(key=KEY_MANUAL)
	public int manual=1;
	
	/**
	 * the init date time would be the current time with millisecond=0
	 */
	public EHRDatabaseRecord() {
		setMemberID(0);
		// Clearing the milliseconds keeps the stored time at whole seconds, matching the
		// second-precision text formats below: 10:15:30.742 becomes 10:15:30.000.
		Calendar c= Calendar.getInstance();
		c.set(Calendar.MILLISECOND, 0);
		dateTime=c.getTimeInMillis();
	}

	public EHRDatabaseRecord(int memberID, long dateTime) {
		setMemberID(memberID);
		this.dateTime=dateTime;
	}

	/**
	 * Subclasses override this to fill more EHRRecord fields; the base sets only value1.
	 */
	public void setValuesOfJsonEHRRecord(EHRRecord ehrJsonRecord) {
		ehrJsonRecord.value1 = getValueText();
	}
	
	public EHRRecord toEHRJsonRecord() {
		EHRRecord ehrJsonRecord = new EHRRecord();
		setValuesOfJsonEHRRecord(ehrJsonRecord);
		// SimpleDateFormat formats in the device's default time zone.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ehrJsonRecord.time=sdf.format(new Date(dateTime));
		return ehrJsonRecord;
	}
	
	public int getMemberID() {
		return mMemberID;
	}
	
	public void setMemberID(int memberID) {
		this.mMemberID = memberID;
	}
	
	public long getDateTimeMills(){
		return dateTime;
	}

	public Date getDateTime(){
		return new Date(dateTime);
	}
	
	@Override
	public String toString() {
		 SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd HH:mm:ss");
	     return String.format("%s Member=%d", sdf.format(getDateTimeMills()), mMemberID);
	}
	
	public abstract float getValue();
	
	public abstract String getValueText();
	
	protected abstract void fromEHRJsonRecordImpl(JSONObject recordJson);
	
	public abstract String getUnitText();
	
	public abstract int getEHRTypeID();
	
	public abstract String getValueJson();
	
	public DataStream toDataStream(){
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(dateTime);
		 sdf=new SimpleDateFormat("HH:mm:ss");
		String time = sdf.format(dateTime);
		DataStream.DataItem dataItem=new DataStream.DataItem();
		// Produces the pattern yyyy-MM-dd'T'HH:mm:ss, with no milliseconds.
		dataItem.at=date+"T"+time;
		dataItem.value=getValueJson();
		
		DataStream dataStream=new DataStream();
		dataStream.id=EHRConstants.getDataStreamIDByEhrType(getEHRTypeID());
		dataStream.datapoints=new ArrayList<DataStream.DataItem>(1);
		dataStream.datapoints.add(dataItem);
		
		return dataStream;
	}
	
	public static final String EHR_DB_RECORD = "ehr_db_record";

	public static void parseEHRDatabaseRecord(DataStream.DataItem dataItem, EHRDatabaseRecord dbRecord){
		try {
			// Expects a space between date and time and milliseconds at the end. On any failure
			// the error is printed, and fields set before it, such as dateTime, keep their new
			// values.
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			final Date dateTime = sdf.parse(dataItem.at);
			dbRecord.dateTime = dateTime.getTime();
			// the value is wrapped in one extra character on each side
			final String substring = dataItem.value.substring(1, dataItem.value.length()-1);
			dbRecord.fromEHRJsonRecordImpl(new JSONObject(substring));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}

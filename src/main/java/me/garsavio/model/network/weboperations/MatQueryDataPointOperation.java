/*
 * Builds a request for one device's data points in one of four shapes: paged, time window with
 * paging, time window alone, or latest only. Each constructor turns its parameters into
 * mRequestData straight away through format2MatJsonString, and getRequestData only returns that
 * string. The request is therefore fixed once the object is built. Responses are logged and then
 * handed to the shared MatOperation parsing, which fills the DataPoints object supplied by
 * prepareResultObject.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.mat.DataStream;

public class MatQueryDataPointOperation extends MatOperation {

	private final String MSG_TYPE = "MSG_QUERY_DATAPOINT_NO_LIMIT_REQ";
	
	/**
	 * These public fields mirror the request parameters, but only the constructors read them into
	 * mRequestData, so assigning them later does not change what is sent.
	 */
	public int deviceID;
	/**
	 * Every constructor sends this value as isLastSingle; it stays 1 except in the boolean
	 * constructor.
	 */
	public int isLastSingle = 1;
	public int pageNum = 1;
	public int rowsPerPage = 30;
	public String duration;
	public String startTime;
	
	/**
	 * Response body holding the returned datastreams together with the totalNum count.
	 */
	public static class DataPoints extends MatResonseJsonObject {
		@JSONDict(key = "datastreams")
		public ArrayList<DataStream> datastreams;

		@JSONDict(key = "totalNum")
		public int totalNum;
	}
	
	public MatQueryDataPointOperation(Context context, int deviceID,
			int pageNum, int rowsPerPage,
			WebOperationCallback callback) {
		super(callback);
		this.context = context;
		this.deviceID = deviceID;
		this.pageNum = pageNum;
		this.rowsPerPage = rowsPerPage;
		
		mRequestData = format2MatJsonString(MSG_TYPE, new Object[] { "deviceID", deviceID, "isLastSingle",
				isLastSingle, "rowsPerPage", rowsPerPage, "pageNum", pageNum });
	}

	/**
	 * startTime is sent as the raw millisecond count, while duration is in seconds. A one-hour
	 * window gives 3,600,000 / 1000 + 7200 = 10800. pageNum is always sent as 1 here, and the
	 * pageNum field keeps its default.
	 */
	public MatQueryDataPointOperation(Context context, int deviceID,
			long startMillis, long EndMillis, int rowsPerPage,
			WebOperationCallback callback) {
		super(callback);
		this.context = context;
		this.deviceID = deviceID;
		
		startTime = Long.toString(startMillis);
		// duration in seconds, padded by two hours
		duration = Long.toString((EndMillis - startMillis) / 1000 + 7200);
		
		mRequestData = format2MatJsonString(MSG_TYPE, new Object[] { "deviceID", deviceID, "isLastSingle",
				isLastSingle, "sort", -1, "startTime", startTime, "duration", duration, "rowsPerPage", rowsPerPage, "pageNum", 1});
	}
	
	/**
	 * Integer division drops partial seconds before the +1, so a 90,500 ms window gives 90 + 1 =
	 * 91. This request carries no paging keys.
	 */
	public MatQueryDataPointOperation(Context context, int deviceID,
			long startMillis, long EndMillis, WebOperationCallback callback) {
		super(callback);
		this.context = context;
		this.deviceID = deviceID;
		
		startTime = Long.toString(startMillis);
		// duration in seconds, rounded up by one
		duration = Long.toString((EndMillis - startMillis) / 1000 + 1);
		
		mRequestData = format2MatJsonString(MSG_TYPE, new Object[] { "deviceID", deviceID, "isLastSingle",
				isLastSingle, "sort", -1, "startTime", startTime, "duration", duration});
	}
	
	/**
	 * A true flag stores and sends isLastSingle as 0, and false sends 1; the request carries only
	 * deviceID and this flag.
	 */
	public MatQueryDataPointOperation(Context context, int deviceID,
			boolean isLastSigle, WebOperationCallback callback) {
		super(callback);
		this.context = context;
		this.deviceID = deviceID;
		this.isLastSingle = isLastSigle ? 0 : 1;
		
		mRequestData = format2MatJsonString(MSG_TYPE, new Object[] { "deviceID", deviceID, "isLastSingle",
				this.isLastSingle });
	}
	
	@Override
	protected String getRequestData() {
		return mRequestData;
	}
	
	@Override
	protected JSONableObject prepareResultObject() {
		return new DataPoints();
	}
	
	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String responseData) {
		// Logs the whole response body at error level, then leaves parsing to MatOperation.
		Log.e("tag", "MatQueryDataPointOperation result=" + responseData);
		return super.parseResponseString(context, responseData);
	}
	
}

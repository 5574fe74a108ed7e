/*
 * Queries devices by device type, optionally narrowed by object and device ID strings. The request
 * is built from the fields each time getRequestData runs, so changes to them before sending are
 * picked up. Replies are parsed into QueryDeviceResult's devices list.
 */
package me.garsavio.model.network.weboperations;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.mat.MatDevice;

public class MatQueryDeviceOperation extends MatOperation {

	public static class QueryDeviceResult extends MatResonseJsonObject {
		@JSONDict(key = "devices")
		public ArrayList<MatDevice> devices;
	}
	
	public int mDeviceType;
	public String mObjectID;
	public String mDevicesID;
	
	public MatQueryDeviceOperation(int deviceType, String objectIDs, String deviceIDs,
			WebOperationCallback callback) {
		super(callback);
		mDeviceType = deviceType;
		mObjectID = objectIDs;
		mDevicesID = deviceIDs;
	}
	
	/**
	 * The shorter constructors pass empty strings rather than null, so objectID and devicesID are
	 * always present in the request.
	 */
	public MatQueryDeviceOperation(int deviceType, WebOperationCallback callback) {
		this(deviceType, "", "", callback);
	}
	
	public MatQueryDeviceOperation(int deviceType, String objectIDs, WebOperationCallback callback) {
		this(deviceType, objectIDs, "", callback);
	}
	
	@Override
	protected String getRequestData() {
		// Every key is always sent; an empty ID string goes out as an empty value rather than
		// being left out.
		return format2MatJsonString("MSG_QUERY_DEVICE_REQ", new Object[] {
	    		"deviceType", mDeviceType, "objectID", mObjectID, "devicesID", mDevicesID});
	}
	
	@Override
	protected JSONableObject prepareResultObject(){
		return new QueryDeviceResult();
	}
	
}

/*
 * Sends a device's ID, name, IMEI and phone number as MSG_UPDATE_DEVICE_REQ.
 */
package me.garsavio.model.network.weboperations;

import me.garsavio.model.data.mat.MatDevice;

public class MatUpdateDeviceOperation extends MatOperation {

	private MatDevice mDevice;
	
	public MatUpdateDeviceOperation(int deviceID, String deviceName, 
			String deviceIMEI, String devicePhoneNo, WebOperationCallback callback) {
		super(callback);
		mDevice = new MatDevice();
		mDevice.deviceID = deviceID;
		mDevice.deviceName = deviceName;
		mDevice.deviceIMEI = deviceIMEI;
		mDevice.devicePhoneNo = devicePhoneNo;
	}
	
	/**
	 * Keeps the caller's MatDevice reference, so changes made to it before the request is built
	 * are sent. A null device fails in getRequestData.
	 */
	public MatUpdateDeviceOperation(MatDevice device, WebOperationCallback callback) {
		super(callback);
		mDevice = device;
	}
	
	@Override
	protected String getRequestData() {
		// Fields are read from mDevice at send time and always sent, even when null.
		return format2MatJsonString("MSG_UPDATE_DEVICE_REQ", 
			    new Object[] { "deviceID", mDevice.deviceID, "deviceName", mDevice.deviceName, "deviceIMEI", mDevice.deviceIMEI, "devicePhoneNo", mDevice.devicePhoneNo });
	}

}

/*
 * Registers a device with the MAT service by sending an MSG_ADD_DEVICE_REQ message built from a
 * MatDevice. One constructor builds the MatDevice from separate values, and the other takes an
 * existing one. getRequestData reads it when the request is made, and MatOperation parses the
 * reply into the fresh MatDevice from prepareResultObject.
 */
package me.garsavio.model.network.weboperations;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.mat.MatDevice;

public class MatAddDeviceOperation extends MatOperation {

    private MatDevice mDevice;

    public MatAddDeviceOperation(String deviceName, int objectID, int deviceType,
                                 String deviceIMEI, String deviceSN, String devicePhoneNo,
                                 WebOperationCallback callback) {
        super(callback);
        mDevice = new MatDevice();
        mDevice.deviceName = deviceName;
        mDevice.objectID = objectID;
        mDevice.deviceType = deviceType;
        mDevice.deviceIMEI = deviceIMEI;
        mDevice.deviceSN = deviceSN;
        mDevice.devicePhoneNo = devicePhoneNo;
    }

    /**
     * The device is kept by reference, so changes made to it before the request data is built are
     * the ones sent.
     */
    public MatAddDeviceOperation(MatDevice device, WebOperationCallback callback) {
        super(callback);
        mDevice = device;
    }

    @Override
    protected String getRequestData() {
        String requestData = format2MatJsonString("MSG_ADD_DEVICE_REQ", new Object[]{
                "deviceName", mDevice.deviceName,
                "objectID", mDevice.objectID,
                "deviceType", mDevice.deviceType,
                "deviceIMEI", mDevice.deviceIMEI,
                "deviceSN", mDevice.deviceSN,
                "devicePhoneNo", mDevice.devicePhoneNo});
        return requestData;
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new MatDevice();
    }
}

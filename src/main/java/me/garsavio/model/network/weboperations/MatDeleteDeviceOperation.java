/*
 * Asks the MAT service to delete the device with the given id, sending an MSG_DELETE_DEVICE_REQ
 * message whose only field is deviceID.
 */
package me.garsavio.model.network.weboperations;

public class MatDeleteDeviceOperation extends MatOperation {

    public int deviceID;

    public MatDeleteDeviceOperation(int deviceID, WebOperationCallback callback) {
        super(callback);
        this.deviceID = deviceID;
    }

    @Override
    protected String getRequestData() {
        String requestData = format2MatJsonString("MSG_DELETE_DEVICE_REQ", new Object[]{"deviceID", this.deviceID});
        return requestData;
    }
}

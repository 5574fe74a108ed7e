/*
 * Keeps a server-side device record in step with a local MatDevice by sending query, add and
 * delete operations through one WebOperationScheduler. Every step runs asynchronously.
 * queryOrAddDevice falls through to addDevice when no match is found, and queryAndDeleteDevice
 * chains into deleteDevice with the server's deviceID. Callers always receive a null operation and
 * a null result in their callback, so the matched or created record has to be read from
 * mMatDevice. Query, add and query-then-delete clear that shared field before sending, so a later
 * call wipes an earlier result.
 */
package me.garsavio.ehr.EHRDevices;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import me.garsavio.model.data.mat.MatDevice;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.MatAddDeviceOperation;
import me.garsavio.model.network.weboperations.MatDeleteDeviceOperation;
import me.garsavio.model.network.weboperations.MatOperation;
import me.garsavio.model.network.weboperations.MatQueryDeviceOperation;

public class DeviceManager {
    private WebOperationScheduler scheduler;
    /**
     * Holds the server's copy from the last successful query or add. A successful delete resets it
     * to null, and every entry point except deleteDevice resets it to null before sending.
     */
    public MatDevice mMatDevice;

    public DeviceManager(Context context) {
        // One scheduler per manager. Both the blocking and the plain send paths below go through
        // it.
        scheduler = new WebOperationScheduler(context);
    }

    public void queryOrAddDevice(MatDevice device, WebOperation.WebOperationCallback callback) {
        // Non-blocking shorthand, so no activity is needed and null is passed.
        queryOrAddDevice(device, false, null, callback);
    }

    public void queryOrAddDevice(final MatDevice device, final boolean isBlock, final FragmentActivity activity, final WebOperation.WebOperationCallback callback) {
        // Cleared first so that a caller reading mMatDevice after a failure does not see a record
        // left by an earlier call.
        mMatDevice = null;
        // The query is keyed by deviceType and by objectID converted to a string. The results are
        // still filtered below on both fields, since the result is a list.
        MatQueryDeviceOperation operation = new MatQueryDeviceOperation(device.deviceType, Integer.toString(device.objectID), new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                MatQueryDeviceOperation.QueryDeviceResult ret = (MatQueryDeviceOperation.QueryDeviceResult) result.getData();
                boolean found = false;
                if (ret.devices != null && ret.devices.size() > 0) {
                    for (MatDevice dr : ret.devices) {
                        // Only an entry equal on both fields counts, and the first one wins. For
                        // example, with a type T and objectID 42, an entry with type T and
                        // objectID 7 is skipped.
                        if (dr.deviceType == device.deviceType && dr.objectID == device.objectID) {
                            mMatDevice = dr;
                            if (callback != null) callback.operationExecutedSuccess(null, null);
                            found = true;
                            break;
                        }
                    }
                }

                // No matching device on the server yet, so register it
                if (!found) {
                    addDevice(device, isBlock, activity, callback);
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                // A MatOperationException from the query is read as "not registered yet" and leads
                // to an add. Any other exception goes straight back to the caller and nothing is
                // added.
                if (exception instanceof MatOperation.MatOperationException) {
                    addDevice(device, isBlock, activity, callback);
                } else {
                    if (callback != null) {
                        callback.operationExecutedFailed(null, exception);
                    }
                }
            }
        });

        // isBlock selects the scheduler's blocking send, which is given the activity and a
        // progress message. The activity is only used on that path, so it may be null when isBlock
        // is false.
        if (isBlock) {
            scheduler.sendBlockOperation(activity, operation, "正在保存");
        } else {
            scheduler.sendOperation(operation);
        }
    }

    public void queryAndDeleteDevice(MatDevice device, WebOperation.WebOperationCallback callback) {
        queryAndDeleteDevice(device, false, null, callback);
    }

    public void queryAndDeleteDevice(final MatDevice device, final boolean isBlock, final FragmentActivity activity, final WebOperation.WebOperationCallback callback) {
        mMatDevice = null;

        MatQueryDeviceOperation operation = new MatQueryDeviceOperation(device.deviceType, Integer.toString(device.objectID), new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                MatQueryDeviceOperation.QueryDeviceResult ret = (MatQueryDeviceOperation.QueryDeviceResult) result.getData();
                boolean found = false;
                if (ret.devices != null && ret.devices.size() > 0) {
                    for (MatDevice dr : ret.devices) {
                        if (dr.deviceType == device.deviceType && dr.objectID == device.objectID) {
                            found = true;
                            // The delete uses the server-assigned deviceID from the matched entry,
                            // not anything from the caller's device. mMatDevice stays null on this
                            // path.
                            deleteDevice(dr.deviceID, isBlock, activity, callback);
                            break;
                        }
                    }
                }

                if (!found) {
                    // A query with no match reuses this callback's own failure handler with a null
                    // exception. Null is not a MatOperationException, so the caller gets a failure
                    // carrying null.
                    operationExecutedFailed(null, null);
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                // Here a MatOperationException from the query is read as "device already gone",
                // and the caller is told the delete succeeded. An empty result list instead ends
                // as a failure, as handled above.
                if (exception instanceof MatOperation.MatOperationException) {
                    if (callback != null) callback.operationExecutedSuccess(null, null);
                } else {
                    if (callback != null) callback.operationExecutedFailed(null, exception);
                }
            }
        });
        if (isBlock) {
            scheduler.sendBlockOperation(activity, operation, "正在保存");
        } else {
            scheduler.sendOperation(operation);
        }
    }

    public void addDevice(MatDevice device, WebOperation.WebOperationCallback callback) {
        addDevice(device, false, null, callback);
    }

    /**
     * Sends the add without checking whether the device already exists. Only queryOrAddDevice does
     * that check first.
     */
    public void addDevice(MatDevice device, boolean isBlock, FragmentActivity activity, final WebOperation.WebOperationCallback callback) {
        mMatDevice = null;
        MatAddDeviceOperation operation = new MatAddDeviceOperation(device, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                MatDevice device = (MatDevice) result.getData();
                if (device != null) {
                    // The server's returned device replaces the caller's, so fields such as
                    // deviceID come from the server.
                    mMatDevice = device;
                    if (callback != null) callback.operationExecutedSuccess(null, null);
                } else {
                    // A success that carries no device data is turned into a failure with a null
                    // exception.
                    operationExecutedFailed(operation, null);
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                if (callback != null) callback.operationExecutedFailed(null, exception);
            }
        });

        if (isBlock) {
            scheduler.sendBlockOperation(activity, operation, "正在保存");
        } else {
            scheduler.sendOperation(operation);
        }
    }

    public void deleteDevice(int deviceId, WebOperation.WebOperationCallback callback) {
        deleteDevice(deviceId, false, null, callback);
    }

    /**
     * Unlike the other entry points, this one does not clear mMatDevice up front. The field only
     * becomes null once the server confirms the delete.
     */
    public void deleteDevice(int deviceId, boolean isBlock, FragmentActivity activity, final WebOperation.WebOperationCallback callback) {
        MatDeleteDeviceOperation operation = new MatDeleteDeviceOperation(deviceId, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                mMatDevice = null;
                if (callback != null) callback.operationExecutedSuccess(null, null);
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                if (callback != null) callback.operationExecutedFailed(null, exception);
            }
        });

        if (isBlock) {
            scheduler.sendBlockOperation(activity, operation, "正在保存");
        } else {
            scheduler.sendOperation(operation);
        }
    }

    /**
     * Always sent without blocking, and it never adds anything when the device is missing.
     */
    public void queryDevice(final MatDevice device, final WebOperation.WebOperationCallback callback) {
        mMatDevice = null;
        MatQueryDeviceOperation operation = new MatQueryDeviceOperation(device.deviceType, Integer.toString(device.objectID), new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                MatQueryDeviceOperation.QueryDeviceResult ret = (MatQueryDeviceOperation.QueryDeviceResult) result.getData();
                if (ret.devices != null && ret.devices.size() > 0) {
                    for (MatDevice dr : ret.devices) {
                        if (dr.deviceType == device.deviceType && dr.objectID == device.objectID) {
                            mMatDevice = dr;
                            if (callback != null) callback.operationExecutedSuccess(null, null);
                            return;
                        }
                    }
                }

                if (callback != null) {
                    // A miss reaches the caller as a failure carrying a new Exception with a fixed
                    // message, so it is not null as in queryAndDeleteDevice.
                    callback.operationExecutedFailed(null, new Exception("没有找到设备"));
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                if (callback != null) {
                    callback.operationExecutedFailed(null, exception);
                }
            }
        });
        scheduler.sendOperation(operation);
    }

}

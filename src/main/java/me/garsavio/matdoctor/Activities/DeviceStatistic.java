/*
 * Collects build and device identifiers into a Param object, encrypts its JSON text and posts it
 * to the device-info endpoint at most once per app version. sendDeviceInfo first asks hasSend,
 * which compares a stored preference with the current short app version. Only a successful
 * response writes that version back, so a failed post is tried again on the next call. On test
 * configuration hasSend always reports false, so every call posts again.
 */
package me.garsavio.matdoctor.Activities;

import android.content.Context;
import android.os.Build;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.cyutil.garsavio.CryptoUtils;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.matdoctor.tools.ConfigUtils;
import me.garsavio.model.app.VersionInfo;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.SimpleOperation;

/**
 * device information
 */
public class DeviceStatistic {
    /**
     * Preference key holding the short app version last reported successfully; the empty default
     * means nothing has been sent yet.
     */
    private static final String DEVICE_INFO_SEND = "deviceinfosend";

    public static boolean hasSend(Context context) {
        // on test builds the info is always sent again
        if (ConfigUtils.isOnTest()) {
            return false;
        }

        String recordVersion = PreferenceUtils.get(context, DEVICE_INFO_SEND, "");
        // After an upgrade the stored version no longer matches the current one, so the info is
        // sent once more for the new version.
        return recordVersion.equals(VersionInfo.getShortAppVersion());
    }

    private static String getUrl() {
        return "/api/android/device_info/";
    }

    private static WebOperationScheduler getScheduler(Context context) {
        // A fresh scheduler is built for each send rather than shared across calls.
        return new WebOperationScheduler(context);
    }

    private static String getParam(Context context) {

        final DeviceUtils deviceUtils = DeviceUtils.getInstance(context);

        // Every field is a String, so the numeric density is converted with String.valueOf below.
        Param param = new Param();
        param.board = Build.BOARD;
        param.brand = Build.BRAND;
        param.display = Build.DISPLAY;
        param.fingerprint = Build.FINGERPRINT;
        param.hardware = Build.HARDWARE;
        param.host = Build.HOST;
        param.model = Build.MODEL;
        param.product = Build.PRODUCT;
        param.manufacturer = Build.MANUFACTURER;
        // Build.VERSION.SDK is the API level in string form, matching the String type of the
        // field.
        param.sdk = Build.VERSION.SDK;
        param.release = Build.VERSION.RELEASE;
        param.clientId = deviceUtils.getClientId();
        param.imei = deviceUtils.getDeviceId();
        param.network = deviceUtils.getConnectionType();
        param.operator = deviceUtils.getImsi();
        param.resolution = deviceUtils.getScreenResolution();
        param.packages = deviceUtils.getPackages();
        param.density = String.valueOf(deviceUtils.getScreenDensity());

        // The whole JSON text is encrypted as one value and becomes the single "info" request
        // parameter.
        String jsonString = param.toString();
        return CryptoUtils.encrypt(jsonString);
    }

    public static void sendDeviceInfo(final Context context) {
        if (hasSend(context)) return;

        // getParam runs on the calling thread while the operation is built, so all device lookups
        // happen before anything is scheduled; the parameters are given as a key followed by its
        // value.
        SimpleOperation operation = new SimpleOperation(getUrl(), null,
                new String[]{"info", getParam(context)},
                G7HttpMethod.POST,
                new WebOperation.WebOperationCallback() {

                    @Override
                    public void operationExecutedSuccess(WebOperation operation,
                                                         WebOperation.WebOperationRequestResult result) {
                        // Recording the version only here keeps hasSend false until the server has
                        // accepted a post.
                        PreferenceUtils.set(context, DEVICE_INFO_SEND, VersionInfo.getShortAppVersion());
                    }

                    // Failures leave the preference untouched, which is what lets a later call
                    // retry.
                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception exception) {

                    }
                }
        );

        getScheduler(context).sendOperation(operation);
    }

    /**
     * Each public field is written under the key named in its JSONDict annotation; the key matches
     * the field name in every case.
     */
    public static class Param extends JSONableObject {
        @JSONDict(key = "board")
        public String board;
        @JSONDict(key = "brand")
        public String brand;
        @JSONDict(key = "device")
        public String device;
        @JSONDict(key = "display")
        public String display;
        @JSONDict(key = "fingerprint")
        public String fingerprint;
        @JSONDict(key = "hardware")
        public String hardware;
        @JSONDict(key = "host")
        public String host;
        @JSONDict(key = "model")
        public String model;
        @JSONDict(key = "product")
        public String product;
        @JSONDict(key = "manufacturer")
        public String manufacturer;
        @JSONDict(key = "sdk")
        public String sdk;
        @JSONDict(key = "release")
        public String release;
        @JSONDict(key = "clientId")
        public String clientId;
        @JSONDict(key = "imei")
        public String imei;
        @JSONDict(key = "network")
        public String network;
        @JSONDict(key = "operator")
        public String operator;
        @JSONDict(key = "resolution")
        public String resolution;
        @JSONDict(key = "packages")
        public String packages;
        @JSONDict(key = "density")
        public String density;
    }
}

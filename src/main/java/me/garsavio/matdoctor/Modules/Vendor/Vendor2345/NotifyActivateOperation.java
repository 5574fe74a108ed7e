/*
 * Builds a signed POST request that reports an app activation to a vendor server, with the
 * response parsed into Util2345.Result2345. getPostData collects a timestamp, device identifiers,
 * the device model and the channel id given to the constructor. It signs them through
 * Util2345.getSignature and returns the data as alternating name/value strings. Missing
 * identifiers are sent as empty strings, and needStatInfo turns off the extra statistics info for
 * this request.
 */
package me.garsavio.matdoctor.Modules.Vendor.Vendor2345;

import android.os.Build;
import android.text.TextUtils;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebPostOperation;

public class NotifyActivateOperation extends WebPostOperation {

    private static final String APP_ID = "YOUR_APP_ID";

    private static final String APP_SECRET = "YOUR_APP_SECRET";

    private String mChannelId;

    public NotifyActivateOperation(String channelId,
            WebOperation.WebOperationCallback callback) {
        super(callback);
        mChannelId = channelId;
    }

    @Override
    public String buildUrlQuery() {
        return "/api/?api=soft_log_input";
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new Util2345.Result2345();
    }

    @Override
    protected String[] getPostData() {
        // Unix time in whole seconds, so 1500000000123 ms becomes "1500000000".
        String time = "" + System.currentTimeMillis() / 1000;
        String imei = emptyOrValid(DeviceUtils.getInstance(getContext())
                .getDeviceId());
        String imsi = emptyOrValid(DeviceUtils.getInstance(getContext())
                .getImsi());
        String mac = emptyOrValid(Util2345.getMac(getContext()));
        String iccid = emptyOrValid(Util2345.getICCID(getContext()));

        // The signed string fixes key order and format. Changing either one changes the signature,
        // even though the post pairs below are listed in a different order.
        String to_sign = String.format(
                "appid=%s&cid=%s&iccid=%s&imei=%s&imsi=%s&mac=%s&model=%s&time=%s",
                APP_ID, mChannelId, iccid, imei, imsi, mac, Build.MODEL, time);
        String sign = "";
        // If signing throws, sign stays "" and the request is still sent.
        try {
            sign = Util2345.getSignature(to_sign, APP_SECRET).trim();
        } catch (Exception e) {

        }

        // Even indexes are parameter names and odd indexes are their values.
        return new String[] { "time", time, "cid", mChannelId, "imei", imei,
                "imsi", imsi, "iccid", iccid, "mac", mac, "model", Build.MODEL,
                "appid", APP_ID, "sign", sign };
    }

    @Override
    protected String getServerAddress() {
        return "http://update.m.2345.com";
    }

    @Override
    protected boolean needStatInfo() {
        return false;
    }

    /**
     * Maps null or "" to "", so String.format and the pair array never contain null.
     */
    private static String emptyOrValid(String str) {
        return TextUtils.isEmpty(str) ? "" : str;
    }
}

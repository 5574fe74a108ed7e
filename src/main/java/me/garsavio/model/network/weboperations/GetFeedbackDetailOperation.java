/*
 * Fetches the feedback conversation for a device id and maps the reply onto a ProblemDetail.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.net.URLDecoder;

import me.garsavio.model.data.ProblemDetail;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询反馈的问题详情列表
 *
 */
public class GetFeedbackDetailOperation extends WebGetOperation {

    private String deviceId;

    public GetFeedbackDetailOperation(String deviceId, WebOperationCallback callback) {
        super(callback);
        this.deviceId = deviceId;
    }

    @Override
    public String buildUrlQuery() {
        // The device id is inserted without encoding.
        return String.format("/api/v4/feedback/detail/?device_id=%s",deviceId);
    }

    @Override
    protected WebOperationRequestResult parseResponseString(final Context context,
            final String responseString) {
        ProblemDetail detail = null;
        try {
            // The reply is URL-decoded twice before parsing, so a body encoded two times is
            // restored; e.g. %2522 becomes %22 and then a quote.
            JSONObject jsonObj = new JSONObject(URLDecoder.decode(URLDecoder.decode(responseString)));
            // A JSON error is ignored without logging, and the result then wraps null.
            detail = new ProblemDetail().fromJSONObject(jsonObj);
        } catch (JSONException e) {
        }
        return new WebOperationRequestResult(detail);
    }
}

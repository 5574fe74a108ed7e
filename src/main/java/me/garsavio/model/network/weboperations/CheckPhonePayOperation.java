/*
 * Checks whether a phone card payment for an order went through, sending the GET to the SSL host
 * instead of the default server.
 */
package me.garsavio.model.network.weboperations;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.app.NetworkConfig;

public class CheckPhonePayOperation extends WebGetOperation {

    private String orderId;

    public CheckPhonePayOperation(String orderId, WebOperationCallback callback) {
        super(callback);
        this.orderId = orderId;
    }

    @Override
    protected String getServerAddress() {
        // Looks up the host through NetworkConfig with this operation's own context field.
        return NetworkConfig.getInstance(this.context).sslHost();
    }

    @Override
    public String buildUrlQuery() {
        return "/ssl/api/vip/check_paid/phone_card?order_id=" + orderId;
    }

    @Override
    protected JSONableObject prepareResultObject() {
        // Result object whose fields map to error_msg, success and hint through their JSONDict
        // keys.
        return new CheckPhonePayResult();
    }

    public static class CheckPhonePayResult extends JSONableObject {

        @JSONDict(key = "error_msg")
        public String errorMsg;

        @JSONDict(key = "success")
        public boolean success;

        @JSONDict(key = "hint")
        public int hint;

    }

}

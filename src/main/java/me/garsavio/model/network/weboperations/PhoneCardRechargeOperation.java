/*
 * Submits a phone recharge card to pay for an order, sending it to the SSL host that NetworkConfig
 * supplies. getPostData sends card number, card password, cost and order number as key and value
 * pairs. prepareResultObject gives the reply a fresh PhoneCardRechargeResult, whose fields are
 * tagged with the reply keys success and error_msg.
 */
package me.garsavio.model.network.weboperations;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.app.NetworkConfig;

public class PhoneCardRechargeOperation extends WebPostOperation {
    public static class PhoneCardRechargeResult extends JSONableObject {
        @JSONDict(key = "success")
        public boolean success;

        @JSONDict(key = "error_msg")
        public String errorMsg;
    }

    private String cardNum;
    private String cardPwd;
    private String orderNo;
    /**
     * Boxed from the int constructor argument, so the toString in getPostData always has a value.
     */
    private Integer cost;

    public PhoneCardRechargeOperation(String cardNum, String cardPwd, int cost, String orderNo,
            WebOperationCallback callback) {
        super(callback);
        this.cardNum = cardNum;
        this.cardPwd = cardPwd;
        this.cost = cost;
        this.orderNo = orderNo;
    }

    @Override
    protected String getServerAddress() {
        // Overrides the server address so this request goes to the SSL host, unlike operations
        // that keep the inherited address.
        return NetworkConfig.getInstance(context).sslHost();
    }

    @Override
    public String buildUrlQuery() {
        return "/ssl/api/vip/paid/phone_card";
    }

    @Override
    protected String[] getPostData() {
        return new String[] { "card_num", cardNum, "card_pwd", cardPwd, "cost",
                cost.toString(), "order_no", orderNo };
    }

    @Override
    protected JSONableObject prepareResultObject()
    {
        // A new instance per call, so repeated operations do not share result state.
        return new PhoneCardRechargeResult();
    }
}

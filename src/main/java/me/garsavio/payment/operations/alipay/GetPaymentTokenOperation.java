package me.garsavio.payment.operations.alipay;

import android.content.Context;

import me.garsavio.model.network.weboperations.WebPostOperation;

/**
 * 取支付宝网页支付的 token。The result is the reply text as it comes, which holds "res_data=..." or
 * "res_error=...".
 */
public class GetPaymentTokenOperation extends WebPostOperation {

    private String mOrderId;
    private String mSubject;
    private String mPayFee;
    private String mCallbackUrl;
    private int mPayType;

    public GetPaymentTokenOperation(String orderId, String subject, String payFee, String callbackUrl, int payType,
                                    WebOperationCallback callback) {
        super(callback);
        mOrderId = orderId;
        mSubject = subject;
        mPayFee = payFee;
        mCallbackUrl = callbackUrl;
        mPayType = payType;
    }

    @Override
    public String buildUrlQuery() {
        return "/api/alipay/wap_token/";
    }

    @Override
    protected String[] getPostData() {
        return new String[] {"order_id", mOrderId, "subject", mSubject, "total_fee", mPayFee,
                "call_back_url", mCallbackUrl, "pay_type", "" + mPayType};
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String string) {
        return new WebOperationRequestResult(string);
    }
}

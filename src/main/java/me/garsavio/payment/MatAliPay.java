package me.garsavio.payment;

import android.app.Activity;

/**
 * 支付宝支付 Mat 订单。The amount is already in yuan (PaymentFragment44 divides it by 100), so the
 * order is handed over the same way as any other.
 */
public class MatAliPay extends AliAppPay {

    public MatAliPay(Activity activity, String orderId, String title, float amount, OnAlipayReturnListener listener) {
        super(activity, orderId, title, amount, listener);
    }
}

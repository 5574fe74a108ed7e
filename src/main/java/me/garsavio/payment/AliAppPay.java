package me.garsavio.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Locale;

/**
 * 支付宝客户端支付：把订单交给支付宝App。
 * The app has no Alipay SDK to hear back from, so no payment can be confirmed here: after the hand
 * over the listener is told "unpaid", and the order stays unpaid on the server. Where the Alipay
 * app is not installed nothing is handed over and the answer is the same.
 */
public class AliAppPay {

    /**
     * Told once per pay() whether the order was paid.
     */
    public interface OnAlipayReturnListener {
        void onAliPayReturn(boolean succ);
    }

    protected static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    protected Activity mActivity;
    protected String mOrderId;
    protected String mTitle;
    protected float mAmount;    // 金额，单位元
    protected OnAlipayReturnListener mListener;

    public AliAppPay(Activity activity, String orderId, String title, float amount, OnAlipayReturnListener listener) {
        mActivity = activity;
        mOrderId = orderId;
        mTitle = title;
        mAmount = amount;
        mListener = listener;
    }

    public static boolean isAlipayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void pay() {
        if (isAlipayInstalled(mActivity)) {
            // 把订单交给支付宝App
            Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(ALIPAY_PACKAGE);
            if (intent != null) {
                intent.putExtra("order_info", getOrderInfo());
                mActivity.startActivity(intent);
            }
        }
        // 没有支付结果可确认，按未支付返回
        mListener.onAliPayReturn(false);
    }

    /**
     * For example order "12", title "问诊" and 19.9 give out_trade_no="12"&subject="问诊"&total_fee="19.90".
     */
    protected String getOrderInfo() {
        return String.format(Locale.US, "out_trade_no=\"%s\"&subject=\"%s\"&total_fee=\"%.2f\"",
                mOrderId, mTitle, mAmount);
    }
}

/*
 * Pays an order through Alipay, either with the installed Alipay app or, when the app is absent,
 * by opening PayViaWapActivity and waiting for a local broadcast that carries the result. Both
 * paths end in onAliPayReturn, which passes the success flag to the listener stored by payOrder.
 * payOrder must therefore run before any result arrives.
 */
package me.garsavio.payment.paymethod;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.payment.AliAppPay;
import me.garsavio.payment.activity.PayViaWapActivity;
import me.garsavio.payment.data.OrderInfo;

/**
 * 支付宝支付
 *
 */
public class AlipayMethod extends PaymentMethod implements AliAppPay.OnAlipayReturnListener {

	/**
	 * Overwritten by each payOrder call, so only the latest call's listener gets the result.
	 */
	private PaymentResultListener mPaymentResultListener;
	private FragmentActivity mActivity;
	private OrderInfo mOrderInfo;

	@Override
	public String getPaymentPlatform() {
		return PAYMENT_PLATFORM_ALIPAY;
	}

	@Override
	public void payOrder(FragmentActivity activity, String name, String body,
                         OrderInfo orderInfo, PaymentResultListener listener) {
		mPaymentResultListener = listener;
		mActivity = activity;
		mOrderInfo = orderInfo;

		// The amount due is cast to float, and both the app path and the web path use this value.
		float price = (float)orderInfo.needPay;

		// A receiver left over from an earlier web payment is unregistered first. This keeps at
		// most one receiver waiting, and an old one cannot report into a newer call.
		if (mBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}

		if (AliAppPay.isAlipayInstalled(activity)) {
			AliAppPay aliAppPay = new AliAppPay(activity, orderInfo.orderId,
					name, price, this);
			aliAppPay.pay();
		} else {
			// Alipay app missing: pay through the web page and wait for its result broadcast
			mBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Boolean payResult = intent.getBooleanExtra(
							"me.garsavio.Common.Modules.Payment.GarsavioPayment.KEY_PAYMENT_RESULT", false);
					String orderId = intent.getStringExtra(
							"me.garsavio.Common.Modules.Payment.GarsavioPayment.KEY_ORDER_ID");
					// Broadcasts for other orders are ignored and the receiver stays registered.
					// It unregisters itself only once the result for the current order arrives.
					if (orderId.equals(mOrderInfo.orderId)) {
						onAliPayReturn(payResult);
						LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
						mBroadcastReceiver = null;
					}
				}
			};
			LocalBroadcastManager.getInstance(activity).registerReceiver(mBroadcastReceiver,
					new IntentFilter("me.garsavio.Common.Modules.Payment.GarsavioPayment.ACTION_PAYMENT_RESULT"));

			// The amount is passed as its string form through "" + payMount, so 12.5f becomes
			// "12.5".
			float payMount = price;
			NV.o(activity,
					PayViaWapActivity.class,
					"g9", "" + payMount, "z0", orderInfo.orderId, "z4", Integer.valueOf(0), "d5", name);
		}
	}

	/**
	 * Non-null only while a web payment is waiting for its result broadcast.
	 */
	private BroadcastReceiver mBroadcastReceiver = null;

	@Override
	public void onAliPayReturn(boolean isPaySuccess) {
		// AliAppPay calls this on the app path, and the broadcast receiver calls it on the web
		// path.
		mPaymentResultListener.onPaymentReturn(isPaySuccess);
	}
}

/*
 * Base type for payment methods. Each subclass names its platform with one of the PAYMENT_PLATFORM
 * constants and implements payOrder, reporting the outcome through PaymentResultListener.
 * Subclasses share a WebOperationScheduler that is built on first use.
 */
package me.garsavio.payment.paymethod;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.payment.data.OrderInfo;

/**
 * 支付方式
 *
 */
public abstract class PaymentMethod {

	/**
	 * Receives true when the order was paid and false otherwise.
	 */
	public interface PaymentResultListener {
		public void onPaymentReturn(boolean isOrderPaySuccess);
	}

	public static final String PAYMENT_PLATFORM_WEIXIN = "weixin";
	public static final String PAYMENT_PLATFORM_ALIPAY = "alipay";
	public static final String PAYMENT_PLATFORM_BALANCE = "balance";
	public static final String PAYMENT_PLATFORM_UNIONPAY = "unionpay";
	public static final String PAYMENT_PLATFORM_PHONE_CARD = "phone_card";

	abstract public String getPaymentPlatform();

	abstract public void payOrder(FragmentActivity activity, String orderTitle,
                                  String orderDescription, OrderInfo order, PaymentResultListener listener);

	private WebOperationScheduler mOperationScheduler;

	/**
	 * Created on the first call with that call's context and reused afterwards, so the contexts of
	 * later calls are ignored.
	 */
	protected WebOperationScheduler getOperationScheduler(Context context) {
		if (mOperationScheduler == null)
			mOperationScheduler = new WebOperationScheduler(context);

		return mOperationScheduler;
	}
}

/*
 * Runs the checkout screen for one mall order. The order id comes from the id query parameter of
 * the launching URI and becomes a MallGoods set on the embedded PaymentFragment500. That
 * fragment's listener shows the price once payment info arrives and reacts to the payment outcome.
 */
package me.garsavio.payment.activity;

import android.os.Bundle;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.model.utils.ToolsUtility;
import me.garsavio.payment.Goods.MallGoods;
import me.garsavio.payment.PaymentFragment500;
import me.garsavio.payment.data.PaymentInfo;

@ContentView(idStr = "activity_mall_pay")
public class MallPaymentActivity extends CYSupportNetworkActivity {

	private String mId;
	
	@ViewBinding(idStr = "mall_pay_fragment_payment")
	private PaymentFragment500 mPaymentFragment500;
	@ViewBinding(idStr = "mall_pay_textview_cost")
	private TextView mCost;
	
	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		
		setTitle("收银台");
		
		// mId must already hold the id read in parseExtras, because the goods object is built from
		// it here.
		mPaymentFragment500.setGarsavioGoods(new MallGoods(mId));
		mPaymentFragment500.setPayListener(new PaymentFragment500.PaymentListener() {

			@Override
			public void onQueryPaymentInfoReturn(boolean succeed, PaymentInfo paymentInfo) {
				// Only a non-null paymentInfo updates the cost label; the succeed flag is not
				// checked.
				if (paymentInfo != null) {
					mCost.setText(ToolsUtility.formatPrice(paymentInfo.price));
				}
			}

			@Override
			public void onPaymentReturn(boolean succeed) {
				showToast(succeed ? "支付成功" : "支付失败");
				if (succeed) {
					NV.o(MallPaymentActivity.this,
							"me.garsavio.GarsavioIntent.ACTION_HOME");
					// The result path is built from the same order id, so id 42 gives
					// /mall/pay/result/42.
					NV.o(MallPaymentActivity.this, CommonWebViewActivity40.class,
							"z6", "商城",
							"z5", "/mall/pay/result/" + mId);
				}
			}
			
		});
		
		// start() runs only after the goods and the listener have both been set.
		mPaymentFragment500.start();
	}
	
	@Override
	protected void parseExtras() {
		super.parseExtras();
		mId = getIntent().getData().getQueryParameter("id");
	}
}

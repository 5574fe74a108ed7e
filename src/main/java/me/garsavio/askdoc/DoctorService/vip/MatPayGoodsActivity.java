/*
 * Shows purchasable VIP goods and handles the payment round trip. Each onResume queries the
 * product list through a MatOperation and hands it to the embedded MatPayGoodsFragment, with this
 * activity as its account callback. paymentReturned shows the outcome in a result dialog, and a
 * new intent makes the fragment check the order status. A success, whether through
 * vipAccountOpened or a RESULT_OK for REQCODE_VIP_PAY, ends the activity with RESULT_OK.
 */
package me.garsavio.askdoc.DoctorService.vip;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.data.mat.MatPayGoods;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.MatOperation;
import me.garsavio.model.user.User;
import me.garsavio.payment.dialog.PaymentResultDialogFragment;
import me.garsavio.widget.dialog.AlertDialogFragment;
import me.garsavio.widget.dialog.CYDialogFragment;

/**
 * 付款获取会员卡
 * 
 */
@ContentView(idStr = "mat_activity_goods_pay")
public class MatPayGoodsActivity extends CYSupportNetworkActivity implements
		MatPayGoodsFragment.VipAccountCallback {
	/**
	 * Defines the response shape for the product query, with goodsList read from the
	 * MatOperation's JSON result.
	 */
	public static class QueryGoodsResult extends MatOperation.MatResonseJsonObject {
		@JSONDict(key = "goodsList")
		public ArrayList<MatPayGoods> goodsList;
		
	}


	@Deprecated
	public static final String CHARGE_TYPE = "charge_type";
	protected static final String DIALOG_SUBMITING = "submitting";
	private static final String PHONE_PAY_FAILD_DIALOG_TAG = "phone_pay_faild";
	
	/**
	 * Defaults to 0 when the intent has no value. Zero versus non-zero chooses the setFlurryParams
	 * prefix and whether the fragment is asked for a success broadcast.
	 */
	@IntentArgs(key = "z4")
	private int mViewFrom = 0;
	
	@Deprecated
	@IntentArgs(key = CHARGE_TYPE)
	private int mChargeType = 2;
	private ArrayList<MatPayGoods> mGoodsList;
		
	private AlertDialogFragment mPhonePayFailedDialog;

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		setTitle(R.string.usercenter_service_chargebytime_title);
	}

	
	@Override
	protected void onResume() {
		super.onResume();

		// The query runs on every resume, so the list is refreshed each time the user comes back
		// to this screen. The result is parsed into QueryGoodsResult.
		MatOperation msg = new MatOperation(this, "MSG_QUERY_PRODUCT_REQ",
				null, true, false, QueryGoodsResult.class,
				new WebOperation.WebOperationCallback() {
					@Override
					public void operationExecutedSuccess(
							WebOperation operation,
							WebOperation.WebOperationRequestResult result) {

						QueryGoodsResult queryGoodsResult = (QueryGoodsResult) result
								.getData();

						mGoodsList = queryGoodsResult.goodsList;

						update(mGoodsList);
					}


					@Override
					public void operationExecutedFailed(
							WebOperation operation, Exception exception) {

						showExceptionToast(exception);						
					}
				});

		// sendBlockOperation is given the submitting string as the text to show while the query
		// blocks.
		getScheduler().sendBlockOperation(this, msg, getString(R.string.submitting));
		
		// A phone-pay failure dialog whose hasLostShow flag is set is shown again once the
		// activity is resumed.
		if (mPhonePayFailedDialog != null && mPhonePayFailedDialog.hasLostShow()) {
			showDialog(mPhonePayFailedDialog, PHONE_PAY_FAILD_DIALOG_TAG);
		}
	}

	private void update(ArrayList<MatPayGoods> goodsList) {

		// The scroll view is made visible here, only after the goods have arrived.
		findViewById(R.id.vip_pay_scroll_view).setVisibility(View.VISIBLE);
		
		MatPayGoodsFragment payFragment = (MatPayGoodsFragment)getSupportFragmentManager().findFragmentById(R.id.vip_pay_fragment_pay);

		payFragment.setPaymentNeedSuccBroadcast(mViewFrom != 0);

		payFragment.setVipAccountCallback(this);
		
		payFragment.update(goodsList);

		String flurryPrefix = (mViewFrom == 0) ? "BuyVipInUCenter" : "BuyVipWhenAsk";
		// type is "first" when isNotVip holds and "again" otherwise. With mViewFrom 0 and
		// isVipAlipay true, the prefix is "BuyVipInUCenter" and entry_num is "1". With mViewFrom 1
		// and isVipAlipay false, the prefix is "BuyVipWhenAsk" and entry_num is "3".
		payFragment.setFlurryParams(flurryPrefix, new String[] { 
				"type", User.getUser(this).isNotVip() ? "first" : "again", 
				"entry_num", String.valueOf(mViewFrom + (User.getUser(this).isVipAlipay() ? 1 : 2)),
				"clicked_entry", "by_alipay" });
		
	}


	@Override
	public void vipAccountOpened() {
		// Posting with a 20 ms delay on the main looper lets the current callback return before
		// setResult and finish close the activity.
		new Handler(getMainLooper()).postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setResult(RESULT_OK);
				finish();
			}
		}, 20);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		MatPayGoodsFragment payFragment = (MatPayGoodsFragment)getSupportFragmentManager().findFragmentById(
				R.id.vip_pay_fragment_pay);
		// Each new intent delivered here makes the fragment re-check its order status; the goods
		// are not re-queried.
		payFragment.checkOrderStatus();
	}

	public void paymentReturned(final boolean succ, final String msg) {

		new Handler(getMainLooper()).postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The toast appears only when there is a message, so a null or empty msg is
				// skipped.
				if (!TextUtils.isEmpty(msg)) {
					showToast(msg);
				}

				dismissDialog(DIALOG_SUBMITING);
					
				// The result dialog shows for 1500 ms. Only on success does its dismissal go on to
				// vipAccountOpened, which waits another 20 ms before finishing.
				PaymentResultDialogFragment paymentResultDialog = new PaymentResultDialogFragment();
				paymentResultDialog.setResult(succ);
				paymentResultDialog.setDuration(1500);
				paymentResultDialog.setOnDismissListener(new CYDialogFragment.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (succ) {
							vipAccountOpened();
						}
					}
				});
				showDialog(paymentResultDialog, "");
			}
		}, 20);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code goes to the base class. A non-OK result for this code is ignored,
		// and the activity stays open.
		if (requestCode == RequestCode.REQCODE_VIP_PAY) {
			if (resultCode == RESULT_OK) {
				vipAccountOpened();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}

/*
 * Shows the member center in one of two states chosen by a boolean intent extra, and opens the
 * goods payment page from its recharge button. The icon, the alert text, the service check icon,
 * the non-member block and the button label all switch on that flag. A successful payment,
 * reported back under REQCODE_VIP_PAY, closes this page with RESULT_OK as well.
 */
package me.garsavio.askdoc.DoctorService.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;

/**
 * Mat会员中心页面
 */
@ContentView(idStr = "activity_mat_vip_center")
public class MatVipCenterActivity extends CYSupportActivity {

	/**
	 * Read under KEY_IS_VIP; starts false.
	 */
	@IntentArgs(key = MatVipCenterActivity.KEY_IS_VIP)
	protected boolean mIsVip = false;
	
	public static final String KEY_IS_VIP = "mat_vip_center_is_vip";
	
	@ViewBinding(idStr = "mat_vip_center_iv")
	private ImageView mVipCenterIV;

	@ViewBinding(idStr = "mat_vip_center_alert_tv")
	private TextView mAlertTV;
	
	@ViewBinding(idStr = "mat_vip_center_notvip_ll")
	private LinearLayout mNotVipLL;
	
	@ViewBinding(idStr = "mat_vip_center_vip_service_tv")
	private TextView mVipServiceTV;
	
	@ViewBinding(idStr = "mat_vip_center_go_recharge")
	private TextView mRechargeTV;
	
	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		setTitle("会员中心");
		mVipCenterIV.setImageResource(mIsVip ? R.drawable.icon_mat_isvip : R.drawable.icon_mat_notvip);
		mAlertTV.setText(mIsVip ? R.string.mat_vip_center_isvip_alert : R.string.mat_vip_center_novip_alert);
		// The check or empty-check icon goes on the left side of the service text; the other three
		// sides stay empty.
		mVipServiceTV.setCompoundDrawablesWithIntrinsicBounds(getResources().
				getDrawable(mIsVip ? R.drawable.icon_mat_checked : R.drawable.icon_mat_notcheck), null, null, null);
		mNotVipLL.setVisibility(mIsVip ? View.GONE : View.VISIBLE);
		mRechargeTV.setText(mIsVip ? "立即续费" : "立即开通");
	}
	
	/**
	 * Uses REQCODE_VIP_PAY, the only request code onActivityResult acts on.
	 */
	@ClickResponder(idStr = "mat_vip_center_go_recharge")
	private void onClickRecharge(View view) {
		// The page stays under the payment page, so the payment's result comes back here.
		NV.or(this, RequestCode.REQCODE_VIP_PAY, MatPayGoodsActivity.class, 
				"z4", Integer.valueOf(0));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A purchase closes the page with RESULT_OK, so its opener learns of it too.
		if (requestCode == RequestCode.REQCODE_VIP_PAY && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}
}

/*
 * Payment screen for a created appointment. It shows the doctor's name, wraps the appointment id
 * and doctor id as goods, and passes them to the payment fragment in the layout before starting
 * it. The fragment then reports back through this listener. A price query fills the price text. A
 * successful payment opens the user center and the history tabs. A failed payment shows a centered
 * custom toast.
 */
package me.garsavio.askdoc.DoctorService.AddReg;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ServiceHisTabActivity;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.cyutil.garsavio.TextContentUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.payment.PaymentFragment500;
import me.garsavio.payment.data.PaymentInfo;

/**
 * 门诊预约付款页
 */
@ContentView(idStr = "activity_add_reg_pay")
@LoginRequired
public class AddRegPayActivity extends CYSupportNetworkActivity implements PaymentFragment500.PaymentListener{

	@IntentArgs(key = "f4")
	private String docId;

	@IntentArgs(key = "g8")
	private String docAvatar;

	@IntentArgs(key = "f5")
	private String docName;

	@IntentArgs(key = "add_reg_id")
	private String addRegId;
	
	private PaymentFragment500 paymentFragment;
	
	@ViewBinding(idStr = "add_reg_pay_tv_name")
	private TextView  nameView;
	
	@ViewBinding(idStr = "add_reg_pay_tv_price")
	private TextView priceView;

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		
		setTitle(getString(R.string.add_reg_pay_title, docName));
		
		renderView();
		
		// Goods and listener are set before start(), so the fragment's first callbacks already
		// reach this activity.
		paymentFragment = (PaymentFragment500) getSupportFragmentManager().findFragmentById(R.id.add_reg_fragment_pay);
		paymentFragment.setGarsavioGoods(new AddRegGoods(addRegId, docId));
		paymentFragment.setPayListener(this);
		paymentFragment.start();
	}
	
	private void renderView(){	
		nameView.setText(getString(R.string.add_reg_pay_doc_name,docName));
		// The price stays blank until onQueryPaymentInfoReturn supplies it.
		priceView.setText("");
	}

	@Override
	public void onQueryPaymentInfoReturn(boolean succeeded, PaymentInfo pinfo) {
		// Only pinfo is checked. The succeeded flag is not consulted.
		if(pinfo != null){
			priceView.setText(TextContentUtils.formatPrice(pinfo.price));
		}	
	}	
	@Override
	public void onPaymentReturn(boolean succeeded) {
		// This activity is not finished here, in either branch.
		if (succeeded) {
			NV.o(AddRegPayActivity.this , "me.garsavio.GarsavioIntent.ACTION_USERCENTER");
			NV.o(AddRegPayActivity.this , ServiceHisTabActivity.class, "f0", "r");
		}else{
			// A bare Toast is given an inflated layout as its view and centered, replacing the
			// usual text toast.
			Toast toast = new Toast(this);
			View view = getLayoutInflater().inflate(R.layout.dialog_payment_finished, null);
			toast.setView(view);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
		}
	}
}

/*
 * Shows the account balance and lets the user pick a payment method to top it up. On creation it
 * sets up the embedded payment fragment from boolean resources. Only the Alipay entry gets a click
 * handler; it opens RechargeInputAmountActivity with ALIPAY under key "hp17" and request code 0.
 * The balance is fetched through GetAccountBalanceOperation on each resume, on a retry from the
 * loading fragment, and when the amount screen returns RESULT_OK, so the shown figure follows a
 * completed top-up.
 */
package me.garsavio.matdoctor.Modules.Recharge;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.mobstat.StatService;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.fragment.GarsavioLoadingFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.GetAccountBalanceOperation;
import me.garsavio.payment.PaymentFragment44;
import me.garsavio.payment.PaymentFragment520;

@ContentView(idStr = "activity_recharge")
public class RechargeActivity extends CYSupportNetworkActivity implements GarsavioLoadingFragment.GarsavioLoadingViewCallback, PaymentFragment44.OnPaymentListener{

    @ViewBinding(idStr = "recharge_tv_balance")
    private TextView mBalanceView;
    
    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle(R.string.recharge_title);
        
        // Registers this activity so that the loading fragment's retry control calls
        // onRetryClicked.
        getLoadingFragment().setCallback(this);
        
        // The cast assumes the layout hosts a PaymentFragment520 under this id. hideAllPayMethod
        // runs first, so only the methods switched on by the show_* boolean resources become
        // visible.
        PaymentFragment520 fragment = (PaymentFragment520) getSupportFragmentManager().findFragmentById(R.id.recharge_fragment_payment);
        fragment.hideAllPayMethod();
        Resources res = getResources();
        fragment.showAlipay(res.getBoolean(R.bool.show_alipay), true);
        fragment.showUnionPay(res.getBoolean(R.bool.show_unionpay));
        fragment.showPhoneeChargeCardPay(res.getBoolean(R.bool.show_phone_card_pay));
        fragment.showWeinxinPay(res.getBoolean(R.bool.show_weixinpay));
        fragment.setOnAlipayClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting for a result makes onActivityResult run when the amount screen
                // finishes. That screen sets RESULT_OK after a successful charge.
                NV.or(RechargeActivity.this, 0, RechargeInputAmountActivity.class, 
                        "hp17", RechargeInputAmountActivity.ALIPAY);
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reporting resume here and pause in onPause gives StatService a matched pair for each
        // visible period of the screen.
        StatService.onResume(this);
        // Reloading in onResume refreshes the balance each time the screen comes back to the
        // foreground, not only when it is first created.
        loadBalance();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public void onRetryClicked() {
        loadBalance();

    }
    
    /**
     * Shows the loading overlay, then sends the balance request through the activity's scheduler.
     * On success the callback hides the overlay and prints the balance; on failure it replaces the
     * overlay with an error and a retry control.
     */
    private void loadBalance() {
        this.getLoadingFragment().showLoading();
        EmptyWebOperationCallback operationCallback = new EmptyWebOperationCallback(getApplication()) {
        	@Override
        	public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
        		getLoadingFragment().hide();
        		// The result data is cast to Integer, so the operation must deliver the balance as
        		// a whole number. It is shown as plain text, for example 150 becomes "150".
        		Integer balance = (Integer) result.getData();
        		mBalanceView.setText(balance.toString());
        	}
            
        	@Override
        	public void operationExecutedFailed(WebOperation operation, Exception error) {
        		// The superclass failure handling runs first. The overlay then switches to an
        		// error state, and its retry leads back to loadBalance through onRetryClicked.
        		super.operationExecutedFailed(operation, error);
        		getLoadingFragment().showError(getString(R.string.listview_load_data_failed_and_retry), R.drawable.icon_failure);
        	}
	    };
	    
	    GetAccountBalanceOperation balanceOp = new GetAccountBalanceOperation(operationCallback);
	    balanceOp.sendOperation(getScheduler());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            loadBalance();
        }
    }
    
    /**
     * These PaymentFragment44 listener methods take no action here: the payment result is ignored,
     * the prerequisite check always returns false, and no balance-pay operation is supplied.
     */
    @Override
    public void onPaymentReturn(boolean isOK) {
    }

    @Override
    public boolean onCheckPaymentPrerequisite(int payMethod) {
        return false;
    }

    @Override
    public WebOperation getBalancePayOperation(WebOperation.WebOperationCallback callback) {
        return null;
    }

}

/*
 * Takes a top-up amount, creates a balance order on the server and hands that order to a payment
 * channel. The pay method arrives in mPayMedhod under key "hp17". Pressing submit, or receiving a
 * new intent that carries that key, parses the amount and sends GetAddBalanceOrderOperation as a
 * blocking operation; on success it stores the order id and calls pay. For ALIPAY, pay uses the
 * installed Alipay app through AliAppPay, and otherwise opens PayViaWapActivity for a result.
 * Success from the app callback, from the WAP or phone-pay result, or from the payment-result
 * broadcast sets RESULT_OK and finishes, which RechargeActivity uses to reload the balance.
 */
package me.garsavio.matdoctor.Modules.Recharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.baidu.mobstat.StatService;

import me.garsavio.G7Annotation.Annotation.BroadcastResponder;
import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.GetAddBalanceOrderOperation;
import me.garsavio.payment.AliAppPay;
import me.garsavio.payment.activity.PayViaWapActivity;
import me.garsavio.widget.widget.OnResizeScrollView;

@ContentView(idStr = "activity_recharge_input_amount")
public class RechargeInputAmountActivity extends CYSupportNetworkActivity implements AliAppPay.OnAlipayReturnListener {

    @ViewBinding(idStr = "recharge_et_amount")
    private EditText mAmountView;

    /**
     * Pay method chosen by the caller. Only ALIPAY (1) is acted on in pay, so any other value
     * still creates the order but starts no payment.
     */
    @IntentArgs(key = "hp17")
    private int mPayMedhod;
    /**
     * Id of the last order created here. It stays null until an order request succeeds, and
     * onWeixinPayReturn compares it with the order id in the payment-result broadcast.
     */
    protected String mOrderId;

    @ViewBinding(idStr = "recharge_btn_submit")
    private View mSubmitBtn;
    @ViewBinding(idStr = "recharge_linearlayout_phonepay_tips")
    private View mPhonePayTipsLayout;
    @ViewBinding(idStr = "recharge_sv")
    private OnResizeScrollView mScrollView;
    
    public static final int ALIPAY = 1;

    @Override
    @SuppressLint("NewApi")
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle(R.string.recharge_title);
        mPhonePayTipsLayout.setVisibility(View.GONE);
        // When the keyboard shrinks the scroll view, scrolling to the bottom edge of the submit
        // button keeps the button on screen. getY needs API 11, which is why the version check and
        // the NewApi suppression are there.
        mScrollView.setOnSizeChangedListener(new OnResizeScrollView.OnSizeChangedListener() {
            @Override
            public void onHeightShrink() {
                if (Build.VERSION.SDK_INT >= 11) {
                    mScrollView.smoothScrollTo(0, (int) mSubmitBtn.getY() + mSubmitBtn.getHeight());
                }
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // -1 is the default that means no pay method was passed. When a method is present, the
        // submit path runs at once with whatever amount is already in the field.
        int payMethod = intent.getIntExtra("hp17", -1);
        if (payMethod != -1) {
            mPayMedhod = payMethod;
            onPayBtnClicked(null);

        }
    }

    @ClickResponder(idStr = {"recharge_btn_submit"})
    private void onPayBtnClicked(View button) {
        try {
            // Empty or non-numeric text, or a value beyond int range, throws NumberFormatException
            // and is only logged, so the user sees no toast. Zero or negative numbers show the
            // amount-error toast instead. For example, "50" creates an order for 50, "0" shows the
            // toast, and "abc" does nothing visible.
            int amount = Integer.parseInt(mAmountView.getText().toString());
            if (amount > 0) {
                createOrderAndPay(amount);
            }
            else {
                showToast(R.string.recharge_amount_error);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * amount is final so that the anonymous callback can pass it to pay together with the new
     * order id.
     */
    private void createOrderAndPay(final int amount) {
        WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                GetAddBalanceOrderOperation.GetAddBalanceOrderResult data = (GetAddBalanceOrderOperation.GetAddBalanceOrderResult) result.getData();
                mOrderId = data.orderId;
                pay(data.orderId, amount);
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception error) {
                showToast(R.string.create_order_failed);
            }
        };

        GetAddBalanceOrderOperation operation = new GetAddBalanceOrderOperation(amount, callback);
        // The order request goes through the scheduler's blocking path, with the creating-order
        // string as its message.
        getScheduler().sendBlockOperation(this, operation, getString(R.string.creating_order));
    }

    private void pay(String orderId, int amount) {
        String orderTitle = getString(R.string.addbalance_order_title);
        if (mPayMedhod == ALIPAY) {
            if (AliAppPay.isAlipayInstalled(this)) {
                AliAppPay alipay = new AliAppPay(this, orderId, orderTitle, amount, this);
                alipay.pay();
            } else {
                // Without the Alipay app, the order goes to the WAP payment screen under
                // REQCODE_ALIPAY. The keys "g9", "z0", "z4" and "d5" carry the amount as a string,
                // the order id, 0 and the order title. That screen's RESULT_OK is handled in
                // onActivityResult.
                NV.or(this, RequestCode.REQCODE_ALIPAY, PayViaWapActivity.class,
                        "g9", "" + amount, "z0", orderId, "z4", 0, "d5", orderTitle);
            }
        }
    }

    /**
     * Handles the shared payment-result broadcast. It acts when the broadcast's order id equals
     * mOrderId, or when no order has been created here yet (mOrderId is null). A success finishes
     * the screen with RESULT_OK; a failure only shows a toast.
     */
    @BroadcastResponder(action = "me.garsavio.Common.Modules.Payment.GarsavioPayment.ACTION_PAYMENT_RESULT")
    public void onWeixinPayReturn(Context context, Intent intent) {
        Boolean isPayResultWeixinSuccess = intent.getBooleanExtra("me.garsavio.Common.Modules.Payment.GarsavioPayment.KEY_PAYMENT_RESULT", false);
        String orderId = intent.getStringExtra("me.garsavio.Common.Modules.Payment.GarsavioPayment.KEY_ORDER_ID");
        if (orderId.equals(mOrderId) || mOrderId == null) {
            if (isPayResultWeixinSuccess) {
                setResult(RESULT_OK);
                finish();
                showToast(R.string.recharge_success);
            } else {
                showToast(R.string.recharge_failed);
            }
        }
    }

    @Override
    public void onAliPayReturn(boolean succeed) {
        if (succeed) {
            setResult(RESULT_OK);
            finish();
            showToast(R.string.recharge_success);
        } else {
            showToast(R.string.recharge_failed);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_OK from either the WAP Alipay screen or phone pay counts as a completed charge.
        // Every result is still passed on to the superclass afterwards.
        if ((requestCode == RequestCode.REQCODE_ALIPAY || requestCode == RequestCode.REQCODE_PHONE_PAY)
                && resultCode == RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}

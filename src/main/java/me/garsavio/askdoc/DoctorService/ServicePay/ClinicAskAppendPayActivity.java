/*
 * Pays for an extra charge on an existing problem, whose id arrives as the "f1" intent argument.
 * On create it fetches the amounts and the balance flag from the server while the payment fragment
 * and info panel stay hidden, then shows both; a failed fetch closes the screen. The remaining
 * overrides feed PaymentBaseActivity the order id, amount, order type, title, and the operations
 * for creating an order or paying from balance. They also record the order the server returns.
 */
package me.garsavio.askdoc.DoctorService.ServicePay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.ChargeProblem;
import me.garsavio.model.network.URL;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.CreateAppendPayOrderOperation;
import me.garsavio.model.network.weboperations.PayWithBalanceOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.payment.PaymentBaseActivity;
import me.garsavio.payment.PaymentFragment44;
import me.garsavio.payment.data.OrderType;
import me.garsavio.payment.data.PaymentInfoResult;

@ContentView(idStr = "activity_clinic_ask_pay")
@LoginRequired
@URLRegister(url = "garsavio://pay/append_problem/")
public class ClinicAskAppendPayActivity extends PaymentBaseActivity {

    @IntentArgs(key = "f1")
    private String mProblemId;

    @ViewBinding(idStr = "clinicask_info_layout")
    private View mPayInfoView;

    /**
     * Starts false, is set from the server's balance flag, and is overwritten by didPaidByBalance.
     * preCheckPayment branches on it.
     */
    private boolean mPaidByBalance = false;

    protected int mMethod;
    private PaymentFragment44 mPaymentFragment;
    protected int mNeedPay;
    protected int mCost;
    private String mOrderId;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState){
        super.onContinueCreate(savedInstanceState);
        setTitle(R.string.clinic_pay_activity_title);
        queryBalance();
    }

    @Override
    protected void onContentViewSet() {
        super.onContentViewSet();
        // The queryBalance callback uses this fragment, so it must be looked up here before a
        // response arrives. The fragment and the info view start hidden.
        mPaymentFragment = (PaymentFragment44) getSupportFragmentManager().findFragmentById(R.id.clinicask_fragment_pay);
        mPaymentFragment.hide();
        mPayInfoView.setVisibility(View.GONE);
    }

    private void queryBalance(){
        showDialog(R.string.loading, "loading");
        WebOperation.WebOperationCallback internalQueryBalanceCallback = new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                dismissDialog("loading");
                PaymentInfoResult paymentInfoResult = (PaymentInfoResult) result.getData();
                mNeedPay = paymentInfoResult.needPayAmount;
                mCost = paymentInfoResult.cost;
                mPaidByBalance = paymentInfoResult.isPayByBalance;

                mPaymentFragment.setPayByBalance(mPaidByBalance);
                mPaymentFragment.refreshView();
                mPaymentFragment.show();
                mPayInfoView.setVisibility(View.VISIBLE);

            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exp) {
                dismissDialog("loading");
                // The screen closes in either case, since payment cannot proceed without the
                // amounts. A null exception shows the generic network error text instead of the
                // exception's toString.
                if (exp == null) {
                    showToast(R.string.default_network_error);
                } else {
                    showToast(exp.toString());
                }
                finish();
            }
        };
        SimpleOperation mOperation = new SimpleOperation(URL.queryClinicAppendPayInfoUrl(), PaymentInfoResult.class, internalQueryBalanceCallback);
        getScheduler().sendOperation(mOperation);
    }

    @Override
    protected String getOrderId() {
        return mOrderId;
    }

    @Override
    protected OrderType.ORDER_TYPE getOrderType() {
        return OrderType.ORDER_TYPE.ORDER_TYPE_PROBLEM;
    }

    @Override
    protected String getOrderTitle() {
        return getString(R.string.clinic_phone_order_title);
    }

    @Override
    protected int getNeedPay() {
        return mNeedPay;
    }

    @Override
    protected WebOperation getBalancePayOperation(WebOperation.WebOperationCallback callback) {
        // Uses the current mNeedPay, which didPaidByBalance may have replaced with the order's own
        // amount.
        return new PayWithBalanceOperation(mProblemId, mNeedPay, callback);
    }

    @Override
    protected WebOperation getCreateOrderOperation(String method, WebOperation.WebOperationCallback callback) {
        return new CreateAppendPayOrderOperation(method, mProblemId, callback);
    }

    @Override
    protected boolean shouldPayByBalance(Object result) {
        return DeviceUtils.getInstance(this).isMobileAvailable();
    }

    @Override
    protected boolean didPaidByBalance(Object result) {
        // The result is cast to ChargeProblem. Its order id, balance flag and amount replace the
        // stored values.
        ChargeProblem problem = (ChargeProblem)result;
        mOrderId = problem.orderId;
        mPaidByBalance = problem.paidByBalance;
        mNeedPay = problem.needPay;
        return mPaidByBalance;
    }

    @Override
    protected boolean shouldGotoPay(Object result) {
        return true;
    }

    @Override
    protected boolean preCheckPayment() {
        // When the balance flag is set, payment is handed to the fragment's balance path and false
        // is returned; otherwise true is returned.
        if (mPaidByBalance) {
            mPaymentFragment.payByBalance();
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected boolean needCreateNewOrder(int method) {
        // A new order is needed when the method changes or when no order exists yet. For example,
        // mMethod starts at 0, so a first call with 0 still returns true because mOrderId is
        // empty. After didPaidByBalance stores an id, repeat calls with 0 return false and the
        // order is reused.
        if (mMethod != method || TextUtils.isEmpty(mOrderId)) {
            mMethod = method;
            return true;
        }
        return false;
    }

    @Override
    protected PaymentFragment44 getPaymentFragment() {
        return mPaymentFragment;
    }
}

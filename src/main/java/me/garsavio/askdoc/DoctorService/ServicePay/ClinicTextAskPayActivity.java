/*
 * Takes payment for a text question to a clinic, or for speeding up a queued problem when a queued
 * problem id is passed. The intent price is shown at once and used as the amount until the server
 * reply replaces it with the amount due, the cost and the balance flag, and reveals the payment
 * fragment. PaymentBaseActivity calls the overrides to choose which order to create and to read
 * the result. didPaidByBalance stores the order and problem ids, which paymentSuccess later uses
 * either to open the problem detail or to return the id to the caller.
 */
package me.garsavio.askdoc.DoctorService.ServicePay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.Locale;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.askdoc.DoctorService.AskDoctor.MineProblemDetailActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.ChargeProblem;
import me.garsavio.model.network.URL;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.AccelerateQueuedProblemOperation;
import me.garsavio.model.network.weboperations.CreateChargeProblemOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.payment.PaymentBaseActivity;
import me.garsavio.payment.PaymentFragment44;
import me.garsavio.payment.data.OrderType;
import me.garsavio.payment.data.PaymentInfoResult;

@ContentView(idStr = "activity_clinic_ask_pay")
@LoginRequired
@URLRegister(url = "garsavio://pay/clinic_text_problem/")
public class ClinicTextAskPayActivity extends PaymentBaseActivity{

    /**
     * The intent defaults are clinic -1, price 6, empty question text, and returning a result
     * instead of opening the problem.
     */
    @IntentArgs(key = "f2")
    protected int mClinicId = -1;

    @IntentArgs(key = "g9")
    protected int mPrice = 6;

    @IntentArgs(key = "z7")
    protected String mAskContent = "";

    @IntentArgs(key = "hp19")
    protected String mQueuedProblemId;

    @IntentArgs(key = "hp21")
    protected boolean mGotoMyProblem = false;

    @ViewBinding(idStr = "clinicask_textview_price")
    private TextView mPriceView;

    protected boolean mCanPayByBalance = false;

    protected int mNeedPay = 0;
    protected int mCost = 0;
    protected int mMethod;
    private PaymentFragment44 mPaymentFragment;
    protected String mOrderId;
    protected String mProblemId;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle(R.string.clinic_pay_activity_title);
        // Seeding mNeedPay with the intent price gives getNeedPay a value before the server
        // replies.
        mNeedPay = mPrice;
        setPaymentInfo();
        queryBalance();
    }

    @Override
    protected void onContentViewSet() {
        super.onContentViewSet();
        mPaymentFragment = (PaymentFragment44) getSupportFragmentManager().findFragmentById(R.id.clinicask_fragment_pay);
        mPaymentFragment.hide();
    }

    private void setPaymentInfo() {
        // The price is formatted with the device locale into the textpay_price string resource.
        String priceStr = String.format(Locale.getDefault(), getString(R.string.textpay_price), mPrice);
        mPriceView.setText(priceStr);
    }

    private void queryBalance() {
        ProgressDialogFragment dlgFragment = new ProgressDialogFragment();
        dlgFragment.setTitle(getString(R.string.loading));
        showDialog(dlgFragment, "loading");
        WebOperation.WebOperationCallback internalQueryBalanceCallback = new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                dismissDialog("loading");
                PaymentInfoResult paymentInfoResult = (PaymentInfoResult) result.getData();
                // The server's amount due replaces the intent price. Cost and amount are pushed
                // into the fragment after it is shown.
                mNeedPay = paymentInfoResult.needPayAmount;

                mCanPayByBalance = paymentInfoResult.isPayByBalance;
                mCost = paymentInfoResult.cost;

                mPaymentFragment.setPayByBalance(mCanPayByBalance);
                mPaymentFragment.refreshView();
                mPaymentFragment.show();
                mPaymentFragment.setPayCost(mCost);
                mPaymentFragment.setPayAmount(mNeedPay);
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exp) {
                dismissDialog("loading");
                // A null exception shows the generic network error; the screen closes in both
                // cases.
                if (exp == null) {
                    showToast(R.string.default_network_error);
                } else {
                    showToast(exp.toString());
                }
                finish();
            }
        };
        SimpleOperation mOperation = new SimpleOperation(URL.queryClinicTextPayInfoUrl(), PaymentInfoResult.class, internalQueryBalanceCallback);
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
        return null;
    }

    @Override
    protected WebOperation getCreateOrderOperation(String method, WebOperation.WebOperationCallback callback) {
        WebOperation op;
        // A non-empty queued problem id selects the accelerate operation for that problem.
        // Otherwise a new charge problem is created for mClinicId, which stays -1 if the intent
        // gave none.
        if (!TextUtils.isEmpty(mQueuedProblemId)) {
            op = new AccelerateQueuedProblemOperation(method, mQueuedProblemId, callback);
        } else {
            op = new CreateChargeProblemOperation(method, mClinicId, callback);
        }
        return op;
    }

    @Override
    protected boolean shouldPayByBalance(Object result) {
        return mCanPayByBalance;
    }

    @Override
    protected boolean didPaidByBalance(Object result) {
        // Stores the order id, problem id and amount from the returned ChargeProblem. The balance
        // flag is returned but not kept, unlike mCanPayByBalance, which is set only by the query.
        ChargeProblem problem = (ChargeProblem)result;
        mOrderId = problem.orderId;
        mProblemId = problem.problemId;
        mNeedPay = problem.needPay;
        return problem.paidByBalance;
    }

    @Override
    protected boolean shouldGotoPay(Object result) {
        return true;
    }

    @Override
    protected boolean preCheckPayment() {
        return true;
    }

    @Override
    protected boolean needCreateNewOrder(int method) {
        // A changed method or a missing order id forces a new order, and the new method is
        // remembered for the next comparison.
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

    @Override
    protected void paymentSuccess() {
        // mProblemId is assigned only in didPaidByBalance. With mGotoMyProblem set, the detail
        // screen opens with the problem id, the price and the question text, where a null text
        // becomes empty. Otherwise the id is returned under "f1" with RESULT_OK. Both paths finish
        // this screen.
        if (mGotoMyProblem) {
            NV.o(this, MineProblemDetailActivity.class, "f1", mProblemId, "h0", 8, "g9", mPrice, "z7", TextUtils.isEmpty(mAskContent) ? "" : mAskContent);
        } else {
            Intent data = new Intent();
            data.putExtra("f1", mProblemId);
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }
}

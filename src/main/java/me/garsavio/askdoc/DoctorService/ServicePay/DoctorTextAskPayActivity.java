/*
 * Lets a user who must be logged in pay for a text consultation with a doctor. The price, doctor
 * id and name come as intent args. The header shows the name and the passed price, and the fetched
 * pricing then fills the hidden payment fragment and reveals it together with the doctor info
 * view. The overrides feed PaymentBaseActivity: every order is built with
 * CreateChargeProblemOperation, didPaidByBalance keeps the returned ids, needCreateNewOrder
 * decides reuse by payment method, and paymentSuccess opens the asking screen for the paid
 * problem.
 */
package me.garsavio.askdoc.DoctorService.ServicePay;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorDetailActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.StartDoctorAskActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.ChargeProblem;
import me.garsavio.model.network.URL;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.CreateChargeProblemOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.payment.PaymentBaseActivity;
import me.garsavio.payment.PaymentFragment44;
import me.garsavio.payment.data.OrderType;
import me.garsavio.payment.data.PaymentInfoResult;

@ContentView(idStr = "activity_doc_text_ask_pay")
@LoginRequired
@URLRegister(url = "garsavio://pay/doc_text_problem/")
public class DoctorTextAskPayActivity extends PaymentBaseActivity {
    /**
     * Looked up and hidden in onContentViewSet, which must run before onContinueCreate because
     * that method and queryBalance use it.
     */
    private PaymentFragment44 mPaymentFragment;

    /**
     * Passed price shown in the header and used as the first mNeedPay. The server's values replace
     * it once pricing loads.
     */
    @IntentArgs(key = "g9")
    private int mPrice;
    @IntentArgs(key = "f4")
    private String mDoctorId;
    @IntentArgs(key = "f5")
    private String mDoctorName;
    @IntentArgs(key = "g8")
    private String mImageUrl;

    @ViewBinding(idStr = "textpay_textview_name")
    private TextView mNameView;

    @ViewBinding(idStr = "textpay_textview_price")
    private TextView mPriceView;

    /**
     * Hidden in onContinueCreate and made visible only after pricing succeeds.
     */
    @ViewBinding(idStr = "text_pay_doc_info")
    private View mDocInfoView;

    /**
     * Null until didPaidByBalance stores the id of a created order.
     */
    private String mOrderId;

    protected int mCost;

    /**
     * Comes first from the pricing response, then from the created order.
     */
    private boolean mPaidByBalance;
    /**
     * While empty, needCreateNewOrder asks for a new order. It is also passed to
     * StartDoctorAskActivity after payment.
     */
    private String mProblemId;
    protected int mNeedPay;
    /**
     * Payment method the last order was created for. It starts at 0 and is updated by
     * needCreateNewOrder.
     */
    protected int mMethod;
    /*
     * (non-Javadoc)
     *
     * @see
     * me.garsavio.payment.PaymentBaseActivity#onContinueCreate(android.os.Bundle
     * )
     */
    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle(getString(R.string.pay_for_service));

        // A provisional amount, replaced by needPayAmount when pricing loads.
        mNeedPay = mPrice;
        mDocInfoView.setVisibility(View.GONE);
        this.setPaymentInfo();
        this.queryBalance();
    }

    /*
     * (non-Javadoc)
     *
     * @see me.garsavio.payment.PaymentBaseActivity#onContentViewSet()
     */
    @Override
    protected void onContentViewSet() {
        super.onContentViewSet();
        mPaymentFragment = (PaymentFragment44) this.getSupportFragmentManager().findFragmentById(
                R.id.textask_fragment_pay);
        mPaymentFragment.hide();
    }

    private void setPaymentInfo() {
        mNameView.setText(getString(R.string.textpay_name, mDoctorName));
        // Formats the passed price into the price text with the default locale.
        String priceDesc = String.format(Locale.getDefault(), this.getString(R.string.textpay_price), mPrice);
        mPriceView.setText(priceDesc);
    }

    /**
     * Fetches pricing for mDoctorId. Success fills and shows the fragment and the doctor info.
     * Failure dismisses the dialog, shows a toast and closes the activity.
     */
    private void queryBalance() {
        this.showDialog(new ProgressDialogFragment().setTitle(this.getString(R.string.loading)), "loading");
        WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {

            @Override
            public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
                DoctorTextAskPayActivity.this.dismissDialog("loading");
                PaymentInfoResult infoResult = (PaymentInfoResult) result.getData();
                DoctorTextAskPayActivity.this.mPaidByBalance = infoResult.isPayByBalance;
                DoctorTextAskPayActivity.this.mNeedPay = infoResult.needPayAmount;
                DoctorTextAskPayActivity.this.mCost = infoResult.cost;
                DoctorTextAskPayActivity.this.mPaymentFragment.setPayByBalance(mPaidByBalance);
                DoctorTextAskPayActivity.this.mPaymentFragment.setPayAmount(mNeedPay);
                DoctorTextAskPayActivity.this.mPaymentFragment.setPayCost(mCost);
                DoctorTextAskPayActivity.this.mPaymentFragment.refreshView();
                DoctorTextAskPayActivity.this.mPaymentFragment.show();
                DoctorTextAskPayActivity.this.mDocInfoView.setVisibility(View.VISIBLE);

                // Finds a view from the fragment's layout through the activity. At cost 0 the
                // label is set to one text and shown. Otherwise it is set to another text and
                // hidden.
                TextView textView = (TextView)findViewById(R.id.frag_payment_textview_pay_with_balance);
                if (mCost == 0) {
                    textView.setText("在线问诊");
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setText("余额支付");
                    textView.setVisibility(View.GONE);
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation op, Exception exception) {
                DoctorTextAskPayActivity.this.dismissDialog("loading");

                // A null exception gets the generic network message. Otherwise the exception's
                // toString is shown.
                if (exception == null) {
                    DoctorTextAskPayActivity.this.showToast(R.string.default_network_error);
                } else {
                    DoctorTextAskPayActivity.this.showToast(exception.toString());
                }
                DoctorTextAskPayActivity.this.finish();
            }
        };
        SimpleOperation operation = new SimpleOperation(URL.queryDoctorTextPayInfoUrl(mDoctorId),
                PaymentInfoResult.class, callback);
        this.getScheduler().sendOperation(operation);
    }

    @ClickResponder(idStr = {"textpay_webimageview_portrait"})
    protected void gotoDoctorDetail(View view) {
        NV.o(this, ClinicDoctorDetailActivity.class, "f4", mDoctorId);
    }
    /*
         * (non-Javadoc)
         *
         * @see me.garsavio.payment.PaymentBaseActivity#getOrderId()
         */
    @Override
    protected String getOrderId() {
        return this.mOrderId;
    }

    /*
     * (non-Javadoc)
     *
     * @see me.garsavio.payment.PaymentBaseActivity#getOrderType()
     */
    @Override
    protected OrderType.ORDER_TYPE getOrderType() {
        return OrderType.ORDER_TYPE.ORDER_TYPE_PROBLEM_TO_DOCTOR;
    }

    /*
     * (non-Javadoc)
     *
     * @see me.garsavio.payment.PaymentBaseActivity#getOrderTitle()
     */
    @Override
    protected String getOrderTitle() {
        return String.format(Locale.getDefault(), this.getString(R.string.doctor_text_order_title), mDoctorName);
    }

    /*
     * (non-Javadoc)
     *
     * @see me.garsavio.payment.PaymentBaseActivity#getNeedPay()
     */
    @Override
    protected int getNeedPay() {
        return mNeedPay;
    }

    /*
     * (non-Javadoc)
     *
     * @see me.garsavio.payment.PaymentBaseActivity#getBalancePayOperation(me.
     * garsavio.model.network.WebOperation.WebOperationCallback)
     */
    @Override
    protected WebOperation getBalancePayOperation(WebOperation.WebOperationCallback callback) {
        return null;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * me.garsavio.payment.PaymentBaseActivity#getCreateOrderOperation(java.lang
     * .String, me.garsavio.model.network.WebOperation.WebOperationCallback)
     */
    @Override
    protected WebOperation getCreateOrderOperation(String paymentType, WebOperation.WebOperationCallback callback) {
        // Only the payment type and the doctor id are sent. The price is not passed here.
        return new CreateChargeProblemOperation(paymentType, mDoctorId, callback);
    }

    /*
     * (non-Javadoc)
     *
     * @see me.garsavio.payment.PaymentBaseActivity#shouldPayByBalance(java.lang.
     * Object)
     */
    @Override
    protected boolean shouldPayByBalance(Object result) {
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see me.garsavio.payment.PaymentBaseActivity#didPaidByBalance(java.lang.
     * Object)
     */
    @Override
    protected boolean didPaidByBalance(Object result) {
        // Besides the fields, the new order id is handed to the fragment. The result is whatever
        // paidByBalance the server returned.
        ChargeProblem problem = (ChargeProblem) result;
        this.mPaymentFragment.setOrderId(problem.orderId);
        this.mPaidByBalance = problem.paidByBalance;
        this.mOrderId = problem.orderId;
        this.mProblemId = problem.problemId;
        this.mNeedPay = problem.needPay;
        return mPaidByBalance;
    }

    /*
     * (non-Javadoc)
     *
     * @see me.garsavio.payment.PaymentBaseActivity#shouldGotoPay(java.lang.Object)
     */
    @Override
    protected boolean shouldGotoPay(Object result) {
        // Every created order proceeds to payment. No error code is checked here.
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see me.garsavio.payment.PaymentBaseActivity#preCheckPayment()
     */
    @Override
    protected boolean preCheckPayment() {
        // There is no input to check before payment.
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * me.garsavio.payment.PaymentBaseActivity#needCreateNewOrder(int)
     */
    @Override
    protected boolean needCreateNewOrder(int method) {
        // Example: method 2 with no problem sets mMethod to 2 and returns true. After an order
        // exists, 2 again returns false and reuses it, and 3 returns true and sets mMethod to 3.
        // mMethod is updated before the order is actually created.
        if (method != mMethod || TextUtils.isEmpty(mProblemId)) {
            mMethod = method;
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see me.garsavio.payment.PaymentBaseActivity#getPaymentFragment()
     */
    @Override
    protected PaymentFragment44 getPaymentFragment() {
        return mPaymentFragment;
    }

    /*
     * (non-Javadoc)
     *
     * @see me.garsavio.payment.PaymentBaseActivity#paymentSuccess()
     */
    @Override
    protected void paymentSuccess() {
        // Opens the asking screen for the paid problem, with a title made from the doctor's name
        // and a fixed suffix.
        finish();
        NV.o(this, StartDoctorAskActivity.class, "f1", this.mProblemId, "d5",
                String.format(Locale.getDefault(), "%s医生图文咨询", mDoctorName));
    }

}

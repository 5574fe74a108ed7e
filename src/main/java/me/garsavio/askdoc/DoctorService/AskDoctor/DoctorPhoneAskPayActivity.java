/*
 * Runs the payment screen for booking a phone consultation with a doctor. It adds a
 * DoctorPhoneAskSelectTimeFragment, where the user picks the date, time and phone number, and
 * works with a PaymentFragment44 panel by overriding PaymentBaseActivity's order and payment
 * hooks. On creation it fetches price info, which fills in and reveals the panel. Before paying,
 * preCheckPayment checks the user's selection. If an order already exists and its phone or time
 * has changed, the order is amended first, and that request starts payment itself. Otherwise a new
 * order is created, and its problem and order IDs are kept for the follow-up question screen.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import java.util.Locale;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.base.fragment.GarsavioLoadingFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.URL;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.ChangeOrderPhoneOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.payment.PaymentBaseActivity;
import me.garsavio.payment.PaymentFragment44;
import me.garsavio.payment.data.OrderType;
import me.garsavio.payment.data.PaymentInfoResult;
import me.garsavio.payment.operations.PutNewOrderOperation;

@ContentView
(
        idStr = "activity_doctor_phone_pay_470"
)
@LoginRequired
@URLRegister
(
        url = "garsavio://clinic/doctor/ask/phone/pay"
)
public class DoctorPhoneAskPayActivity extends PaymentBaseActivity {
    // Doctor ID from the intent; it builds the price-query URL and is sent with each new order.
    @IntentArgs(key = "f4")
    protected String mDoctorId;
    // Starts as the name from the intent. It is replaced by the loaded detail's name when the
    // price arrives, and it names the order and the follow-up question.
    @IntentArgs(key = "f5")
    protected String mDoctorName;
    // Set either by getSelectTimeFragment or when the fragment is found again after recreation.
    // Most methods below use it without a null check.
    protected DoctorPhoneAskSelectTimeFragment mSelectTimeFragment;
    // An empty value makes needCreateNewOrder ask for a new order. didPaidByBalance fills it from
    // the created order.
    @IntentArgs(key = "f1")
    private String mProblemId;
    // A non-empty value marks an existing order, which preCheckPayment amends instead of passing
    // straight through.
    @IntentArgs(key = "h14")
    private String mOrderId;
    protected PaymentFragment44 mFragment;

    @Override
    public void onContinueCreate(Bundle savedInstaneState) {
        super.onContinueCreate(savedInstaneState);
        FragmentManager fragManager = getSupportFragmentManager();
        // The class name is the fragment tag, so after recreation the fragment already present is
        // reused rather than added a second time.
        String tag = this.getClass().getName();
        DoctorPhoneAskSelectTimeFragment selectTimeFragment = (DoctorPhoneAskSelectTimeFragment) fragManager.findFragmentByTag(tag);
        if (selectTimeFragment == null) {
            selectTimeFragment = getSelectTimeFragment();
            // The fragment receives this activity's intent extras as its arguments.
            selectTimeFragment.setArguments(getIntent().getExtras());
            GarsavioLoadingFragment loadingFragment = (GarsavioLoadingFragment) fragManager.findFragmentById(R.id.fragment_loading);
            // The fragment calls methods on this loading view from onResume onward, so it has to
            // be set before the fragment resumes.
            selectTimeFragment.mLoadingFragment = loadingFragment;
            FragmentTransaction transaction = fragManager.beginTransaction();
            transaction.add(R.id.doctor_phone_pay_linearlayout_select_time, selectTimeFragment, tag);
            transaction.commit();
        } else {
            // Found again after recreation: kept, and given the loading view again.
            mSelectTimeFragment = selectTimeFragment;
            selectTimeFragment.mLoadingFragment = (GarsavioLoadingFragment) fragManager.findFragmentById(R.id.fragment_loading);
        }
        // mFragment is assigned only in getPaymentFragment, so it must already be set by the time
        // this line runs.
        mFragment.hide();
        queryBalance();
        mFragment.setOrderId(this.mOrderId);
    }

    public DoctorPhoneAskSelectTimeFragment getSelectTimeFragment() {
        mSelectTimeFragment = new DoctorPhoneAskSelectTimeFragment();
        return mSelectTimeFragment;
    }

    // Shows a "loading" dialog and requests the doctor's phone price. Success fills and shows the
    // payment panel. Failure shows a toast and closes the screen, since there is no price to pay.
    protected void queryBalance() {
        showDialog(new ProgressDialogFragment().setTitle(getString(R.string.loading)), "loading");
        WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {

            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                dismissDialog("loading");
                PaymentInfoResult result = (PaymentInfoResult) data.getData();
                // The doctor name comes from the select-time fragment's detail once it has loaded
                // (from the phone history it may still be loading; f5 names the doctor then).
                if (mSelectTimeFragment.mDoctorDetail != null) {
                    mDoctorName = mSelectTimeFragment.mDoctorDetail.mDoctorName;
                }
                mPhonePrice = result.cost;
                mNeedPay = result.needPayAmount;
                // The panel gets the amount due, the full cost and the balance flag, and is then
                // redrawn and shown.
                mFragment.setPayAmount(result.needPayAmount);
                mFragment.setPayCost(result.cost);
                mFragment.setPayByBalance(result.isPayByBalance);
                mFragment.refreshView();
                mFragment.show();
                mFragment.setOrderTitle(String.format(Locale.getDefault(), getString(R.string.doctor_phone_order_title), mDoctorName));
                mVipCost = result.mVipCost;
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                dismissDialog("loading");
                showToast(R.string.default_network_error);
                finish();
            }
        };
        SimpleOperation simpleOperation = new SimpleOperation(URL.queryDoctorPhonePayInfoUrl(mDoctorId), PaymentInfoResult.class, callback);
        getScheduler().sendOperation(simpleOperation);
    }

    @Override
    protected boolean checkPrerequisite() {
        boolean result;
        if (isTelAskDisabled()) {
            showToast("该版本目前不支持电话咨询");
            result = false;
        } else {
            result = super.checkPrerequisite();
        }
        return result;
    }

    private void modifyOrder() {
        // The dialog tag "order" must match the dismissDialog calls in both callbacks.
        showDialog(new ProgressDialogFragment().setTitle(getString(R.string.generating_order)), "order");
        String phone = mSelectTimeFragment.getPhoneNum();
        // Date and time are joined with one space; for example, date "D" and time "T" give "D T".
        String time = new StringBuilder(String.valueOf(mSelectTimeFragment.getDate())).append(" ").append(mSelectTimeFragment.getTime()).toString();
        WebOperation modifyOperation = new ChangeOrderPhoneOperation(phone, mOrderId, time,
                new WebOperation.WebOperationCallback() {
                    @Override
                    public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                        Integer ret = (Integer) data.getData();
                        int errCode;
                        // A missing result goes through the failure path, which dismisses the
                        // dialog and shows the network error.
                        if (ret == null) {
                            operationExecutedFailed(operation, null);
                        } else {
                            dismissDialog("order");
                            errCode = ret;
                            // Any non-zero code leaves the order and the fragment's stored values
                            // unchanged.
                            if (errCode != 0) {
                                showToast(R.string.generate_order_failed);
                            } else {
                                // Records the new phone and time as the order's values before
                                // payment starts, so the next check sees no change.
                                mSelectTimeFragment.orderModified();
                                mFragment.startPayment();
                            }
                        }
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception exception) {
                        dismissDialog("order");
                        showToast(R.string.default_network_error);
                    }
                });
        getScheduler().sendOperation(modifyOperation);
    }


    @Override
    protected String getOrderId() {
        return this.mOrderId;
    }

    @Override
    protected OrderType.ORDER_TYPE getOrderType() {
        return OrderType.ORDER_TYPE.ORDER_TYPE_TELEPHONE;
    }

    @Override
    protected String getOrderTitle() {
        // Returns an empty title until the doctor detail has loaded in the fragment.
        return this.mSelectTimeFragment != null && this.mSelectTimeFragment.mDoctorDetail != null
                ? String.format(Locale.getDefault(), this.getString(R.string.doctor_phone_order_title), mSelectTimeFragment.mDoctorDetail.mDoctorName) : "";
    }

    @Override
    protected boolean canShowUnionPay() {
        return true;
    }

    protected int mVipCost;

    private int mPhonePrice;

    // Holds the price query's amount due until an order is created, then the order's own needPay.
    protected int mNeedPay;

    @Override
    protected int getNeedPay() {
        return this.mNeedPay;
    }

    @Override
    protected WebOperation getBalancePayOperation(WebOperation.WebOperationCallback callback) {
        return null;
    }

    @Override
    protected WebOperation getCreateOrderOperation(String paymentType, WebOperation.WebOperationCallback callback) {
        String phone = mSelectTimeFragment.getPhoneNum();
        // Records the submitted values as the order's values, so that after this order exists an
        // unchanged selection skips the amend step.
        mSelectTimeFragment.orderModified();
        return new PutNewOrderOperation(paymentType,
                mDoctorId, mSelectTimeFragment.getDate(), mSelectTimeFragment.getTime(), phone, callback);

    }


    @Override
    protected boolean shouldPayByBalance(Object object) {
        return false;
    }

    @Override
    protected boolean didPaidByBalance(Object object) {
        // The object must be the OrderInfo from PutNewOrderOperation. Its problem ID stops further
        // new orders, and its order ID enables amending.
        PutNewOrderOperation.OrderInfo orderInfo = (PutNewOrderOperation.OrderInfo) object;
        mProblemId = orderInfo.problemId;
        mOrderId = orderInfo.orderId;
        mNeedPay = orderInfo.needPay;
        return orderInfo.paidByBalance;
    }

    @Override
    protected boolean shouldGotoPay(Object object) {
        boolean result = true;
        // A non-zero errCode on the created order stops the payment flow with a toast.
        if (((PutNewOrderOperation.OrderInfo) object).errCode != 0) {
            showToast(R.string.generate_order_failed);
            result = false;
        }
        return result;
    }

    // Returns true only if the fragment's checks pass and either there is no order yet or nothing
    // has changed. For a changed existing order it returns false, and modifyOrder continues to
    // payment on its own once the change succeeds.
    @Override
    protected boolean preCheckPayment() {
        boolean result = false;
        if (mSelectTimeFragment.preCheckPayment()) {
            if (!TextUtils.isEmpty(mOrderId) && !mSelectTimeFragment.dataNotChanged()) {
                modifyOrder();
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected boolean needCreateNewOrder(int method) {
        String phone = mSelectTimeFragment.getPhoneNum();
        // Saves the phone number; the time fragment reads it as the default number the next time
        // it is opened.
        PreferenceUtils.set(this, "me.garsavio.model.app.PK.KEY_ASK_PHONE", phone);
        return TextUtils.isEmpty(mProblemId);
    }

    @Override
    protected PaymentFragment44 getPaymentFragment() {
        // Looks up the panel from the layout on first call and caches it.
        if (mFragment == null) {
            mFragment = (PaymentFragment44) getSupportFragmentManager().
                    findFragmentById(R.id.phoneask_fragment_pay);
        }
        return mFragment;
    }

    @Override
    protected void paymentSuccess() {
        finish();
        // Opens the question screen with the new problem ID and a title built from the doctor's
        // name.
        NV.o(this, StartDoctorAskActivity.class, "f1", mProblemId, "d5", String.format(Locale.getDefault(), "向%s医生提问", mDoctorName), "f6", Boolean.valueOf(true));
    }

    // True only when both the Alipay and UnionPay resource flags are false.
    protected boolean isTelAskDisabled() {
        return !getResources().getBoolean(R.bool.show_alipay) &&
                !getResources().getBoolean(R.bool.show_unionpay);
    }

}

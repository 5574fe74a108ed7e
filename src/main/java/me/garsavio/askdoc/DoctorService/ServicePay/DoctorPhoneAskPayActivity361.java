/*
 * Lets a user who must be logged in pay for a scheduled phone consultation with a doctor, and
 * change the contact number on an existing order before paying. Order details come either as
 * separate intent args or as a serialized PhoneOrder under "h18", which parseExtras unpacks into
 * the same fields. onContentViewSet finds the payment fragment, onContinueCreate hides it, fills
 * the header and requests pricing, and the pricing callback fills in the fragment and shows it.
 * The remaining overrides feed PaymentBaseActivity: preCheckPayment checks the number and may
 * reroute through changePhone, getCreateOrderOperation builds a new order, didPaidByBalance stores
 * the returned ids, and paymentSuccess opens the follow-up screens.
 */
package me.garsavio.askdoc.DoctorService.ServicePay;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorDetailActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ServiceHisTabActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.MineProblemDetailActivity;
import me.garsavio.base.image.WebImageView;
import me.garsavio.cyutil.garsavio.SpannableUtility;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.PhoneOrder;
import me.garsavio.model.network.URL;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.ChangeOrderPhoneOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.User;
import me.garsavio.payment.PaymentBaseActivity;
import me.garsavio.payment.PaymentFragment44;
import me.garsavio.payment.data.OrderType;
import me.garsavio.payment.data.PaymentInfoResult;
import me.garsavio.payment.operations.PutNewOrderOperation;

@Deprecated
@LoginRequired
@URLRegister(url = "garsavio://pay/phone_problem/")
@ContentView(idStr = "activity_doc_phone_ask_pay")
public class DoctorPhoneAskPayActivity361 extends PaymentBaseActivity {
    /**
     * The constructor and the PhoneOrder branch of parseExtras both set this to "15". setPayInfo
     * parses it with Integer.valueOf whenever a price is shown, so it must stay a numeric string.
     */
    @IntentArgs(key = "h15")
    private String mDuration;

    private PaymentFragment44 mFragment;
    @IntentArgs(key = "f5")
    private String mDoctorName;
    @IntentArgs(key = "g8")
    private String mDoctorImageUrl;
    @IntentArgs(key = "f4")
    private String mDoctorId;
    @ViewBinding(idStr = "phonepay_textview_name")
    private TextView mNameView;
    @ViewBinding(idStr = "phonepay_webimageview_portrait")
    private WebImageView mPortrait;
    @ViewBinding(idStr = "phonepay_textview_price")
    private TextView mPriceView;

    @ViewBinding(idStr = "phonepay_textview_time")
    private TextView mTimeView;
    @ViewBinding(idStr = "phonepay_edittext_phone")
    private EditText mPhoneView;

    @IntentArgs(key = "h13")
    private String mTime;

    @IntentArgs(key = "h12")
    private String mDate;
    @ViewBinding(idStr = "phonepay_textview_vip_price")
    private TextView mVipPriceView;

    /**
     * Set only from a passed PhoneOrder or from didPaidByBalance. While it is empty,
     * preCheckPayment never calls changePhone.
     */
    private String mOrderId;
    /**
     * While empty, needCreateNewOrder asks for a new order. It is also the problem id handed to
     * MineProblemDetailActivity after payment.
     */
    private String mProblemId;

    protected int mVipCost;
    /**
     * Amount reported through getNeedPay. It starts as a copy of mPhonePrice, is overwritten by
     * the pricing response and is overwritten again by didPaidByBalance.
     */
    protected int mNeedPay;
    /**
     * Filled only by the pricing response. setPayInfo shows a price only when this is positive, so
     * the header first draws without a price and gets one when it is redrawn in the callback.
     */
    private int mPhonePrice;

    /**
     * Last number known to be on the order. preCheckPayment compares the typed number with it to
     * decide whether the order's phone has to be updated first.
     */
    private String mCellPhone;

    public DoctorPhoneAskPayActivity361() {
        super();
        mDuration = "15";
    }

    @Override
    public void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        // mPhonePrice is still 0 here because pricing has not been fetched yet, so mNeedPay starts
        // at 0.
        mNeedPay = mPhonePrice;
        // The fragment stays hidden until queryBalance succeeds and shows it.
        mFragment.hide();
        setPayInfo();
        queryBalance();
        setTitle(R.string.doc_phone_pay_title);

        // mOrderId is non-null only when a PhoneOrder was passed in parseExtras.
        mFragment.setOrderId(mOrderId);
    }

    @Override
    protected void onContentViewSet() {
        super.onContentViewSet();
        // onContinueCreate uses mFragment straight away, so this lookup must have run before it.
        mFragment = (PaymentFragment44) getSupportFragmentManager().findFragmentById(R.id.phoneask_fragment_pay);
    }

    @Override
    protected void parseExtras() {
        super.parseExtras();
        Bundle extras = this.getIntent().getExtras();
        // A passed PhoneOrder resumes an existing order. Its values replace the injected args, and
        // the non-empty mOrderId and mProblemId make needCreateNewOrder return false and let
        // preCheckPayment change the phone.
        if (extras.containsKey("h18")) {
            PhoneOrder order = (PhoneOrder) extras.getSerializable("h18");
            this.mDoctorId = order.getDoctorId();
            this.mDoctorName = order.getDoctorName();
            this.mDoctorImageUrl = order.getDoctorImageUrl();
            this.mOrderId = order.getOrderId();
            this.mProblemId = order.getProblemId();

            this.mDuration = "15";
            // The order's time goes into mDate and mTime is left as injected, so the time view
            // shows only this value unless "h13" was also given.
            this.mDate = order.getTime();
            this.mVipCost = order.getCost();
        }
    }

    private void setPayInfo() {
        this.mPortrait.setImageURL(this.mDoctorImageUrl, false, this);
        this.mNameView.setText(this.mDoctorName + "医生");

        // Two resources are joined into one format pattern that takes the price and then the
        // duration, for example 30 and 15.
        String priceDesc = this.getString(R.string.phonepay_price) + this.getString(R.string.phonepay_price_unit);
        if (this.mPhonePrice > 0) {
            this.mPriceView.setText(String.format(priceDesc, this.mPhonePrice, Integer.valueOf(this.mDuration)));
        }
        if (TextUtils.isEmpty(this.mTime)) {
            this.mTimeView.setText(mDate);
        } else {
            this.mTimeView.setText(mDate + " " + mTime);
        }

        // The number saved by needCreateNewOrder wins. Without it, only a GARSAVIO_ACCOUNT user
        // gets the account phone, and other account types leave both the field and mCellPhone
        // untouched.
        String phone = PreferenceUtils.get(this, "me.garsavio.model.app.PK.KEY_ASK_PHONE", "");
        if (TextUtils.isEmpty(phone)) {
            if (User.getUser(this).getAccountType() == User.AccountType.GARSAVIO_ACCOUNT) {
                this.mCellPhone = User.getUser(this).getPhoneNo();
                this.mPhoneView.setText(User.getUser(this).getPhoneNo());
            }
        } else {
            this.mCellPhone = phone;
            this.mPhoneView.setText(phone);
        }
    }

    @ClickResponder(idStr = { "phonepay_webimageview_portrait" })
    protected void gotoDoctorDetail(View view) {
        NV.o(this, ClinicDoctorDetailActivity.class, "f4", this.mDoctorId);
    }

    /**
     * Accepts exactly 11 characters, all ASCII digits, and shows its own toast on rejection.
     * "1234567890" (10 chars) gets the not-11 toast. "1234567890a" gets the invalid toast at the
     * first non-digit.
     */
    private boolean isValidPhoneNumber(String phone) {
        final int cellphoneLen = 11;
        if (phone.length() == cellphoneLen) {
            int i = 0;
            while (i < phone.length()) {
                if (phone.charAt(i) < '0' || phone.charAt(i) > '9') {
                    Toast.makeText(this, R.string.invalid_phone, Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    ++i;
                }
            }
            return true;
        } else {
            Toast.makeText(this, R.string.invalid_phone_not_11, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Updates the phone on the existing order, sending the date and, when set, the time after a space. Only on
     * success is the new number recorded and payment started.
     */
    private void changePhone() {
        this.showDialog(new ProgressDialogFragment().setTitle(this.getString(R.string.generating_order)), "order");
        String phone = this.mPhoneView.getText().toString();
        String when = TextUtils.isEmpty(this.mTime) ? this.mDate : this.mDate + " " + this.mTime;
        this.getScheduler().sendOperation(new ChangeOrderPhoneOperation(phone, this.mOrderId, when, new WebOperation.WebOperationCallback() {
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                DoctorPhoneAskPayActivity361.this.dismissDialog("order");
                DoctorPhoneAskPayActivity361.this.showToast(R.string.default_network_error);
            }

            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                Integer ret = (Integer) result.getData();
                // A missing code is routed to the failure path, which dismisses the dialog and
                // shows the network-error toast.
                if (ret == null) {
                    this.operationExecutedFailed(operation, null);
                } else {
                    DoctorPhoneAskPayActivity361.this.dismissDialog("order");
                    int errCode = ret.intValue();
                    // On a non-zero code mCellPhone keeps the old number, so the next
                    // preCheckPayment calls changePhone again.
                    if (errCode != 0) {
                        DoctorPhoneAskPayActivity361.this.showToast(R.string.generate_order_failed);
                    } else {
                        // Recording the new number makes the next preCheckPayment see a match and
                        // let payment go ahead.
                        DoctorPhoneAskPayActivity361.this.mCellPhone = DoctorPhoneAskPayActivity361.this.mPhoneView.getText().toString();
                        // preCheckPayment returned false to wait for this update, so payment is
                        // started here instead.
                        DoctorPhoneAskPayActivity361.this.mFragment.startPayment();
                    }
                }
            }
        }));
    }

    /**
     * Loads the doctor's phone pricing. On failure the activity closes, because it cannot take
     * payment without a price. On success the cost, amount due and balance flag are copied into
     * fields and the fragment, the fragment is shown, and the VIP price is rendered as HTML.
     */
    private void queryBalance() {
        this.showDialog(new ProgressDialogFragment().setTitle(this.getString(R.string.loading)), "loading");
        WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                DoctorPhoneAskPayActivity361.this.dismissDialog("loading");
                DoctorPhoneAskPayActivity361.this.showToast(R.string.default_network_error);
                DoctorPhoneAskPayActivity361.this.finish();
            }

            public void operationExecutedSuccess(WebOperation operation,
                    WebOperation.WebOperationRequestResult result) {
                DoctorPhoneAskPayActivity361.this.dismissDialog("loading");
                PaymentInfoResult payInfo = (PaymentInfoResult) result.getData();
                // Giving mPhonePrice a positive value here is what lets the setPayInfo call below
                // show the price text.
                DoctorPhoneAskPayActivity361.this.mPhonePrice = payInfo.cost;
                DoctorPhoneAskPayActivity361.this.mNeedPay = payInfo.needPayAmount;
                DoctorPhoneAskPayActivity361.this.mFragment.setPayAmount(payInfo.needPayAmount);
                DoctorPhoneAskPayActivity361.this.mFragment.setPayCost(payInfo.cost);
                DoctorPhoneAskPayActivity361.this.mFragment.setPayByBalance(payInfo.isPayByBalance);
                DoctorPhoneAskPayActivity361.this.mFragment.refreshView();
                DoctorPhoneAskPayActivity361.this.mFragment.show();
                DoctorPhoneAskPayActivity361.this.mVipCost = payInfo.mVipCost;

                int textSize = DoctorPhoneAskPayActivity361.this.getResources().getDimensionPixelSize(R.dimen.text_small);
                DoctorPhoneAskPayActivity361.this.mVipPriceView.setText(SpannableUtility.fromHtmlWithLocalCSS(
                                DoctorPhoneAskPayActivity361.this,
                                String.format(Locale.getDefault(),
                                        DoctorPhoneAskPayActivity361.this.getString(R.string.phonepay_vip_price),
                                        payInfo.mVipCost), textSize,
                                Color.parseColor("#061218")));

                // Redraws the header now that mPhonePrice is known.
                DoctorPhoneAskPayActivity361.this.setPayInfo();
            }
        };
        SimpleOperation operation = new SimpleOperation(URL.queryDoctorPhonePayInfoUrl(this.mDoctorId),
                PaymentInfoResult.class, callback);
        this.getScheduler().sendOperation(operation);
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
        return String.format(Locale.getDefault(), this.getString(R.string.doctor_phone_order_title), this.mDoctorName);
    }

    @Override
    protected boolean canShowUnionPay() {
        return false;
    }

    @Override
    protected int getNeedPay() {
        return this.mNeedPay;
    }

    @Override
    protected WebOperation getBalancePayOperation(WebOperation.WebOperationCallback callback) {
        return null;
    }

    /**
     * The typed number is recorded as the order's phone. Date and time go as separate values,
     * whereas changePhone joins them with a space.
     */
    @Override
    protected WebOperation getCreateOrderOperation(String paymentProviderCode, WebOperation.WebOperationCallback callback) {
        String phone = this.mPhoneView.getText().toString();
        this.mCellPhone = phone;
        return new PutNewOrderOperation(paymentProviderCode, this.mDoctorId, this.mDate, this.mTime, phone, callback);
    }

    @Override
    protected boolean shouldPayByBalance(Object obj) {
        return false;
    }

    @Override
    protected boolean didPaidByBalance(Object obj) {
        // Storing the new order and problem ids makes later needCreateNewOrder calls return false,
        // and gives paymentSuccess a problem to open.
        PutNewOrderOperation.OrderInfo info = (PutNewOrderOperation.OrderInfo) obj;
        this.mCellPhone = this.mPhoneView.getText().toString();
        this.mProblemId = info.problemId;
        this.mOrderId = info.orderId;
        this.mNeedPay = info.needPay;
        return info.paidByBalance;
    }

    @Override
    protected boolean shouldGotoPay(Object obj) {
        PutNewOrderOperation.OrderInfo info = (PutNewOrderOperation.OrderInfo) obj;
        boolean ret = true;
        // A non-zero errCode stops the flow with a toast instead of going to payment.
        if (info.errCode != 0) {
            showToast(R.string.generate_order_failed);
            ret = false;
        }
        return ret;
    }

    /**
     * Returns true to proceed when there is no existing order, no recorded number, or the number
     * is unchanged. For example, with order "A", recorded "11111111111" and typed "22222222222",
     * it sends changePhone and returns false, and payment then starts from that callback.
     */
    @Override
    protected boolean preCheckPayment() {
        boolean ret = false;
        String phone = this.mPhoneView.getText().toString();
        if (!this.isValidPhoneNumber(phone)) {
            // isValidPhoneNumber has already shown the reason.
        } else if (TextUtils.isEmpty(this.mOrderId) || TextUtils.isEmpty(this.mCellPhone) || this.mCellPhone.equals(phone)) {
            ret = true;
        } else {
            this.changePhone();
        }
        return ret;
    }

    @Override
    protected boolean needCreateNewOrder(int method) {
        String phone = mPhoneView.getText().toString();
        // Saves the typed number so that setPayInfo prefills it next time. A new order is
        // requested only when there is no problem id yet.
        PreferenceUtils.set(this, "me.garsavio.model.app.PK.KEY_ASK_PHONE", phone);
        return TextUtils.isEmpty(mProblemId);
    }

    @Override
    protected PaymentFragment44 getPaymentFragment() {
        return this.mFragment;
    }

    @Override
    protected void paymentSuccess() {
        // Finishes this screen, then opens the user center, the service history tab with "p", and
        // the problem detail with the problem id, the fixed value 8 and the fetched price.
        finish();
        NV.o(this, "me.garsavio.GarsavioIntent.ACTION_USERCENTER");
        NV.o(this, ServiceHisTabActivity.class, "f0", "p");
        NV.o(this, MineProblemDetailActivity.class, "f1",
                this.mProblemId, "h0", Integer.valueOf(8), "g9", Integer.valueOf(this.mPhonePrice));
    }
}

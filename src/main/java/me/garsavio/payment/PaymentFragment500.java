/*
 * Drives a payment through GarsavioPayment: start() hides the main view and queries payment info
 * for the goods, and a non-null result reveals the view with Alipay preselected as the only
 * visible method. Pressing Pay sets Alipay as the method when it is checked, passes the mat flag
 * and asks GarsavioPayment to create the order. The final order status arrives in
 * onCheckOrderStatusReturn and is turned into a boolean for PaymentListener; the create-order and
 * payment callbacks do nothing here.
 */
package me.garsavio.payment;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.fragment.CYDoctorNetworkFragment;
import me.garsavio.base.image.WebImageView;
import me.garsavio.payment.data.GarsavioGoods;
import me.garsavio.payment.data.OrderInfo;
import me.garsavio.payment.data.PaymentInfo;
import me.garsavio.payment.paymethod.AlipayMethod;

/**
 * 使用fragment封装的Payment模块
 */

@ContentView(idStr = "fragment_payment_520")
public class PaymentFragment500 extends CYDoctorNetworkFragment implements GarsavioPayment.GarsavioPaymentCallback {

    @ViewBinding(idStr = "payment_button_pay")
    private Button mPayButton;

    @ViewBinding(idStr = "payment_layout_balance")
    private View mBalancepayView;
    @ViewBinding(idStr = "payment_radiobutton_balance")
    private RadioButton mBalanceRadioButton;

    @ViewBinding(idStr = "payment_layout_remain_times")
    private View mRemainTimesPayView;
    @ViewBinding(idStr = "payment_remain_times_imageview_icon")
    private WebImageView mRemainTimesPayImageView;
    @ViewBinding(idStr = "payment_remain_times_textview_detail")
    private TextView mRemainTimesPayDetailView;
    @ViewBinding(idStr = "payment_radiobutton_remain_times")
    private RadioButton mRemainTimesPayRadioButton;

    @ViewBinding(idStr = "payment_layout_alipay")
    private View mAlipayView;
    @ViewBinding(idStr = "payment_layout_weixin")
    private View mWeixinpayView;
    @ViewBinding(idStr = "payment_layout_unionpay")
    private View mUnionPayView;

    @ViewBinding(idStr = "payment_radiobutton_alipay")
    private RadioButton mAlipayRadioButton;
    @ViewBinding(idStr = "payment_radiobutton_weixin")
    private RadioButton mWeixinRadioButton;
    @ViewBinding(idStr = "payment_radiobutton_unionpay")
    private RadioButton mUnionPayRadioButton;
    @ViewBinding(idStr = "payment_radiogroup_all")
    private RadioGroup mPaymentGroup;

    @ViewBinding(idStr = "payment_view_main")
    private View mMainView;

    /**
     * Created in start(); onPayButtonClick uses it, so start() must run before the user can press
     * Pay.
     */
    private GarsavioPayment mGarsavioPayment;
    private PaymentListener mPayListener;
    private GarsavioGoods mGarsavioGoods;
    /**
     * Passed to GarsavioPayment on each pay click, right before the order is created.
     */
    private boolean isMatPayment = false;

    /**
     * Host callbacks: the payment-info query result is forwarded unchanged, and onPaymentReturn
     * gets the outcome derived from the order status.
     */
    public interface PaymentListener {
        public void onQueryPaymentInfoReturn(boolean succ, PaymentInfo paymentInfo);
        public void onPaymentReturn(boolean succ);
    }

    public void setPayListener(PaymentListener l) {
        mPayListener = l;
    }

    public void setIsMatPayment(boolean b) {
        isMatPayment = b;
    }

    public void setGarsavioGoods(GarsavioGoods goods) {
        mGarsavioGoods = goods;
    }

    public void start() {
        // The main view stays hidden until the info query returns a non-null PaymentInfo.
        mMainView.setVisibility(View.GONE);
        //start paymentflow
        mGarsavioPayment = new GarsavioPayment();
        mGarsavioPayment.setPaymentCallback(this);
        mGarsavioPayment.setGoods(mGarsavioGoods);
        mGarsavioPayment.queryPaymentInfo(this);
    }

    @ClickResponder(idStr = "payment_button_pay")
    protected void onPayButtonClick(View v) {
        if (mAlipayRadioButton.isChecked()) {
            // Only Alipay sets a method; with nothing checked, createOrder runs with whatever
            // method GarsavioPayment already holds.
            mGarsavioPayment.setPaymentMethod(getActivity(), new AlipayMethod());
        }
        mGarsavioPayment.setIsMatPayment(isMatPayment);
        // The outcome comes back through the GarsavioPaymentCallback methods below, passing this
        // fragment as the callback target.
        mGarsavioPayment.createOrder(this);
    }

    @Override // GarsavioPaymentCallback
    public void onQueryPaymentInfoReturn(boolean succ, PaymentInfo paymentInfo) {
        // The listener is null-checked here but not in onCheckOrderStatusReturn, where it must
        // already be set.
        if (mPayListener != null) {
            mPayListener.onQueryPaymentInfoReturn(succ, paymentInfo);
        }

        // A null PaymentInfo leaves the main view hidden; otherwise only the Alipay row stays
        // visible, with its radio checked.
        if (paymentInfo != null) {
            mMainView.setVisibility(View.VISIBLE);
            mBalancepayView.setVisibility(View.GONE);
            mUnionPayView.setVisibility(View.GONE);
            mWeixinpayView.setVisibility(View.GONE);
            mAlipayRadioButton.setChecked(true);

            mRemainTimesPayView.setVisibility(View.GONE);
        }
    }

    //no doing sth
    @Override // GarsavioPaymentCallback
    public void onCreateOrderReturn(boolean succ, OrderInfo orderInfo) {
    }

    @Override // GarsavioPaymentCallback
    public void onPaymentReturn(boolean succ) {
        //do nothing
    }

    @Override // GarsavioPaymentCallback
    public void onCheckOrderStatusReturn(String payStatus) {
        // Status "s" maps to true; any other string, null included, maps to false.
        if ("s".equals(payStatus)) {
            mPayListener.onPaymentReturn(true);
        } else {
            mPayListener.onPaymentReturn(false);
        }
    }
}

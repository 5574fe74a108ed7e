/*
 * Serves as a payment-method picker with no payment logic of its own: the host decides which
 * method rows are visible and registers one click listener per method. When Pay is pressed, the
 * fragment finds the first checked radio in a fixed order and calls that method's listener with
 * the radio button as the view. Methods without a listener, or a state with nothing checked, make
 * the press do nothing.
 */
package me.garsavio.payment;

import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.fragment.CYDoctorNetworkFragment;

/**
 * 使用fragment封装的Payment模块
 * 使用方法：
 *      1. 根据逻辑创建订单，得到orderID，金额等；
 *      2. 调用Fragment中的setXXX，设置相应内容
 *      3. 注册监听，以便得到支付结果
 */

@ContentView(idStr = "fragment_payment_520")
public class PaymentFragment520 extends CYDoctorNetworkFragment {

    @ViewBinding(idStr = "payment_button_pay")
    private Button mPayButton;

    @ViewBinding(idStr = "payment_layout_balance")
    private View mBalancepayView;
    @ViewBinding(idStr = "payment_radiobutton_balance")
    private RadioButton mBalanceRadioButton;

    @ViewBinding(idStr = "payment_layout_phone_charge_card")
    private View mPhoneChargeCardView;
    @ViewBinding(idStr = "payment_radiobutton_phone_charge_card")
    private RadioButton mPhoneChargeCardRadioButton;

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

    /**
     * One listener per payment method, set by the host; a null listener means pressing Pay for
     * that method does nothing.
     */
    private View.OnClickListener mAlipayClickListener;
    private View.OnClickListener mWeinxinPayClickListener;
    private View.OnClickListener mBalanceClickListener;
    private View.OnClickListener mUnionClickListener;
    private View.OnClickListener mPhoneBalanceClickListener;
    private View.OnClickListener mPhoneChargeCardPayClickListener;

    /**
     * Checked in the order balance, Alipay, WeChat, UnionPay, phone charge card; the first checked
     * radio wins and its listener receives that radio as the clicked view.
     */
    @ClickResponder(idStr = "payment_button_pay")
    protected void onPayButtonClick(View v) {
        if (mBalanceRadioButton.isChecked()) {
            if (mBalanceClickListener != null) {
                mBalanceClickListener.onClick(mBalanceRadioButton);
            }
        } else if (mAlipayRadioButton.isChecked()) {
            if (mAlipayClickListener != null)
                mAlipayClickListener.onClick(mAlipayRadioButton);
        } else if (mWeixinRadioButton.isChecked()) {
            if (mWeinxinPayClickListener != null)
                mWeinxinPayClickListener.onClick(mWeixinRadioButton);
        } else if (mUnionPayRadioButton.isChecked()) {
            if (mUnionClickListener != null)
                mUnionClickListener.onClick(mUnionPayRadioButton);
        } else if (mPhoneChargeCardRadioButton.isChecked()) {
            if (mPhoneChargeCardPayClickListener != null)
                mPhoneChargeCardPayClickListener.onClick(mPhoneChargeCardRadioButton);
        }
    }

    /**
     * Hides every method row without changing which radio is checked, so a hidden method can still
     * be dispatched on Pay.
     */
    public void hideAllPayMethod() {
        mAlipayView.setVisibility(View.GONE);
        mBalancepayView.setVisibility(View.GONE);
        mPhoneChargeCardView.setVisibility(View.GONE);
        mWeixinpayView.setVisibility(View.GONE);
        mBalancepayView.setVisibility(View.GONE);
        mUnionPayView.setVisibility(View.GONE);
    }

    public void showAlipay(boolean show) {
        mAlipayView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the visibility and the Alipay radio's checked state in one call, for example to show
     * Alipay as the default choice.
     */
    public void showAlipay(boolean show, boolean checked) {
        showAlipay(show);
        mAlipayRadioButton.setChecked(checked);
    }

    public void setOnAlipayClickListener(View.OnClickListener l) {
        mAlipayClickListener = l;
    }

    /**
     * Toggles only the WeChat row; the radio's checked state is left as it is.
     */
    public void showWeinxinPay(boolean show) {
        mWeixinpayView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setOnWeinxinPayClickListener(View.OnClickListener l) {
        mWeinxinPayClickListener = l;
    }

    public void showBalancePay(boolean show) {
        mBalancepayView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setOnBalanceClickListener(View.OnClickListener l) {
        mBalanceClickListener = l;
    }

    public void showUnionPay(boolean show) {
        mUnionPayView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setOnUnionClickListener(View.OnClickListener l) {
        mUnionClickListener = l;
    }

    public void setOnPhoneBalanceClickListener(View.OnClickListener l) { mPhoneBalanceClickListener = l; }

    /**
     * Toggles only the phone charge card row; its radio is still dispatched on Pay if checked.
     */
    public void showPhoneeChargeCardPay(boolean show) {
        mPhoneChargeCardView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setOnPhoneChargeCardPayClickListener(View.OnClickListener l) { mPhoneChargeCardPayClickListener = l; }

    /**
     * Hides or shows the fragment's root view; listeners and radio state are kept.
     */
    @Override
    public void hide() {
        getView().setVisibility(View.GONE);
    }

    @Override
    public void show() {
        getView().setVisibility(View.VISIBLE);
    }
}

/*
 * Presents an order-payment screen that the host fills through setters (order id, amount, title,
 * order type, listener) before the user presses Pay. A press runs startPayment, which asks
 * OnPaymentListener whether the chosen method may proceed and then gotoPay starts an Alipay
 * session through AliAppPay or MatAliPay. Results come back through onAliPayReturn,
 * onActivityResult, balance-pay callbacks or two broadcast responders. Every successful result is
 * confirmed with the server by checkOrderStatus before the listener hears onPaymentReturn, while
 * failures go to the listener directly. mIsMatPayment switches both the Alipay class and the
 * status query used.
 */
package me.garsavio.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.BroadcastResponder;
import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.base.fragment.CYDoctorNetworkFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.CheckPaymentStatusOperation;
import me.garsavio.model.network.weboperations.MatQueryPaymentOperation;
import me.garsavio.model.network.weboperations.PayWithBalanceOperation;
import me.garsavio.payment.data.OrderType;
import me.garsavio.payment.operations.WeixinPrepayInfo;
import me.garsavio.widget.dialog.AlertDialogFragment;

/**
 * 使用fragment封装的订单支付模块
 * 使用方法：
 *      1. 根据逻辑创建订单，得到orderID，金额等；
 *      2. 调用Fragment中的setXXX，设置相应内容
 *      3. 注册监听，以便得到支付结果
 */
@ContentView(idStr = "fragment_payment_520")
public class PaymentFragment44 extends CYDoctorNetworkFragment implements AliAppPay.OnAlipayReturnListener
{

    /**
     * gotoPay passes this unchanged to AliAppPay for ordinary orders and divides it by 100 for mat
     * orders.
     */
    protected float mPayAmount = 0;
    protected int mCost = 0;
    /**
     * Sent with every status query and compared against the order id carried by payment
     * broadcasts; needCreateNewOrder reports true while it is null or empty.
     */
    protected String mOrderId = "";
    protected String mOrderTitle = "";    // 用户生成支付宝预订单长标题

    protected WeixinPrepayInfo mPrepayInfo;     // 微信支付需要的信息

    /**
     * Only the non-mat status check uses this, mapped through OrderType.getOrderType.
     */
    protected OrderType.ORDER_TYPE mOrderType = OrderType.ORDER_TYPE.ORDER_TYPE_PROBLEM;
    protected boolean mPayByBalance = false;    // 医生账户余额支付
    protected boolean mCanShowAliPay = true;
    protected boolean mCanShowUnionPay = false;
    protected boolean mCanShowWeixinPay = false;
    protected boolean mNeedSuccBroadcast = false;
    /**
     * When true, gotoPay uses MatAliPay and checkOrderStatus uses MatQueryPaymentOperation with
     * its retry logic.
     */
    public boolean mIsMatPayment = false;
    public void setIsMatPayment(boolean b) {
        this.mIsMatPayment = b;
    }
    /**
     * Retry flag for the mat status query: while true the next failure triggers one more query,
     * and it is set back to true after a success or after the second failure.
     */
    public boolean matNeedReTry = true;

    public static final int ALIPAY = 1;

    public static final String PAY_METHOD_ALIPAY = "alipay";         // 支付宝
    public static final String PAY_METHOD_WEIXIN = "weixin";         // 微信
    public static final String PAY_METHOD_BALANCE = "balance";       // 余额
    public static final String PAY_METHOD_UNIONPAY = "unionpay";     // 银联
    public static final String PAY_METHOD_CHINA_MOBILE = "mobile";   // 中国移动
    public static final String PAY_METHOD_UNICOM = "unicom";         // 中国联通
    public static final String PAY_METHOD_TELECOM = "telecom";       // 中国电信
    public static final String PAY_METHOD_UNICOM_WO = "unicomwo";    // 联通沃卡支付

    private static final String PHONE_PAY_FAILD_DIALOG_TAG = "phone_pay_faild";

    @ViewBinding(idStr = "payment_radiogroup_all")
    private RadioGroup mPaymentGroup;

    @ViewBinding(idStr = "payment_layout_weixin")
    private View mWeixinpayView;
    @ViewBinding(idStr = "payment_layout_unionpay")
    private View mUnionPayView;
    @ViewBinding(idStr = "payment_radiobutton_alipay")
    private RadioButton mAlipayRadioButton;
    @ViewBinding(idStr = "payment_radiobutton_unionpay")
    private RadioButton mUnionPayRadioButton;
    @ViewBinding(idStr = "payment_layout_alipay")
    private View mAlipayView;
    @ViewBinding(idStr = "payment_button_pay")
    private Button mPayButton;

    @ViewBinding(idStr = "payment_layout_balance")
    private View mBalancepayView;
    @ViewBinding(idStr = "payment_radiobutton_balance")
    private RadioButton mBalanceRadioButton;
    @ViewBinding(idStr = "payment_radiobutton_weixin")
    private RadioButton mWeixinRadioButton;

    @ViewBinding(idStr = "payment_phonepay_textview_detail")
    private TextView mPhonePayDetailView;

    private CompoundButton.OnCheckedChangeListener mPhoneBalanceCheckedChangeLisiener;
    private AlertDialogFragment mPhonePayFailedDialog;

    /**
     * Passed to the listener's prerequisite check and switched on in gotoPay, where only ALIPAY
     * has a branch.
     */
    protected int mCurPayMethod = ALIPAY;

    // 支付等待的对话框
    protected static final String DIALOG_SUBMITING = "paying";


    public void setPayAmount(float cost) {
        mPayAmount = cost;
    }

    public void setPayCost(int cost) {
        mCost = cost;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public void setOrderTitle(String orderTitle) {
        this.mOrderTitle = orderTitle;
    }


    @ClickResponder(idStr = "payment_button_pay")
    protected void onPayButtonClick(View v) {
        // Only the Alipay radio updates the method; with any other radio checked, the previous
        // value (ALIPAY by default or whatever setCurPayMethod stored) is kept.
        if (mAlipayRadioButton.isChecked()) {
            mCurPayMethod = ALIPAY;
        }
        startPayment();
    }

    public void setOrderType(OrderType.ORDER_TYPE orderType) {
        mOrderType = orderType;
    }

    public void setWeixinPrepayInfo(WeixinPrepayInfo info) {
        mPrepayInfo = info;
    }

    public void setCanShowAliPay(boolean can) {
        // change hides the option in setting file!
        mCanShowAliPay = can && getResources().getBoolean(R.bool.show_alipay);

        // The view is null if this runs before binding; the field is still stored, so a later
        // refreshView applies it.
        if (mAlipayView != null) {
            mAlipayView.setVisibility(mCanShowAliPay ? View.VISIBLE : View.GONE);
        }
    }

    public void setCanShowWeixinPay(boolean can) {
        // Hides the WeChat row whatever is passed and leaves mCanShowWeixinPay untouched, so
        // refreshView later sets this row from that field.
        if (mWeixinpayView != null) {
            // 不显示微信
            mWeixinpayView.setVisibility(View.GONE);
        }

    }

    public void setCanShowUnionPay(boolean can) {
        // change hides the option in setting file!
        mCanShowUnionPay = can && getResources().getBoolean(R.bool.show_unionpay);

        if (mUnionPayView != null) {
            mUnionPayView.setVisibility(mCanShowUnionPay ? View.VISIBLE : View.GONE);
        }

    }

    public void setNeedSuccBroadcast(boolean b) {
        mNeedSuccBroadcast = b;
    }

    public void setPayByBalance(boolean payByBalance) {
        //禁止医生余额支付
        mPayByBalance = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    public void setOnPhoneBalanceCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
        mPhoneBalanceCheckedChangeLisiener = l;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recomputed on every resume from the same flags refreshView uses, so flags changed while
        // paused take effect here.
        mPayButton.setEnabled(isShowPayButton());
    }

    /**
     * Dereferences the bound views without null checks, so it must run after the view is bound; it
     * applies the visibility flags, picks a default radio and enables or disables Pay.
     */
    public void refreshView() {

        // 其他支付方式显示与否
        mUnionPayView.setVisibility(mCanShowUnionPay ? View.VISIBLE : View.GONE);
        mAlipayView.setVisibility(mCanShowAliPay ? View.VISIBLE : View.GONE);
        mWeixinpayView.setVisibility(mCanShowWeixinPay ? View.VISIBLE : View.GONE);
        // The balance row stays hidden even when mPayByBalance is true.
        mBalancepayView.setVisibility(View.GONE);

        if (mPayByBalance) {
            // 默认选上
            mBalanceRadioButton.setChecked(true);
        } else {
            // 其他的默认选择
            if (mCanShowAliPay) {
                mAlipayRadioButton.setChecked(true);
            } else {
                // With Alipay hidden, the WeChat radio is checked as the fallback even if its row
                // is hidden.
                mWeixinRadioButton.setChecked(true);
            }
        }

        // Example: with Alipay and UnionPay both off and balance pay false, isShowPayButton is
        // false, so the user gets a toast and a disabled button.
        if (!isShowPayButton()) {
            showToast("没有可以使用的支付方式");
            mPayButton.setEnabled(false);
        } else {
            mPayButton.setEnabled(true);
        }
    }

    /**
     * Host contract: the prerequisite check receives mCurPayMethod and can veto payment,
     * onPaymentReturn gets the final outcome, and getBalancePayOperation builds the operation that
     * payByBalance sends.
     */
    public interface OnPaymentListener {
        boolean onCheckPaymentPrerequisite(int paymentWay);
        void onPaymentReturn(boolean succ);
        WebOperation getBalancePayOperation(WebOperation.WebOperationCallback callback);
    }

    /**
     * Used without null checks in every payment path and callback, so it must be set before the
     * user can pay or any result can arrive.
     */
    private OnPaymentListener mPaymentListener = null;
    public void setOnPaymentListener(OnPaymentListener listener) {
        mPaymentListener = listener;
    }


    protected void balancePaymentReturned(Object data) {
        PayWithBalanceOperation.BalancePayResult ret =
                (PayWithBalanceOperation.BalancePayResult)data;
        // A null result or succeed == false is reported as failure at once; success goes on to
        // checkOrderStatus through paymentReturned.
        paymentReturned(ret != null && ret.succeed, "");
    }


    public void payByBalance() {
        // The progress dialog tagged "pay" is dismissed in both callbacks.
        showDialog(new ProgressDialogFragment().setTitle(getString(R.string.submitting)), "pay");
        mPaymentListener.getBalancePayOperation(new WebOperation.WebOperationCallback() {

            @Override
            public void operationExecutedSuccess(WebOperation webOperation, WebOperation.WebOperationRequestResult result) {
                // A missing result or missing data is handled as a failure with a null exception,
                // which shows the default network-error toast.
                if (result == null || result.getData() == null) {
                    this.operationExecutedFailed(webOperation, null);
                    return;
                }
                dismissDialog("pay");

                balancePaymentReturned(result.getData());
            }

            @Override
            public void operationExecutedFailed(WebOperation webOperation, Exception exception) {
                dismissDialog("pay");

                if (exception == null) {
                    showToast(R.string.default_network_error);
                } else {
                    showToast(exception.toString());
                }
                mPaymentListener.onPaymentReturn(false);
            }
        }).sendOperation(getScheduler());
    }

    /**
     * 开始支付
     */
    public void startPayment() {
        // 前置条件满足了，就开始支付
        if (mPaymentListener.onCheckPaymentPrerequisite(mCurPayMethod)) {
            // If the listener returns false nothing happens here; feedback to the user is left to
            // the host.
            gotoPay();
        }
    }

    /**
     * 查询订单状态通用方法，用于再次确认订单状态
     */
    public void checkOrderStatus() {
        // The dialog tagged "checking" is dismissed in every callback branch of both query paths.
        showDialogAllowingStateLoss(new ProgressDialogFragment().setTitle(getString(R.string.redirecting_back)), "checking");
        if (mIsMatPayment) {
            try {
                // The mat query is sent only after the calling thread pauses for 3000 ms.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            new MatQueryPaymentOperation(mOrderId, new WebOperation.WebOperationCallback() {
                @Override
                public void operationExecutedSuccess(WebOperation webOperation, WebOperation.WebOperationRequestResult result) {
                    dismissDialog("checking");
                    MatQueryPaymentOperation.QueryPayments payments = (MatQueryPaymentOperation.QueryPayments) result.getData();
                    // An empty or missing list goes to the failure handler, which may trigger the
                    // single retry.
                    if (payments.paymentList == null || payments.paymentList.size() <= 0) {
                        operationExecutedFailed(webOperation, null);
                    } else {
                        // Only the first payment entry is read; payState "0" is reported as
                        // success and any other value as failure.
                        mPaymentListener.onPaymentReturn(payments.paymentList.get(0).payState.equals("0"));
                        matNeedReTry = true;
                    }
                }

                @Override
                public void operationExecutedFailed(WebOperation webOperation, Exception e) {
                    dismissDialog("checking");
                    // Trace: the first failure clears the flag and reruns checkOrderStatus with a
                    // new dialog, pause and query; a second failure restores the flag and reports
                    // false, so each check sends at most two queries.
                    if (matNeedReTry) {
                        matNeedReTry = false;
                        checkOrderStatus();
                    } else {
                        matNeedReTry = true;
                        mPaymentListener.onPaymentReturn(false);
                    }
                }
            }).sendOperation(getScheduler());
        } else {
            new CheckPaymentStatusOperation(mOrderId, OrderType.getOrderType(mOrderType),
                new WebOperation.WebOperationCallback() {
                    @Override
                    public void operationExecutedSuccess(WebOperation webOperation, WebOperation.WebOperationRequestResult result) {
                        // The server result is a Boolean; null is routed to the failure handler,
                        // which reports false.
                        Boolean ret = (Boolean)result.getData();
                        if (ret == null) {
                            operationExecutedFailed(webOperation, null);
                        } else {
                            dismissDialog("checking");
                            mPaymentListener.onPaymentReturn(ret);
                        }
                    }
    
                    @Override
                    public void operationExecutedFailed(WebOperation webOperation, Exception e) {
                        dismissDialog("checking");
                        mPaymentListener.onPaymentReturn(false);
                    }
                }).sendOperation(getScheduler());
        }

    }

    /**
     * Any mCurPayMethod other than ALIPAY falls through the switch with no action.
     */
    private void gotoPay() {
        switch (mCurPayMethod) {
            case ALIPAY:
                if (mIsMatPayment) {
                    // Example: mPayAmount 1990 becomes 19.9 before it is handed to MatAliPay.
                    float newPrice = (float) (mPayAmount / 100.0);
                    AliAppPay alipay = new MatAliPay(getActivity(), mOrderId, mOrderTitle, newPrice, this);
                    alipay.pay();
                } else {
                    AliAppPay alipay = new AliAppPay(getActivity(), mOrderId, mOrderTitle, mPayAmount, this);
                    alipay.pay();
                }
                break;
        }

    }

    /**
     * The SDK's success is not trusted on its own; it is confirmed with the server before the host
     * is told.
     */
    @Override // AliAppPay.OnAlipayReturnListener
    public void onAliPayReturn(boolean succ) {
        // call back from payment
        if (succ) {
            checkOrderStatus();
        } else {
            mPaymentListener.onPaymentReturn(false);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQCODE_ALIPAY results are handled here; RESULT_OK triggers the server check and
        // any other code reports failure, and every request code is still passed to super.
        if (requestCode == RequestCode.REQCODE_ALIPAY) {
            if (resultCode == Activity.RESULT_OK) {
                checkOrderStatus();
            } else {
                mPaymentListener.onPaymentReturn(false);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 支付结果回调
     * @param succ  支付成功
     * @param errMsg 错误信息
     */
    public void paymentReturned(boolean succ, String errMsg) {
        // Dismisses the dialog tagged DIALOG_SUBMITING before routing: success goes to the server
        // check, failure to the listener.
        dismissDialog(DIALOG_SUBMITING);

        if (succ) {
            checkOrderStatus();
        } else {
            mPaymentListener.onPaymentReturn(succ);
        }
    }

    @BroadcastResponder(action = "payment_succeed")
    public void paymentReturned(Context context, Intent intent) {
        // Broadcasts for other orders are ignored; the success extra defaults to false when
        // absent.
        String orderId = intent.getStringExtra("h14");
        if (orderId.equals(mOrderId)) {
            if (intent.getBooleanExtra("hw22", false)) {
                checkOrderStatus();
            } else {
                mPaymentListener.onPaymentReturn(false);
            }
        }
    }

    @Override
    public void hide() {
        // Only the root view is hidden or shown; the fragment stays attached and keeps its state.
        getView().setVisibility(View.GONE);
    }

    @Override
    public void show() {
        getView().setVisibility(View.VISIBLE);
    }


    @BroadcastResponder(action = "me.garsavio.Common.Modules.Payment.GarsavioPayment.ACTION_PAYMENT_RESULT")
    public void onWeixinPayReturn(Context context, Intent intent) {
        // The result extra defaults to false, so a broadcast without it counts as failure for a
        // matching order.
        Boolean succ = intent.getBooleanExtra("me.garsavio.Common.Modules.Payment.GarsavioPayment.KEY_PAYMENT_RESULT", false);
        String orderId = intent.getStringExtra("me.garsavio.Common.Modules.Payment.GarsavioPayment.KEY_ORDER_ID");
        if (orderId.equals(mOrderId)) {
            if (succ) {
                checkOrderStatus();
            } else {
                mPaymentListener.onPaymentReturn(false);
            }
        }
    }


    public boolean needCreateNewOrder() {
        return TextUtils.isEmpty(mOrderId);
    }

    public void setCurPayMethod(int method) {
        mCurPayMethod = method;
    }

    private boolean isShowPayButton() {
        // WeChat is not counted, so a screen offering only WeChat keeps Pay disabled.
        return mCanShowAliPay || mCanShowUnionPay || mPayByBalance;
    }

}

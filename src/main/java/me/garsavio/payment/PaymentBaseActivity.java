package me.garsavio.payment;

import android.os.Bundle;

import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.payment.data.OrderType;

/**
 * 支付页的基类。The subclass's layout holds a PaymentFragment44; this class listens to it and runs
 * the order flow:
 *      1. 支付前检查 preCheckPayment；
 *      2. 需要时创建订单 getCreateOrderOperation；
 *      3. 订单返回后：失败、余额已支付 (paymentSuccess) 或去支付 (PaymentFragment44)；
 *      4. 支付结果成功时 paymentSuccess。
 * Subclasses give getBalancePayOperation protected access, which a public interface method cannot
 * take, so the listener handed to the fragment is an inner one that calls back into this class.
 */
public abstract class PaymentBaseActivity extends CYSupportNetworkActivity {

    protected static final String DIALOG_CREATING_ORDER = "creating_order";

    protected abstract String getOrderId();

    protected abstract OrderType.ORDER_TYPE getOrderType();

    protected abstract String getOrderTitle();

    protected abstract int getNeedPay();

    protected abstract WebOperation getBalancePayOperation(WebOperation.WebOperationCallback callback);

    protected abstract WebOperation getCreateOrderOperation(String paymentType, WebOperation.WebOperationCallback callback);

    /**
     * After didPaidByBalance said the order is still unpaid: true pays it from the balance instead
     * of going to an outside pay method.
     */
    protected abstract boolean shouldPayByBalance(Object result);

    /**
     * Keeps what the order result carries (ids, amount) and tells whether the server already paid
     * the order from the balance.
     */
    protected abstract boolean didPaidByBalance(Object result);

    /**
     * False stops the flow; the subclass has said why.
     */
    protected abstract boolean shouldGotoPay(Object result);

    /**
     * False stops this attempt; the subclass may start the payment again itself later.
     */
    protected abstract boolean preCheckPayment();

    protected abstract boolean needCreateNewOrder(int method);

    protected abstract PaymentFragment44 getPaymentFragment();

    /**
     * By default the screen returns RESULT_OK to its caller.
     */
    protected void paymentSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    protected boolean canShowUnionPay() {
        return false;
    }

    /**
     * The subclass finds its fragment while the layout is set (in onContentViewSet or in
     * getPaymentFragment), so the fragment is set up right after that and before the subclass's own
     * onContinueCreate code runs.
     */
    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        PaymentFragment44 fragment = getPaymentFragment();
        if (fragment != null) {
            fragment.setOnPaymentListener(mPaymentListener);
            fragment.setOrderType(getOrderType());
            fragment.setCanShowUnionPay(canShowUnionPay());
        }
    }

    private final PaymentFragment44.OnPaymentListener mPaymentListener = new PaymentFragment44.OnPaymentListener() {
        @Override
        public boolean onCheckPaymentPrerequisite(int paymentWay) {
            return PaymentBaseActivity.this.onCheckPaymentPrerequisite(paymentWay);
        }

        @Override
        public void onPaymentReturn(boolean succ) {
            PaymentBaseActivity.this.onPaymentReturn(succ);
        }

        @Override
        public WebOperation getBalancePayOperation(WebOperation.WebOperationCallback callback) {
            return PaymentBaseActivity.this.getBalancePayOperation(callback);
        }
    };

    /**
     * Returns true only when an order exists for this pay method; the fragment then pays it.
     * Otherwise the order is created and, once it returns, the payment is started again.
     */
    public boolean onCheckPaymentPrerequisite(int paymentWay) {
        if (!preCheckPayment()) {
            return false;
        }
        if (needCreateNewOrder(paymentWay)) {
            createOrder(paymentWay);
            return false;
        }
        PaymentFragment44 fragment = getPaymentFragment();
        fragment.setOrderId(getOrderId());
        fragment.setOrderTitle(getOrderTitle());
        fragment.setPayAmount(getNeedPay());
        return true;
    }

    public void onPaymentReturn(boolean succ) {
        if (succ) {
            paymentSuccess();
        } else {
            showToast("支付未完成");
        }
    }

    /**
     * PaymentFragment44 numbers the methods 1 Alipay, 2 UnionPay, 5 balance.
     */
    protected String getPaymentType(int method) {
        switch (method) {
            case 2:
                return PaymentFragment44.PAY_METHOD_UNIONPAY;
            case 5:
                return PaymentFragment44.PAY_METHOD_BALANCE;
            default:
                return PaymentFragment44.PAY_METHOD_ALIPAY;
        }
    }

    protected void createOrder(int method) {
        showDialog(getString(R.string.generating_order), DIALOG_CREATING_ORDER);
        WebOperation op = getCreateOrderOperation(getPaymentType(method), new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                dismissDialog(DIALOG_CREATING_ORDER);
                Object data = result.getData();
                if (data == null) {
                    showToast(R.string.generate_order_failed);
                    return;
                }
                onOrderReturned(data);
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                dismissDialog(DIALOG_CREATING_ORDER);
                showExceptionToast(exception);
            }
        });
        getScheduler().sendOperation(op);
    }

    /**
     * 订单返回后的决定：失败、余额已支付、余额支付或去支付。
     */
    protected void onOrderReturned(Object result) {
        if (!shouldGotoPay(result)) {
            return;
        }
        if (didPaidByBalance(result)) {
            paymentSuccess();
        } else if (shouldPayByBalance(result)) {
            getPaymentFragment().payByBalance();
        } else {
            // needCreateNewOrder now answers false, so the fragment goes on to pay this order.
            getPaymentFragment().startPayment();
        }
    }
}

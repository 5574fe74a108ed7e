package me.garsavio.payment;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.base.fragment.CYDoctorNetworkFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.CheckPaymentStatusOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.payment.data.GarsavioGoods;
import me.garsavio.payment.data.OrderInfo;
import me.garsavio.payment.data.PaymentInfo;
import me.garsavio.payment.operations.GetPaymentInfoOperation;
import me.garsavio.payment.paymethod.PaymentMethod;

/**
 * 商品支付流程：查询支付信息 → 创建订单 → 用所选支付方式支付 → 向服务器确认订单状态。
 * Each step reports to the GarsavioPaymentCallback; whether the order is paid is always taken from
 * the server.
 */
public class GarsavioPayment {

    public interface GarsavioPaymentCallback {
        void onQueryPaymentInfoReturn(boolean succ, PaymentInfo paymentInfo);
        void onCreateOrderReturn(boolean succ, OrderInfo orderInfo);
        void onPaymentReturn(boolean succ);
        /**
         * "s" when the server says the order is paid, "f" when it is not, null when it was not asked
         * or could not be reached.
         */
        void onCheckOrderStatusReturn(String payStatus);
    }

    private GarsavioPaymentCallback mCallback;
    private GarsavioGoods mGoods;
    private FragmentActivity mActivity;
    private PaymentMethod mPaymentMethod;
    private boolean mIsMatPayment = false;

    public void setPaymentCallback(GarsavioPaymentCallback callback) {
        mCallback = callback;
    }

    public void setGoods(GarsavioGoods goods) {
        mGoods = goods;
    }

    public void setPaymentMethod(FragmentActivity activity, PaymentMethod method) {
        mActivity = activity;
        mPaymentMethod = method;
    }

    /**
     * A Mat order's amount is in fen and is paid in yuan, e.g. 1990 becomes 19.9.
     */
    public void setIsMatPayment(boolean b) {
        mIsMatPayment = b;
    }

    public void queryPaymentInfo(CYDoctorNetworkFragment fragment) {
        new GetPaymentInfoOperation(mGoods, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
                PaymentInfo info = (PaymentInfo) result.getData();
                mCallback.onQueryPaymentInfoReturn(info != null, info);
            }

            @Override
            public void operationExecutedFailed(WebOperation op, Exception e) {
                mCallback.onQueryPaymentInfoReturn(false, null);
            }
        }).sendOperation(fragment.getScheduler());
    }

    /**
     * Needs a payment method set first. An order that needs nothing more (the balance covered it)
     * goes straight to the status check.
     */
    public void createOrder(final CYDoctorNetworkFragment fragment) {
        if (mPaymentMethod == null) {
            mCallback.onCreateOrderReturn(false, null);
            return;
        }
        String[] params = {
                "goods_type", mGoods.getGoodsType(),
                "goods_info", mGoods.getGoodsJSONInfo(),
                "order_type", mPaymentMethod.getPaymentPlatform()};
        SimpleOperation op = new SimpleOperation("/api/v4/goods_order/create/", OrderInfo.class, params,
                G7HttpMethod.POST, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                final OrderInfo order = (OrderInfo) result.getData();
                if (order == null) {
                    operationExecutedFailed(operation, null);
                    return;
                }
                mCallback.onCreateOrderReturn(true, order);
                if (order.needPay <= 0) {
                    checkOrderStatus(fragment, order);
                    return;
                }
                if (mIsMatPayment) {
                    order.needPay = order.needPay / 100.0;
                }
                mPaymentMethod.payOrder(mActivity, mGoods.getGoodsTitle(), mGoods.getGoodsTitle(), order,
                        new PaymentMethod.PaymentResultListener() {
                    @Override
                    public void onPaymentReturn(boolean isOrderPaySuccess) {
                        mCallback.onPaymentReturn(isOrderPaySuccess);
                        if (isOrderPaySuccess) {
                            checkOrderStatus(fragment, order);
                        } else {
                            mCallback.onCheckOrderStatusReturn(null);
                        }
                    }
                });
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception e) {
                if (fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity(), R.string.create_order_failed, Toast.LENGTH_SHORT).show();
                }
                mCallback.onCreateOrderReturn(false, null);
            }
        });
        fragment.getScheduler().sendBlockOperation(fragment.getActivity(), op);
    }

    private void checkOrderStatus(CYDoctorNetworkFragment fragment, OrderInfo order) {
        new CheckPaymentStatusOperation(order.orderId, mGoods.getGoodsType(), new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
                Boolean paid = (Boolean) result.getData();
                mCallback.onCheckOrderStatusReturn(paid != null && paid ? "s" : "f");
            }

            @Override
            public void operationExecutedFailed(WebOperation op, Exception e) {
                mCallback.onCheckOrderStatusReturn(null);
            }
        }).sendOperation(fragment.getScheduler());
    }
}

/*
 * Builds the one-yuan VIP purchase screen inside the root view inherited from the parent payment
 * fragment. Each onResume fetches the promotional payment info and shows one of three layouts: a
 * login prompt, an already-VIP notice or a pay form. The buy button maps the chosen method to a
 * code on the inherited payment component and starts payment. Payment then relies on
 * onCheckPaymentPrerequisite to create an order tagged with the promotion. The fetched PaymentInfo
 * is kept in mPaymentInfo, which both the buy handler and order creation need.
 */
package me.garsavio.askdoc.DoctorService.vip;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.account.RegisterSelectionActivity;
import me.garsavio.cyutil.image.ImageUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.user.User;
import me.garsavio.payment.AliAppPay;
import me.garsavio.payment.data.PaymentInfo;
import me.garsavio.payment.operations.GetPaymentInfoOperation;

/**
 * 1元体验购买Fragment。
 * 界面会随着服务器返回的支付信息而变化。
 */
public class OneYuanVipPayFragment extends VipPayFragment44 {

    private PaymentInfo mPaymentInfo;  // 服务器传来的支付信息

    private ViewGroup mImageLayout;  // 包含背后的图片的ViewGroup，用来调整背后图片大小
    private TextView mPriceView;
    private TextView mBalanceView;
    private RadioGroup mPayMethodsLayout;
    private Button mBuyBtn;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The inherited payment view is hidden because this fragment draws its own pay form; the
        // root loses its background and padding so the swapped-in layouts fill it.
        mPayment.getView().setVisibility(View.GONE);  // 隐藏支付视图
        mRoot.setBackgroundDrawable(null);
        mRoot.setPadding(0, 0, 0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 刷新。比如先没登录，登录后返回时要刷新
        getPaymentInfoAndRender();
    }

    private void getPaymentInfoAndRender() {
        VipGoods goods = new VipGoods(VipGoods.PROMOTE_TYPE_NEW_ASK_USER);
        EmptyWebOperationCallback cb = new EmptyWebOperationCallback(getActivity()) {
            @Override
            public void operationExecutedSuccess(WebOperation operation,
                    WebOperation.WebOperationRequestResult result) {
                mPaymentInfo = (PaymentInfo) result.getData();
                showView(mPaymentInfo);
            }
        };
        GetPaymentInfoOperation op = new GetPaymentInfoOperation(goods, cb);
        // The screen is blocked with the submitting message until the request returns; only the
        // success path is overridden here.
        getScheduler().sendBlockOperation(getActivity(), op, getString(R.string.submitting));
    }

    private void showView(PaymentInfo info) {
        View v;
        User u = User.getUser(getActivity());
        if (!u.isLoggedIn()) {
            // 1. 未登录时的界面
            v = inflateView(R.layout.layout_one_yuan_vip_unlogin);
            // Null means this layout is already shown, so the method returns without replacing the
            // view or re-rendering the price; the same holds for the other two layouts.
            if (null == v) {
                return;
            }
            v.findViewById(R.id.one_yuan_vip_btn_login).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NV.o(getActivity(), RegisterSelectionActivity.class);
                }
            });
        } else {
            if (u.isVip()) {
                // 2. 已经是Vip时的界面
                v = inflateView(R.layout.layout_one_yuan_vip_is_vip);
                if (null == v) {
                    return;
                }
            } else {
                // 3. 未开通Vip时的界面
                v = inflateView(R.layout.layout_one_yuan_vip_pay);
                if (null == v) {
                    return;
                }
                renderPayLayout(v, info);
            }
        }

        mRoot.removeAllViews();
        mRoot.addView(v);

        // Runs for all three layouts, so each one must contain the price text view and the image
        // container looked up in renderPriceView.
        renderPriceView(v, info.price);
    }

    private void renderPriceView(View root, final double price) {
        // 渲染价格
        mPriceView = (TextView) root.findViewById(R.id.one_yuan_vip_tv_price);
        mImageLayout = (ViewGroup) root.findViewById(R.id.one_yuan_vip_layout_image);
        ImageUtils.adjustHeight(mImageLayout, new ImageUtils.AdjustListener() {

            @Override
            public void onAdjust(float heightRatio) {
                // getTextSize returns pixels while setTextSize(float) takes sp, hence the
                // division; 30 px with ratio 1.5 and scaledDensity 2 gives 45 px, set as 22.5 sp.
                float textSizePX = mPriceView.getTextSize() * heightRatio;
                mPriceView.setTextSize(textSizePX / getResources().getDisplayMetrics().scaledDensity);
            }
        });
        mPriceView.setText("" + price);
    }

    private void renderPayLayout(View root, PaymentInfo info) {
        // 渲染支付相关
        mBalanceView = (TextView) root.findViewById(R.id.one_yuan_vip_tv_balance);
        mPayMethodsLayout = (RadioGroup) root.findViewById(R.id.one_yuan_vip_layout_pay_methods);
        mBuyBtn = (Button) root.findViewById(R.id.one_yuan_vip_btn_buy);

        // A positive needPay picks the hint that shows both the balance and the remaining amount;
        // a needPay of zero or less picks the balance-only hint.
        if (info.needPay > 0) {
            mBalanceView.setText(getString(R.string.usercenter_renew_vip_alipay_hint, info.balance,
                    info.needPay));
        } else {
            mBalanceView.setText(getString(R.string.usercenter_renew_vip_balancepay_hint, info.balance));
        }
        if (info.paidByBalance) {
            // 收起支付Radio组件
            mPayMethodsLayout.setVisibility(View.GONE);
        } else {
            mPayMethodsLayout.setVisibility(View.VISIBLE);
            // A default is chosen only when nothing is checked, so the user's earlier choice
            // survives a re-render.
            if (mPayMethodsLayout.getCheckedRadioButtonId() == -1) {
                // 默认选择，如果没安装支付宝就优先选银联
                if (AliAppPay.isAlipayInstalled(getActivity())) {
                    mPayMethodsLayout.check(R.id.one_yuan_vip_radio_ali_pay);
                } else {
                    mPayMethodsLayout.check(R.id.one_yuan_vip_radio_union_pay);
                }
            }
        }
        mBuyBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBuyClicked();
            }
        });
    }

    /**
     * 当发现当前已经显示了这个视图，则无需重新加载
     */
    private View inflateView(int layoutId) {
        // Each inflated view gets its layout id as its view id, so comparing it with the first
        // child's id shows whether that layout is already displayed; -1 covers an empty root.
        int id = -1;
        if (mRoot.getChildAt(0) != null) {
            id = mRoot.getChildAt(0).getId();
        }
        if (layoutId != id) {
            View v = getLayoutInflater(null).inflate(layoutId, null);
            v.setId(layoutId);
            return v;
        } else {
            return null;
        }
    }

    private void onBuyClicked() {
        // Clicks before the payment info has loaded do nothing.
        if (mPaymentInfo != null) {
            // Balance payment sets code 5, the Alipay radio 1 and the UnionPay radio 2; if no
            // radio is checked the click is ignored.
            if (mPaymentInfo.paidByBalance) {
                mPayment.setCurPayMethod(5);
            } else {
                if (mPayMethodsLayout.getCheckedRadioButtonId() == R.id.one_yuan_vip_radio_ali_pay) {
                    mPayment.setCurPayMethod(1);
                } else if (mPayMethodsLayout.getCheckedRadioButtonId() == R.id.one_yuan_vip_radio_union_pay) {
                    mPayment.setCurPayMethod(2);
                } else {
                    return;
                }
            }
            // 开始支付
            mPayment.startPayment();
        }
    }

    @Override
    public boolean onCheckPaymentPrerequisite(int payMethod) {
        // A new order is requested when the pay method differs from mMethod or no order result is
        // held. Otherwise the payment component is filled from the held order and refreshed. The
        // return value reports whether an order result is present.
        if (mMethod != payMethod || mOrderResult == null) {
            // Months is fixed at "1", and the amount is the promotional price, so mPaymentInfo
            // must already be loaded.
            WebOperation op = getCreateOrderOperation(payMethod, "1", mPaymentInfo.price);
            op.sendOperation(getScheduler());
        } else {
            mPayment.setOrderTitle("和健康开通会员");
            mPayment.setOrderId(mOrderResult.orderId);
            mPayment.setPayAmount(mOrderResult.needPay);
            mPayment.setPayByBalance(false);
            mPayment.refreshView();
        }
        return mOrderResult != null;
    }

    @Override
    protected CreateVipOrderOperation getCreateOrderOperation(int payMethod, String months, double money) {
        CreateVipOrderOperation op = super.getCreateOrderOperation(payMethod, months, money);
        // Tags the order with the same promotion type used to fetch the price, so the order
        // matches that offer.
        op.setPromoteType(VipGoods.PROMOTE_TYPE_NEW_ASK_USER);
        return op;
    }
}

/*
 * Lets the user pick one of the goods passed to update(), then creates a VIP order for it and
 * hands that order to a PaymentFragment44 that is looked up in the activity by id. update() builds
 * one row per goods into mRoot, tags each row's radio button with its goods, and clicks the first
 * row so that a selection exists. When payment starts, onCheckPaymentPrerequisite either reuses
 * the last order, if the method and month count match, or sends an order-creation request whose
 * callback starts the payment itself. onPaymentReturn shows a result dialog; on success it also
 * marks the user VIP, reloads VIP info from the server, and then calls the callback or opens home.
 * getPaymentFragment must have run before mPayment is used directly, so onActivityCreated and
 * update both call it first.
 */
package me.garsavio.askdoc.DoctorService.vip;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.G7Annotation.Utils.LogUtils;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.base.fragment.CYDoctorNetworkFragment;
import me.garsavio.cyutil.os.ViewUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.mat.MatPayGoods;
import me.garsavio.model.data.usercenter.MyVipInfo;
import me.garsavio.model.data.usercenter.VipIntro;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.User;
import me.garsavio.model.utils.RefreshService;
import me.garsavio.payment.PaymentFragment44;
import me.garsavio.payment.data.OrderType;
import me.garsavio.payment.dialog.PaymentResultDialogFragment;
import me.garsavio.widget.dialog.CYDialogFragment;
import me.garsavio.widget.widget.SingleCheckedGroupHelper;

@ContentView(idStr = "fragment_vip_pay_44")
public class VipPayFragment44 extends CYDoctorNetworkFragment implements PaymentFragment44.OnPaymentListener {

    /**
     * Written by the phone balance checkbox listener that getPaymentFragment registers.
     */
    private boolean mIsPhonePaySelected = false;
    private boolean mIsShowPhonePay = true;

    @ViewBinding(idStr = "vip_pay_linear_layout_main")
    protected ViewGroup mRoot;

    @ViewBinding(idStr = "vip_pay_fragment_payment_layout_hint")
    private View mPhonePayHintView;

    /**
     * Month count and payment method of the last order request; onCheckPaymentPrerequisite
     * compares them to decide whether mOrderResult can be reused.
     */
    protected String mMonthNum;
    protected int mMethod;
    protected PaymentFragment44 mPayment;

    /**
     * Order from the last successful creation request; it stays null until one succeeds.
     */
    protected VipOrder mOrderResult;
    protected VipAccountCallback mVipCallback;

    private String mPayFlurryName;
    private String[] mPayFlurryParams;

    private ArrayList<MatPayGoods> mGoodsList;

    private String mMonthlyVipPayDesc;

    /**
     * Goes through getPaymentFragment, so the payment fragment must already be in the activity's
     * fragment manager when this is called.
     */
    public void setPaymentNeedSuccBroadcast(boolean needSuccBroadcast) {
		getPaymentFragment().setNeedSuccBroadcast(needSuccBroadcast);
    }

    public interface VipAccountCallback {
        public void vipAccountOpened();
    }

    /**
     * 设置“话费余额支付”的可见性，默认是显示的。
     * @param isShow
     */
    public void setShowPhoneBalance(boolean isShow) {
        this.mIsShowPhonePay = isShow;
    }

    public void setFlurryParams(String flurryName, String[] flurryParams) {
        this.mPayFlurryName = flurryName;
        this.mPayFlurryParams = flurryParams;
    }

    public void setVipAccountCallback(VipAccountCallback callback) {
        this.mVipCallback = callback;
    }

    /**
     * Looks the fragment up once, in the activity's fragment manager rather than in this
     * fragment's children, and configures it then: Alipay on, union pay and WeChat off, and a
     * balance listener that records the choice and updates the hint. If no fragment has that id,
     * the cast gives null and the first setter throws NullPointerException.
     */
    protected PaymentFragment44 getPaymentFragment() {
        if (mPayment == null) {
            mPayment = (PaymentFragment44) this.getActivity().getSupportFragmentManager()
                    .findFragmentById(R.id.vip_pay_fragment_payment);
            mPayment.setCanShowUnionPay(false);
            mPayment.setCanShowAliPay(true);
            mPayment.setCanShowWeixinPay(false);
            mPayment.setOnPhoneBalanceCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mIsPhonePaySelected = isChecked;
                    updatePhoneHint();
                }
            });
        }
        return mPayment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewBinder.bindView(mRoot, this);

		// Called only so that mPayment is set before the lines below use the field directly.
		getPaymentFragment();
        //输入区域下方提示.
        ((TextView) findViewById(R.id.vip_pay_fragment_payment_hint))
                .setText(this.getString(R.string.vip_intro_unicom_hint));

        mPayment.setOrderType(OrderType.ORDER_TYPE.ORDER_TYPE_VIP);
        mPayment.setOnPaymentListener(this);
    }

    /**
     * Rebuilds the list from scratch: it clears mRoot, inflates one row per goods and puts a 1px
     * divider between rows. Example: 3 goods give 3 rows and 2 dividers, so mRoot has 5 children.
     * A null list is treated as empty, which leaves mRoot empty and nothing checked.
     */
    public void update(ArrayList<MatPayGoods> goodsList) {
        mGoodsList = goodsList;
        getPaymentFragment();
        LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        mRoot.removeAllViews();
        boolean hasSelected = false;
        if (null == goodsList) {
            goodsList = new ArrayList<MatPayGoods>();
        }
        List<View> allViews = new ArrayList<View>();
        for(int i=0;i<goodsList.size();i++){
        	MatPayGoods goods = goodsList.get(i);
        	View rootView = inflater.inflate(R.layout.mat_cell_goods, null);
        	TextView chargeTypeView = (TextView) rootView.findViewById(R.id.mat_cell_goods_tv_chargeType);
        	TextView goodsNameView = (TextView) rootView.findViewById(R.id.mat_cell_goods_tv_name);
        	TextView priceTextView = (TextView) rootView.findViewById(R.id.mat_cell_goods_tv_price);
        	TextView infoView = (TextView) rootView.findViewById(R.id.mat_cell_goods_tv_info);
        	RadioButton vipTypeRadioButton = (RadioButton) rootView.findViewById(R.id.mat_cell_goods_radiobutton);
        	// Only the first row's radio button takes clicks itself; selection is driven by
        	// mClickListener on the whole row.
        	vipTypeRadioButton.setClickable(i==0);
        	// chargeType "1" gets the per-count label and any other value the monthly label; a
        	// null chargeType throws here.
        	String chargeTypeStr = goods.chargeType.equals("1")?"按次":"包月";
        	chargeTypeView.setText(chargeTypeStr);
        	goodsNameView.setText(goods.goodsName);
        	priceTextView.setText(Html.fromHtml(this.getString(R.string.vip_pay_price, String.valueOf(goods.getPrice()))));
        	infoView.setText(goods.info);
        	// getCheckedGoods later reads this tag to find the selected goods.
        	vipTypeRadioButton.setTag(goods);
        	allViews.add(rootView);
        	
        	mRoot.addView(rootView);
        	rootView.setOnClickListener(mClickListener);
        	
        	// Adds a divider only between rows, never after the last one.
        	if (i != goodsList.size() - 1) {
    			final View line = new View(getActivity());
    			final ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  1);
    			line.setLayoutParams(lp);
    			line.setBackgroundColor(this.getResources().getColor(R.color.grouped_list_border));

    			mRoot.addView(line);
    		}
        }
        
        // Clicking the first row runs mClickListener, which checks its radio button, so
        // getCheckedGoods has a checked row before any payment starts.
        if(!hasSelected && allViews.size() > 0){
        	allViews.get(0).performClick();
        	allViews.clear();
        }
        
        updateBalanceView();
        mPayment.refreshView();
    }

    /**
     * Re-enables every view under mRoot, then disables the clicked row so the current choice can't
     * be clicked again, and makes its radio button the only checked one in mRoot. Balance payment
     * is then reset and the payment view refreshed.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	ViewUtils.enableAll(mRoot);
        	ViewUtils.disableAll(v);
        	RadioButton vipTypeRadioButton = (RadioButton) v.findViewById(R.id.mat_cell_goods_radiobutton);
        	SingleCheckedGroupHelper.check(mRoot, vipTypeRadioButton);
            
            updateBalanceView();
            mPayment.refreshView();
        }
    };

    /**
     * Balance payment is switched off on every list rebuild and on every row click.
     */
    private void updateBalanceView() {
        mPayment.setPayByBalance(false);
    }

    /**
     * Reads the tag of the checked radio button in mRoot, so a row must be checked before this is
     * called. The rows are tagged with the goods of update().
     */
    private MatPayGoods getCheckedGoods() {
        return (MatPayGoods) SingleCheckedGroupHelper.getCheckedView(mRoot).getTag();
    }

    public void checkOrderStatus() {
        mPayment.checkOrderStatus();
    }

    /**
     * Returns no operation; the order is created through onCheckPaymentPrerequisite instead.
     */
    @Override
    public WebOperation getBalancePayOperation(WebOperation.WebOperationCallback callback) {
        return null;
    }


    @Override
    public void onPaymentReturn(final boolean success) {
        // Posting to the main looper 20 ms later runs the body on the UI thread, whatever thread
        // called this method.
        Handler handler = new Handler(getActivity().getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String key = "result";
                if (success) {
                    //获取用户信息
                    User.getUser(getActivity()).setVipStatus("vip");
                    updateVipStatus();
                    RefreshService.setRefresh(RefreshService.Key.USER_CENTER);
                }
                CYDialogFragment dlg = new PaymentResultDialogFragment().setResult(success)
                        .setDuration(1500);

                dlg.setOnDismissListener(new CYDialogFragment.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A failed payment only closes the dialog. On success a registered
                        // callback takes over; without one the code opens the home action with
                        // FLAG_ACTIVITY_CLEAR_TOP.
                        if (success) {

                            if (mVipCallback != null) {
                                mVipCallback.vipAccountOpened();
                            } else {
                                NV.of(VipPayFragment44.this,
                                        Intent.FLAG_ACTIVITY_CLEAR_TOP, "me.garsavio.GarsavioIntent.ACTION_HOME");
                            }

                        }
                    }
                });
                showDialog(dlg, key);
            }
        }, 20);

    }

    /**
     * Sends a GET to /api/vip/info/ through this fragment's scheduler and copies the returned
     * status, type, bound phone and title into the cached User.
     */
    protected void updateVipStatus() {
        SimpleOperation operation = new SimpleOperation("/api/vip/info/", MyVipInfo.class,
                new String[] {}, G7HttpMethod.GET, new EmptyWebOperationCallback(this.getAppContext()){
            @Override
            public void operationExecutedSuccess(WebOperation operation,
                    WebOperation.WebOperationRequestResult result) {

                MyVipInfo info = (MyVipInfo) result.getData();
                User user = User.getUser(getActivity());
                user.setVipStatus(info.getVipStatus());
                user.setVipType(info.getVipType());
                user.setBindPhone(info.getBindPhone());
                user.setVipButtonText(info.getVipTitle());
                info.getBindPhone();

            }

        });
        operation.sendOperation(getScheduler());
    }

    /**
     * Called before paying. Returns true only when the previous order matches this method and
     * month count, after loading that order's id and amount into mPayment. Otherwise it sends a
     * new order request and returns false, and that request's callback starts the payment.
     * Example: two attempts with the same method on a monthly goods both give "1", so the second
     * attempt reuses mOrderResult. A row must already be checked.
     */
    @Override
    public boolean onCheckPaymentPrerequisite(int paymentMethod) {
        final MatPayGoods goods = getCheckedGoods();
        // A monthly goods ("包月") is one month of VIP; a goods by count ("按次") buys no month.
        final String monthNum = goods.chargeType.equals("1") ? "0" : "1";
        //如果上一个订单创建成功了, 就不要重复创建了。
        if (this.mMethod == paymentMethod && monthNum.equals(mMonthNum)
                && mOrderResult != null) {
            mPayment.setOrderTitle("和健康开通会员");
            mPayment.setOrderId(mOrderResult.orderId);
            mPayment.setPayAmount(mOrderResult.needPay);
            
            return true;
        } else {
            getCreateOrderOperation(paymentMethod, monthNum, goods.getPrice()).sendOperation(getScheduler());
            return false;
        }
    }

    /**
     * Stores the method and month count before the request is sent, so the next prerequisite check
     * compares against this request; the "loading" dialog shown here is dismissed by the callback.
     */
    protected CreateVipOrderOperation getCreateOrderOperation(int paymentMethod, String monthNum, double price) {
        this.mMethod = paymentMethod;
        this.mMonthNum = monthNum;
        this.showDialog(R.string.loading, "loading");

        // The platform is always alipay, whatever paymentMethod is.
        String pay_platform = "alipay";
        EmptyWebOperationCallback callback = new EmptyWebOperationCallback(getActivity()
                .getApplication()) {
            @Override
            public void operationExecutedSuccess(WebOperation operation,
                    WebOperation.WebOperationRequestResult result) {
                mOrderResult = (VipOrder) result.getData();
                // paidByBalance means the server has already settled the order, so the code goes
                // straight to the success path without starting an external payment.
                if (!mOrderResult.paidByBalance) {
                    dismissDialog("loading");
                    mPayment.startPayment();
                } else {
                    //直接成功
                    onPaymentReturn(true);
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                super.operationExecutedFailed(operation, exception);
                LogUtils.debug(exception);
                dismissDialog("loading");
                // The toast shows the exception's text, or the default network error string when
                // the exception is null.
                showToast(exception != null ? exception.toString() : getActivity().getString(
                        R.string.default_network_error));
            }
        };
        CreateVipOrderOperation ops = new CreateVipOrderOperation(price, monthNum,
                pay_platform, callback);
        return ops;

    }

    /**
     * Sets the hint view to GONE whatever mIsPhonePaySelected holds.
     */
    public void updatePhoneHint() {
        mPhonePayHintView.setVisibility(View.GONE);
    }

}

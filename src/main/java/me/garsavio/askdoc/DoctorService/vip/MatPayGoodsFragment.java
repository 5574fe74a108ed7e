/*
 * Builds one selectable row per goods item, each with a radio button, a count box with minus and
 * plus buttons, and a running total price, and drives the embedded PaymentFragment44 for the
 * checked row. The payment fragment is looked up lazily and limited to Alipay. Before paying,
 * onCheckPaymentPrerequisite either reuses the cached order code or sends an order-creation
 * request whose success stores the code and starts payment again. mMethod, mGoodsCode, mOrderID
 * and orderChanged together decide whether an order can be reused. After payment returns, a result
 * dialog appears and, on success, the VIP callback or home navigation follows.
 */
package me.garsavio.askdoc.DoctorService.vip;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Utils.LogUtils;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.base.fragment.CYDoctorNetworkFragment;
import me.garsavio.cyutil.os.ViewUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.mat.MatPayGoods;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.MatOperation;
import me.garsavio.payment.PaymentFragment44;
import me.garsavio.payment.data.OrderType;
import me.garsavio.payment.dialog.PaymentResultDialogFragment;
import me.garsavio.widget.dialog.CYDialogFragment;
import me.garsavio.widget.widget.SingleCheckedGroupHelper;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(idStr = "fragment_vip_pay_44")
public class MatPayGoodsFragment extends CYDoctorNetworkFragment implements PaymentFragment44.OnPaymentListener {

	/**
	 * 产品列表
	 */
	private ArrayList<MatPayGoods> mGoodsList;
	@ViewBinding(idStr = "vip_pay_linear_layout_main")
	protected ViewGroup mRoot;

	@ViewBinding(idStr = "fragment_mat_goods_total_price")
	private TextView mGoodsTotalPriceTV;

	@ViewBinding(idStr = "vip_pay_fragment_payment_layout_hint")
	private View mPhonePayHintView;

	/**
	 * Set only by getPaymentFragment; checkOrderStatus and the click handlers use it directly, so
	 * they rely on onActivityCreated or update having run first.
	 */
	protected PaymentFragment44 mPayment;

	@ViewBinding(idStr = "service_mat_chargebytime_alert")
	private TextView mChargeByTimeAlert;

	/**
	 * Mirrors the payment fragment's phone-balance checkbox through the listener installed in
	 * getPaymentFragment.
	 */
	private boolean mIsPhonePaySelected = false;
	private boolean mIsShowPhonePay = true;

	/**
	 * Count from whichever row's count box changed last; one value is shared by all rows and is
	 * multiplied by the checked goods' price when ordering and paying.
	 */
	protected int mCount;
	/**
	 * Method and goods code of the last order requested, recorded by getCreateOrderOperation
	 * before the request is sent.
	 */
	protected int mMethod;
	protected String mGoodsCode;
	/**
	 * Order code from the last successful order-creation response; while it is empty,
	 * onCheckPaymentPrerequisite always requests a new order.
	 */
	protected String mOrderID;

	protected VipAccountCallback mVipCallback;

	private String mMonthlyVipPayDesc;

	// 订单号是否已经改变，改变后需要重新创建支付窗口需要的订单号
	public boolean orderChanged = false;

	/**
	 * Goes through getPaymentFragment, so it works before onActivityCreated as long as the
	 * fragment is attached to an activity that holds the payment fragment.
	 */
	public void setPaymentNeedSuccBroadcast(boolean need) {
		getPaymentFragment().setNeedSuccBroadcast(need);
	}

	public void setShowPhoneBalance(boolean bIsShow) {
		mIsShowPhonePay = bIsShow;
	}

	private String mPayFlurryName;
	private String[] mPayFlurryParams;

	public void setFlurryParams(String flurryName, String[] flurryParams){
		this.mPayFlurryName = flurryName;
		this.mPayFlurryParams = flurryParams;
	}
	
	/**
	 * Re-enables every view under mRoot, disables the clicked row, checks the radio button inside
	 * it, then switches balance payment off and refreshes the payment view.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ViewUtils.enableAll(mRoot); // 把之前的选中项目都重新enable一下
			ViewUtils.disableAll(v); // 点击选中的

			RadioButton rb = (RadioButton) v.findViewById(R.id.mat_cell_goods_radiobutton);
			SingleCheckedGroupHelper.check(mRoot, rb);

			updateBalanceView();
			mPayment.refreshView();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Radio buttons of the current rows in display order; every button's click handler walks this
	 * list to restyle the rows.
	 */
	protected LinkedList<RadioButton> rbList;

	public void setVipAccountCallback(VipAccountCallback l) {
		mVipCallback = l;
	}

	/**
	 * Looks the payment fragment up by id in the activity's support fragment manager, so the
	 * activity layout must contain it; the pay-method settings and the phone-balance listener are
	 * applied only on the first lookup, while setIsMatPayment(true) repeats on every call.
	 */
	protected PaymentFragment44 getPaymentFragment() {
		if (null == mPayment) {
			mPayment = (PaymentFragment44) this.getActivity()
					.getSupportFragmentManager()
					.findFragmentById(R.id.vip_pay_fragment_payment);
			mPayment.setCanShowUnionPay(false);
			mPayment.setCanShowAliPay(true);
			mPayment.setCanShowWeixinPay(false);
			mPayment.setOnPhoneBalanceCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					mIsPhonePaySelected = isChecked;
					updatePhoneHint();
				}

			});
		}
		mPayment.setIsMatPayment(true);
		return mPayment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Binding must happen before update or any click handler touches mRoot, the total-price
		// view or the alert view.
		ViewBinder.bindView(mRoot, this);
		getPaymentFragment();
		((TextView)findViewById(R.id.vip_pay_fragment_payment_hint)).setText(getString(R.string.vip_intro_unicom_hint));
		mPayment.setOrderType(OrderType.ORDER_TYPE.ORDER_TYPE_VIP);
		mPayment.setOnPaymentListener(this);
	}

	/**
	 * 根据商品列表，生成商品View
	 * @param goodsList
	 */
	public void update(ArrayList<MatPayGoods> goodsList) {
		mGoodsList = goodsList;
		getPaymentFragment();
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		mRoot.removeAllViews();
		// The rows are rebuilt below, so the list of their radio buttons starts again with them.
		rbList = new LinkedList<RadioButton>();
		// A null list is treated as empty: mRoot stays cleared and only the payment view is
		// refreshed.
		if (null == goodsList) {
			goodsList = new ArrayList<MatPayGoods>();
		}
		List<View> alCheckService = new ArrayList<View>();
		for (int i = 0; i < goodsList.size(); ++i) {
			final MatPayGoods goods = goodsList.get(i);
			View layout = inflater.inflate(R.layout.fragment_mat_goods, null);

			/**
			 * 扣款方式，按时扣款还是包月，相应的扣款金额
			 */
			final TextView goodsNameView = 
					(TextView) layout.findViewById(R.id.fragment_mat_goods_tv_chargetype);
			final TextView priceTextView = 
					(TextView) layout.findViewById(R.id.fragment_mat_goods_tv_price);
			/**
			 * 购买数量以及加减按钮
			 */
			final EditText countET = (EditText) layout.findViewById(R.id.fragment_mat_goods_count);
			final TextView clickDown = (TextView)layout.findViewById(R.id.fragment_mat_goods_count_down);
			final TextView clickUp = (TextView)layout.findViewById(R.id.fragment_mat_goods_count_up);
			clickDown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Decrements only while the result stays above zero: with the text at 1, the
					// count becomes 0 and the box is left at 1.
					int count = Integer.parseInt(countET.getText().toString().trim());
					if(--count > 0) {
						countET.setText(""+count);
					}
				}
			});
			clickUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int count = Integer.parseInt(countET.getText().toString().trim());
					// At the upper end, 99 plus 1 gives 100, which is not below 100, so 99 is the
					// highest count the plus button sets.
					if(++count < 100) {
						countET.setText(""+count);
					}
				}
			});
			/**
			 * 购买该类扣款方式的radiobutton
			 */
			RadioButton vipTypeRadioButton = (RadioButton) 
					layout.findViewById(R.id.mat_cell_goods_radiobutton);
			rbList.add(vipTypeRadioButton);
			vipTypeRadioButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Styles the clicked row as active, and grays and locks the row whose button
					// is still checked; that is the previous selection, because
					// SingleCheckedGroupHelper.check runs only after this loop.
					for(RadioButton rb : rbList) {
						ViewGroup someView = (ViewGroup)rb.getParent();
						if(rb == v) {
							//选中
							goodsNameView.setTextColor(getResources().getColor(R.color.text_black));
							priceTextView.setTextColor(getResources().getColor(R.color.text_black));
							countET.setTextColor(getResources().getColor(R.color.text_black));
							clickDown.setClickable(true);
							clickUp.setClickable(true);
							countET.setFocusable(true);
							// Setting the same text fires the TextWatcher again, so mCount and the
							// total price now follow this row's count and price.
							countET.setText(countET.getText().toString());
						} else {
							if(rb.isChecked()) {
								//选中后变为没选中
								((TextView)someView.findViewById(R.id.fragment_mat_goods_tv_chargetype)).setTextColor(getResources().getColor(R.color.text_gray));
								((TextView)someView.findViewById(R.id.fragment_mat_goods_tv_price)).setTextColor(getResources().getColor(R.color.text_gray));
								((EditText)someView.findViewById(R.id.fragment_mat_goods_count)).setTextColor(getResources().getColor(R.color.text_gray));
								((EditText)someView.findViewById(R.id.fragment_mat_goods_count)).setFocusable(false);
								someView.findViewById(R.id.fragment_mat_goods_count_down).setClickable(false);
								someView.findViewById(R.id.fragment_mat_goods_count_up).setClickable(false);
							}
						}
					}
					// A chargeType of "2" hides the charge-by-time alert; any other value shows
					// it.
					mChargeByTimeAlert.setVisibility(goods.chargeType.equals("2") ? View.INVISIBLE : View.VISIBLE);
					SingleCheckedGroupHelper.check(mRoot, (RadioButton) v);
					mPayment.refreshView();
				}
			});
			// Runs on each pass of the loop and always checks the first row's button, so the first
			// goods item starts out selected.
			SingleCheckedGroupHelper.check(mRoot, rbList.size() > 0 ? rbList.get(0) : null);

			countET.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					String countStr = countET.getText().toString();
					if(TextUtils.isEmpty(countStr)) {
						mCount = 1;
						countET.setText(mCount + "");
					} else {
						mCount = Integer.parseInt(countStr.trim());
						if(mCount < 1) {
							mCount = 1;
							countET.setText(mCount + "");
						}
					}
					// Prices are integers in hundredths: a price of 1500 with a count of 3 shows
					// 45.0.
					mGoodsTotalPriceTV.setText(getString(R.string.service_mat_total_price, mCount*goods.price/100.0f));
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			goodsNameView.setText(goods.goodsName);
			// chargeType "2" selects the by-month price string, anything else the by-time one.
			priceTextView.setText(getString(goods.chargeType
					.equals("2") ? R.string.service_mat_chargebymonth_price_simple
					: R.string.service_mat_chargebytime_price_simple, goods
					.getPrice())); // 把商品信息显示出来		
			// The tag lets getCheckedItem map the checked button back to its goods.
			vipTypeRadioButton.setTag(goods);
			alCheckService.add(layout);

			mRoot.addView(layout);

			// A 1-pixel separator goes between rows but not after the last, so three goods give
			// mRoot five children.
			if (i != goodsList.size() - 1) {
				View sep = new View(getActivity());
				ViewGroup.LayoutParams slp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 1);
				sep.setLayoutParams(slp);
				sep.setBackgroundColor(getResources().getColor(
						R.color.grouped_list_border));
				mRoot.addView(sep);
			}
			
			// The first row starts active, matching the button checked above; its setText fires
			// the TextWatcher so mCount and the total start from this row, while later rows keep
			// their count buttons unclickable until selected.
			if(i == 0) {
				goodsNameView.setTextColor(getResources().getColor(R.color.text_black));
				priceTextView.setTextColor(getResources().getColor(R.color.text_black));
				countET.setTextColor(getResources().getColor(R.color.text_black));
				clickDown.setClickable(true);
				clickUp.setClickable(true);
				countET.setText(countET.getText().toString());
				mChargeByTimeAlert.setVisibility(goods.chargeType.equals("2") ? View.INVISIBLE : View.VISIBLE);
			} else {
				clickDown.setClickable(false);
				clickUp.setClickable(false);
			}
		}

		mPayment.refreshView();
	}

	/**
	 * 更新余额部分
	 */
	private void updateBalanceView() {
		mPayment.setPayByBalance(false); // 不支持余额支付
	}

	/**
	 * 获取当前被选中的商品信息
	 */
	private MatPayGoods getCheckedItem() {
		// Reads the goods tagged onto the checked row's radio button in update.
		View v = SingleCheckedGroupHelper.getCheckedView(mRoot);
		return (MatPayGoods) v.getTag();
	}

	/**
	 * 主动检查订单状态
	 */
	public void checkOrderStatus() {
		mPayment.checkOrderStatus();
	}

	@Override
	public WebOperation getBalancePayOperation(WebOperation.WebOperationCallback l) {
		return null;
	}

	@Override
	public void onPaymentReturn(final boolean succ) {
		// The result dialog is posted 20 ms later on the main looper instead of being shown from
		// inside this callback.
		Handler h = new Handler(getActivity().getMainLooper());
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				String resultDlg = "result";
				CYDialogFragment d = new PaymentResultDialogFragment()
						.setResult(succ).setDuration(1500L);

				// Only success acts after the 1500 ms dialog: the callback when set, otherwise
				// home navigation with FLAG_ACTIVITY_CLEAR_TOP; a failure just closes the dialog.
				d.setOnDismissListener(new CYDialogFragment.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (succ) {
							if (null != mVipCallback) {
								mVipCallback.vipAccountOpened();
							} else {
								NV.of(MatPayGoodsFragment.this,
										Intent.FLAG_ACTIVITY_CLEAR_TOP,
										"me.garsavio.GarsavioIntent.ACTION_HOME");
							}
						}
					}
				});
				showDialog(d, resultDlg);
			}
		}, 20);

	}

	@Override
	public boolean onCheckPaymentPrerequisite(int method) {
		MatPayGoods goods = getCheckedItem();
		// A new order is needed when the method or checked goods differ from the last order, no
		// order code exists yet, or orderChanged is set; then this returns false and the request's
		// success handler calls startPayment once the code is stored. With mOrderID empty, the
		// first call requests an order, and a later call with the same method and goods reaches
		// the else branch and pays.
		if (mMethod != method
				|| !goods.goodsCode.equals(mGoodsCode)
				|| TextUtils.isEmpty(mOrderID) || orderChanged) {
			// The total sent is price times count, for example 1500 and 3 give 4500.
			WebOperation op = getCreateOrderOperation(method, goods.goodsCode, mCount, goods.price*mCount);
			op.sendOperation(getScheduler());
			return false;
		} else {
			// Marking the order as used makes the next check create a fresh order, so each order
			// code backs one payment attempt.
			orderChanged = true;
			mPayment.setOrderTitle("Mat开通服务");
			mPayment.setOrderId(mOrderID);
			mPayment.setPayAmount(goods.price*mCount);
			return true;
		}
	}

	protected MatOperation getCreateOrderOperation(int method,
			String goodsCode, int count, int price) {
		// Stored before sending so onCheckPaymentPrerequisite can compare against them; mOrderID
		// changes only on success.
		mMethod = method;
		mGoodsCode = goodsCode;
		// The "loading" dialog is dismissed in both the success and the failure handler.
		showDialog(R.string.loading, "loading");
		EmptyWebOperationCallback l = new EmptyWebOperationCallback(getActivity().getApplication()) {

			@Override
			public void operationExecutedSuccess(WebOperation op,
					WebOperation.WebOperationRequestResult result) {
				MatOperation.MatResonseJsonObject data = (MatOperation.MatResonseJsonObject) result
						.getData();
				JSONObject json = null;
				try {
					json = new JSONObject(data.responseJsonStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mOrderID = json.optString("orderCode");
				// Clearing orderChanged lets the startPayment call that follows pass the
				// prerequisite check with the new order code.
				orderChanged = false;
				dismissDialog("loading");
				mPayment.startPayment();
			}

			@Override
			public void operationExecutedFailed(WebOperation op, Exception e) {
				super.operationExecutedFailed(op, e);
				LogUtils.debug(e);
				dismissDialog("loading");
				// Shows the exception text, or the default network error string when no exception
				// is given.
				showToast(null != e ? e.toString() : getString(R.string.default_network_error));
			}
		};
		MatOperation op = new MatOperation(
				getActivity(), "MSG_GENERATE_ORDER_REQ",
				new Object[] { "goodsCode", goodsCode, "quantity", count, "total", price }, 
				l);
		return op;
	}

	public void updatePhoneHint() {
		// The hint is hidden whatever the phone-pay selection.
		mPhonePayHintView.setVisibility(View.GONE);
	}

	/**
	 * Notified only after a successful payment's result dialog closes; when none is set, the page
	 * navigates home instead.
	 */
	public static interface VipAccountCallback {
		public void vipAccountOpened();
	}

}

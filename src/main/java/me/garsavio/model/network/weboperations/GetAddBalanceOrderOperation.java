/*
 * Creates a top-up order for the clinic account by posting the amount and, optionally, an order
 * type. The reply is parsed into a GetAddBalanceOrderResult holding the server's order number.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/*!
 * 
 * 获取充值账户订单
 * 
 */
public class GetAddBalanceOrderOperation extends
		WebPostOperation {

	private int mPayAmount;
	/**
	 * -1 means no type is sent. Only the two-argument-plus-callback constructor sets a real type.
	 */
	private int mOrderType = -1; 

	
	public GetAddBalanceOrderOperation(int orderType, int payAmount, WebOperationCallback callback) {
		super(callback);
		mOrderType = orderType;
		mPayAmount = payAmount;
		

	}
	
	public GetAddBalanceOrderOperation(int payAmount, WebOperationCallback callback) {
		super(callback);
		mPayAmount = payAmount;
		
	}

	public String buildUrlQuery() {
		return String.format("/api/clinic/balance/add_order/");
	}

	public static class GetAddBalanceOrderResult {
		public String orderId;
	}
	
	/**
	 * Values intended for orderType. They are public static but not final, so their values are not
	 * fixed.
	 */
	public static class AddBalanceOrderType
	{
		public static int ALIPAY = 0;
		public static int UNION_PAY = 1;
		public static int PHONECARD_PAY = 2;
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String string) {
		GetAddBalanceOrderResult result = new GetAddBalanceOrderResult();
		try {
			JSONObject json = new JSONObject(string);
			// A missing "order_no" leaves orderId null. Unparseable JSON instead replaces the
			// whole result with null, which is still wrapped.
			if (json.has("order_no"))
				result.orderId = json.getString("order_no");
		} catch (JSONException e) {
			result = null;
		}
		return new WebOperationRequestResult(result);
	}

	// Utility methods
	@Override
	protected String[] getPostData() {	
		String[] postData ;
		// For example, 100 with no type sends {"cost","100"}. Type 1 sends
		// {"cost","100","type","1"}.
		if(mOrderType == -1)
		{
			postData = new String[]{"cost",String.format("%d", mPayAmount)};
		}else {
			postData = new String[]{"cost",String.format("%d", mPayAmount),"type","" + mOrderType};
		}
		return postData;
	}

}

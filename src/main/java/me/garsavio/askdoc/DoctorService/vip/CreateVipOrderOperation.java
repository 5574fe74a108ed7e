/*
 * POSTs a VIP subscription order to /api/vip/subscribe_order/create/, and the response is parsed
 * into a VipOrder. Price, month count and pay platform come from the constructor. The promote type
 * is read only when getPostData builds the body, so setPromoteType must be called before the
 * operation runs.
 */
package me.garsavio.askdoc.DoctorService.vip;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebPostOperation;

public class CreateVipOrderOperation extends WebPostOperation {

	private double mPrice;
	private String mMonthNum;
	private String mPayPlatform;
	private String mPromoteType;
	
	public CreateVipOrderOperation(double price, String monthNum, String payPlatform, WebOperation.WebOperationCallback callback) {
		super(callback);
		mPrice = price;
		mMonthNum = monthNum;
		mPayPlatform = payPlatform;
	}
	
	public void setPromoteType(String type) {
		mPromoteType = type;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/vip/subscribe_order/create/";
	}

	@Override
	protected String[] getPostData() {
		// The array holds alternating key/value pairs. The price double becomes a string through
		// concatenation, so 30.0 gives "30.0".
		String[] params = {
			"price", "" + mPrice,
			"month_num", mMonthNum,
			"order_type", mPayPlatform,
			"promote_type", mPromoteType,
		};
		return params;
	}

	@Override
	protected JSONableObject prepareResultObject() {
		return new VipOrder();
	}

}

/*
 * Sends a single order code as MSG_QUERY_ORDER_REQ and parses the reply's orderList into
 * QueryOrders.
 */
package me.garsavio.model.network.weboperations;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.mat.MatPayOrder;

public class MatQueryOrderOperation extends MatOperation {

	public static class QueryOrders extends MatResonseJsonObject {
		@JSONDict(key = "orderList")
		public ArrayList<MatPayOrder> orderList;
	}
	
	private String orderCode;
	
	public MatQueryOrderOperation(String orderCode,
			WebOperationCallback callback) {
		super(callback);
		this.orderCode = orderCode;
	}

	@Override
	protected String getRequestData() {
		// The code is read at send time, so a null orderCode goes out in the request rather than
		// failing here.
		return format2MatJsonString("MSG_QUERY_ORDER_REQ", new Object[] { 
	    	"orderCode", orderCode });
	}
	
	@Override
	protected JSONableObject prepareResultObject(){
		return new QueryOrders();
	}

}

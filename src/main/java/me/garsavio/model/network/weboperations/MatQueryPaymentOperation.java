/*
 * Sends an order code as MSG_QUERY_PAYMENTS_REQ and parses the reply's paymentList into
 * QueryPayments objects.
 */
package me.garsavio.model.network.weboperations;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.mat.MatPayment;

public class MatQueryPaymentOperation extends MatOperation {

	public static class QueryPayments extends MatResonseJsonObject {
		@JSONDict(key = "paymentList")
		public ArrayList<MatPayment> paymentList;
	}
	
	private String orderCode;
	
	public MatQueryPaymentOperation(String orderCode,
			WebOperationCallback callback) {
		super(callback);
		this.orderCode = orderCode;
	}

	@Override
	protected String getRequestData() {
		// Only orderCode is sent, read from the field when the request is built.
		return format2MatJsonString("MSG_QUERY_PAYMENTS_REQ", new Object[] { 
	    	"orderCode", orderCode });
	}
	
	@Override
	protected JSONableObject prepareResultObject(){
		return new QueryPayments();
	}

}

/*
 * Asks for the usable services, optionally for one charge type, and parses the reply's serviceList
 * into MatServiceList.
 */
package me.garsavio.model.network.weboperations;

import android.text.TextUtils;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.mat.MatPayService;

public class MatQueryUsableServiceOperation extends MatOperation {

	public static class MatServiceList extends MatResonseJsonObject {
		@JSONDict(key = "serviceList")
		public ArrayList<MatPayService> serviceList;
	}
	
	private String chargeType;
	
	public MatQueryUsableServiceOperation(String chargeType,
			WebOperationCallback callback) {
		super(callback);
		this.chargeType = chargeType;
	}
	
	/**
	 * chargeType stays null here, so the request carries no parameters.
	 */
	public MatQueryUsableServiceOperation(
			WebOperationCallback callback) {
		super(callback);
	}

	@Override
	protected String getRequestData() {
		Object[] datas = null;
		// A null or empty chargeType leaves datas null, and format2MatJsonString is then called
		// without a parameter array.
		if (!TextUtils.isEmpty(chargeType)) {
			datas = new Object[] { "chargeType", chargeType };
		}
		
		return format2MatJsonString("MSG_QUERY_USABLE_SERVICE_REQ", datas);
	}
	
	@Override
	protected JSONableObject prepareResultObject(){
		return new MatServiceList();
	}

}

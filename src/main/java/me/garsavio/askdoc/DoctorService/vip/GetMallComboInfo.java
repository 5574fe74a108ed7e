/*
 * A GET operation for /mall/combo/info/ whose JSON response is parsed into a MallComboInfo and
 * passed to the callback given to the constructor.
 */
package me.garsavio.askdoc.DoctorService.vip;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

public class GetMallComboInfo extends WebGetOperation {

	public GetMallComboInfo(WebOperation.WebOperationCallback callback) {
		super(callback);
	}

	@Override
	public String buildUrlQuery() {
		return "/mall/combo/info/";
	}

	@Override
	protected JSONableObject prepareResultObject() {
		return new MallComboInfo();
	}

}

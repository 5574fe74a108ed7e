/*
 * Fetches one drug's detail by id with a GET request and parses the JSON reply into a
 * DrugDetailInfo result.
 */
package me.garsavio.knowledge.operations;

import android.content.Context;

import me.garsavio.knowledge.data.DrugDetailInfo;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过药品id获得药品的详情
 *
 */
public class GetDrugDetailWebOperation extends WebGetOperation {

	private String mDrugId; //the id of drug to query.

	/**
	 * 根据Id获得药品详情
	 * @param itemId 药品的id
	 * @param callback
	 */
	public GetDrugDetailWebOperation(String itemId, WebOperation.WebOperationCallback callback) {
		super(callback);
		this.mDrugId = itemId;
	}

	@Override
	public String buildUrlQuery() {
		// The id is not encoded, e.g. id 7 gives /api/drugdetail/7/.
		return String.format("/api/drugdetail/%s/", mDrugId);
	}

	@Override
	protected WebOperation.WebOperationRequestResult parseResponseString(Context context, String string) {
		WebOperation.WebOperationRequestResult result = null;

		try {
			JSONObject response = new JSONObject(string);
			DrugDetailInfo info = (DrugDetailInfo)new DrugDetailInfo().fromJSONObject(response);
			// Set after parsing, so the requested id is the one kept; on a JSON error the stack
			// trace is printed and this method returns null.
			info.setDrugId(mDrugId);
			result = new WebOperation.WebOperationRequestResult(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

}

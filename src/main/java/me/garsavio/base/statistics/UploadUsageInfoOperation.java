/*
 * Builds the POST request that uploads a batch of usage records. The JSON objects handed to the
 * constructor are joined into one JSON array string and posted under the form field "data" to the
 * click-count path. The response parse step returns null, so no result object is produced.
 */
package me.garsavio.base.statistics;

import android.content.Context;

import java.util.Iterator;
import java.util.LinkedList;

import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebPostOperation;

import org.json.JSONObject;

public class UploadUsageInfoOperation extends WebPostOperation{
	public LinkedList<JSONObject> mJsonObjects;

	public UploadUsageInfoOperation(LinkedList<JSONObject> jsonObjects, WebOperation.WebOperationCallback callback) {
		super(callback);
		mJsonObjects = jsonObjects;
	}

	@Override
	public String buildUrlQuery() {
		return String.format("/api/click_count/");
	}

	@Override
	protected WebOperation.WebOperationRequestResult parseResponseString(Context context, String responseString) {
		return null;
	}
	
	@Override
	protected String[] getPostData(){
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		Iterator<JSONObject> iter = mJsonObjects.iterator();
		// The first item is written without a comma and each later one is preceded by one. Records
		// a, b and c give "[a,b,c]", and an empty list skips both steps and gives "[]".
		if (iter.hasNext()){
			builder.append(iter.next().toString());
		}
		while(iter.hasNext()) {
			builder.append(",");
			builder.append(iter.next().toString());
		}
		builder.append("]");
		String dataJson = builder.toString();
		return new String[]{"data", dataJson};
	}

}

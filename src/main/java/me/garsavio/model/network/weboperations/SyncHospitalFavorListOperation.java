/*
 * Syncs collected hospital ids to the hospital favourites endpoint as one query parameter; it
 * sends no body and returns a null result.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;
import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

public class SyncHospitalFavorListOperation extends WebPostOperation {

	private String mCollectedIdStr = "";

	public SyncHospitalFavorListOperation(ArrayList<String> collectedIdList, WebOperationCallback callback) {
		super(callback);

		// Joins ids with "|", so ["2","4"] gives "2|4"; a null or empty list leaves it empty.
		if(collectedIdList !=null) {
			StringBuilder s = new StringBuilder();
			for(int i = 0;i < collectedIdList.size();i++) {
				if(i > 0) {
					s.append("|");
				}
				s.append(collectedIdList.get(i));
			}
			mCollectedIdStr = s.toString();
		}
	}

	@Override
	public String buildUrlQuery() {
		// An empty id string leaves no query; otherwise "2|4" is sent URL-encoded as ?id=2%7C4.
		return String.format("/api/favor/hospital/%s",TextUtils.isEmpty(mCollectedIdStr)?"":"?id="+ URLEncoder.encode(mCollectedIdStr));
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String jsonRetString) {
		return null;
	}

	@Override
	protected String[] getPostData() {
		return null;
	}
}

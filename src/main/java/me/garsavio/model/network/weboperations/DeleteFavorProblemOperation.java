/*
 * Sends a POST of cancel=1 to the problem's collect endpoint, which removes the problem from the
 * user's favourites. The reply body is ignored.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

// 取消收藏问题
public class DeleteFavorProblemOperation extends WebPostOperation {

	private String id;

	public DeleteFavorProblemOperation(String id, WebOperationCallback callback) {
		super(callback);
		this.id = id;
	}
	
	public String buildUrlQuery() {
		// The id is placed into the path as given. A null id formats as "null".
		return String.format("/api/problem/%s/collect/", id);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context, String string) {
		// No result object is produced, so callers get only success or failure from the base
		// class.
		return null;
	}
	
	// Utility methods
	@Override
	protected String[] getPostData() {
		String[] postData = {
			"cancel","1"
		};
		
		return postData;
	}

}

/*
 * Deletes a problem with a body-less POST to its deletion path. The reply is discarded.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

public class DeleteProblemOperation extends WebPostOperation {

	private String problemId;

	public DeleteProblemOperation(String problemId, WebOperationCallback callback) {
		super(callback);
		this.problemId = problemId;
	}

	@Override
	public String buildUrlQuery() {
		return String.format("/api/problem/%s/deletion/", problemId);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String string) {

		return null;
	}

	// Utility methods
	@Override
	protected String[] getPostData() {
		// A null body: the problem id travels only in the URL.
		return null;
	}

}

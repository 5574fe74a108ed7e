/*
 * Deletes a stored patient profile by sending a DELETE request with the profile id in the query
 * string. The reply body is ignored.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

public class DeletePatientProfileInfoOperation extends WebDeleteOperation {

	private int id;

	public DeletePatientProfileInfoOperation(int id,
			WebOperationCallback callback) {
		super(callback);
		this.id = id;
	}

	@Override
	public String buildUrlQuery() {
		// For example, id 7 gives /api/patient_profile/?id=7.
		return String.format("/api/patient_profile/?id=%d", id);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String string) {
		return null;
	}

}

/*
 * Posts a nickname and photo URL change for the current user, sending only the fields that are
 * non-empty.
 */
package me.garsavio.model.network;

import android.text.TextUtils;

import java.util.ArrayList;

import me.garsavio.model.network.weboperations.WebPostOperation;

public class ModUserInfoOperation extends WebPostOperation {

	private String nickname;
	private String photoUrl;

	public ModUserInfoOperation(String nickname, String photoUrl,
			WebOperation.WebOperationCallback callback) {
		super(callback);
		this.nickname = nickname;
		this.photoUrl = photoUrl;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/v4/personal_info";
	}

	@Override
	protected String[] getPostData() {
		// Returns a flat name/value array; for example a nickname "Ann" with no photo gives
		// {"nick_name", "Ann"}.
		ArrayList<String> params = new ArrayList<String>();
		if (!TextUtils.isEmpty(nickname)) {
			params.add("nick_name");
			params.add(nickname);
		}
		if (!TextUtils.isEmpty(photoUrl)) {
			params.add("image");
			params.add(photoUrl);
		}
		return params.toArray(new String[0]);
	}
}

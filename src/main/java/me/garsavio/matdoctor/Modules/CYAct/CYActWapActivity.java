/*
 * A web-view screen for event pages. When a login launched from it comes back and the user is
 * logged in, it reloads the page built by buildWapUrl; every other result goes to the parent
 * class.
 */
package me.garsavio.matdoctor.Modules.CYAct;

import android.content.Intent;

import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.user.User;

public class CYActWapActivity extends CommonWebViewActivity40 {
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the login result arrives while the user is still logged out, nothing happens, and the
		// base class never sees it.
		if (requestCode == RequestCode.REQCODE_LOGIN) {
			if (User.getUser(this).isLoggedIn()) {
				getWebViewFragment().loadUrl(buildWapUrl());
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}

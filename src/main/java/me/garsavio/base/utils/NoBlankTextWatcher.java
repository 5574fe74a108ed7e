package me.garsavio.base.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Keeps a view (usually a send button) enabled only while the watched text is not blank.
 */
public class NoBlankTextWatcher implements TextWatcher {

	private View mTarget;

	public NoBlankTextWatcher(View target) {
		mTarget = target;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		mTarget.setEnabled(s != null && s.toString().trim().length() > 0);
	}
}

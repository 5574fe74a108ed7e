/*
 * Base activity that adds a custom action bar, a membership gate, a PIN lock and a double-back
 * exit to every subclass. checkPrerequisite decides whether creation goes on, and onContinueCreate
 * then sets up the action bar. onResume and onPause bracket the foreground period: they set and
 * clear topMostActivity and turn PinCodeManager on and off, and that manager can either unwind the
 * stack to the home page or open CheckPinActivity. Register and login results are handled here,
 * and every intent started for a result first passes through MeizuUtils.
 */
package me.garsavio.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import me.garsavio.G7Annotation.Activities.G7SupportActivity;
import me.garsavio.G7Annotation.Annotation.NullEntry;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.base.annotation.DoubleBack;
import me.garsavio.base.annotation.MembershipRequired;
import me.garsavio.base.fragment.GarsavioLoadingFragment;
import me.garsavio.base.meizu.MeizuUtils;
import me.garsavio.base.view.GarsavioActionBar;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.GarsavioApp;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.datamanager.PinCodeManager;
import me.garsavio.model.user.User;

@URLRegister
public abstract class CYSupportActivity extends G7SupportActivity {
	protected GarsavioActionBar mActionBar = null;
	private long mLastBackTime = 0;

	/**
	 * Creates the wrapper lazily. If it reports its view as not set up, the field is cleared and
	 * null is returned, so callers must handle null, and the next call builds it again.
	 */
	public GarsavioActionBar getCYSupportActionBar() {
		if (mActionBar == null) {
			getSupportActionBar().setCustomView(R.layout.view_action_bar);
			mActionBar = new GarsavioActionBar(this);
		}

		if (!mActionBar.isViewInited()) {
			mActionBar = null;
		}

		return mActionBar;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is stored before parseExtras so that extras are read from it rather than
		// from the intent that first started the activity.
		setIntent(intent);
		parseExtras();
	}

	protected boolean needApplyMembership() {
		return this.getClass().getAnnotation(MembershipRequired.class) != null &&
			GarsavioApp.getInstance().isVipEnabled() &&
			!isMember();
	}

	protected boolean isMember() {
        return User.getUser(this).isVip();
	}

	@Override
	protected boolean checkPrerequisite() {
		boolean isOk = super.checkPrerequisite();

		// A gated activity finishes itself and reports the prerequisite as failed; unless the
		// annotation's clz is NullEntry, it also opens that class, forwarding the "an_from" extra.
		if (isOk && needApplyMembership()) {
			finish();

			String from = getIntent().getStringExtra("an_from");
			MembershipRequired ann = this.getClass().getAnnotation(MembershipRequired.class);
			if(!ann.clz().equals(NullEntry.class))
				NV.o(this, ann.clz(), "an_from", from);

			isOk = false;
		}

		return isOk;
	}

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		GarsavioActionBar actionBar = getCYSupportActionBar();
		if (actionBar != null) {
			actionBar.showBackBtn(true);
		}
		CYSupportActivity.enableDebugIfDebug(this, getSupportActionBar().getCustomView().findViewById(R.id.debug));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// topMostActivity points at this activity only between onResume and onPause.
		GarsavioApp.topMostActivity = this;
		// While the manager asks to return home, each resumed activity finishes unless it
		// overrides isHomePage to return true.
		if (PinCodeManager.needReturnToHome() && !isHomePage()) {
			finish();
		} else {
			PinCodeManager.activate();
			if (needCheckPinCode() && PinCodeManager.needCheckPinCode(this)) {
				NV.o(this, CheckPinActivity.class);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		GarsavioApp.topMostActivity = null;
		PinCodeManager.deactivate();
	}

	protected boolean needCheckPinCode() {
        return User.getUser(this).isLoggedIn();
	}

	protected boolean isHomePage() {
		return false;
	}

	@Override
	public void onBackPressed() {
		// Example: a press at 10000 ms shows the toast and records the time; a press at 11500
		// exits, while one at 12500 shows the toast again. Because mLastBackTime starts at 0, the
		// first press always shows the toast.
		if (backToExitApp()) {
			long backTime = System.currentTimeMillis();
			if (backTime - mLastBackTime > 2000) {
				// 每两次按返回键,退出的间隔
				Toast.makeText(this, "再按一次返回键退出和健康", Toast.LENGTH_SHORT).show();
				mLastBackTime = backTime;
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		getCYSupportActionBar().setTitle(title);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For register and login codes, any result other than OK finishes this activity, and super
		// is never called.
		if (RequestCode.REQCODE_REGISTER == requestCode || RequestCode.REQCODE_LOGIN == requestCode) {
			if (resultCode != Activity.RESULT_OK) {
				finish();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected boolean backToExitApp() {
		return this.getClass().getAnnotation(DoubleBack.class) != null;
	}

	@Override
    protected boolean hasLoggedIn() {
        return User.getUser(getApplicationContext()).isLoggedIn();
    }

	protected GarsavioLoadingFragment getLoadingFragment() {
		GarsavioLoadingFragment fragment = (GarsavioLoadingFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_loading);
		return fragment;
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// A null result from MeizuUtils means the original intent is used unchanged.
		Intent newIntent = MeizuUtils.getMeizuIntent(intent);

		if (newIntent != null) {
			super.startActivityForResult(newIntent, requestCode);
		} else {
			super.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Static so that other FragmentActivity types can reuse it; the view is shown only in debug
	 * builds, and a null view is ignored.
	 */
	public static void enableDebugIfDebug(FragmentActivity activity, View debugView) {
		if (GarsavioApp.DEBUG) {
			if (debugView != null) {
				debugView.setVisibility(View.VISIBLE);
			}
		}
	}
}

/*
 * Base activity on top of G7Activity that adds VIP gating, PIN lock checks, an exit that needs two
 * back presses, and a lazily made action bar. checkPrerequisite closes the activity when its class
 * is annotated @MembershipRequired and the user isn't VIP, and it can redirect to the class named
 * in the annotation. onResume and onPause keep GarsavioApp.topMostActivity set and PinCodeManager
 * active only while the activity is in front. A register or login result that isn't OK closes the
 * activity.
 */
package me.garsavio.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import me.garsavio.G7Annotation.Activities.G7Activity;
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

/**
 * 业务相关的Activity应该继承该Activity。
 */
@URLRegister
public abstract class CYDoctorActivity40 extends G7Activity {
    private GarsavioActionBar mActionBar = null;

    private long mLastBackTime = 0L;

    /**
     * Wraps the view with id action_bar; if the wrapper reports its view isn't initialised, it is
     * dropped and null is returned, so the next call tries again. Callers must handle null, as
     * onContinueCreate does.
     */
    public GarsavioActionBar getCYSupportActionBar() {
        if (mActionBar == null) {
            mActionBar = new GarsavioActionBar(this, findViewById(R.id.action_bar));
        }
        if (!mActionBar.isViewInited()) {
            mActionBar = null;
        }
        return mActionBar;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before parseExtras, so the extras are read from the new intent and
        // not from the one that first started the activity.
        setIntent(intent);
        parseExtras();
    }

    protected boolean needApplyMembership() {
        return this.getClass().getAnnotation(MembershipRequired.class) != null && !isMember();

    }

    protected boolean isMember() {
        return User.getUser(this).isVip();
    }

    @Override
    protected boolean checkPrerequisite() {
        boolean result = super.checkPrerequisite();
        // Closes the activity and opens the annotation's clz with the incoming an_from extra; when
        // clz is NullEntry it only closes. Returning false stops the rest of creation.
        if (result && needApplyMembership()) {
            this.finish();

            final String actionFrom = getIntent().getStringExtra("an_from");

            MembershipRequired required = getClass().getAnnotation(MembershipRequired.class);

            if (!required.clz().equals(NullEntry.class)) {
                NV.o(this, required.clz(), "an_from",
                        actionFrom);
            }

            return false;
        }
        return result;
    }

    @Override
	protected void onContinueCreate(Bundle savedInstanceState) {

        super.onContinueCreate(savedInstanceState);

        final GarsavioActionBar actionBar = getCYSupportActionBar();
        if (actionBar != null) {
            actionBar.showBackBtn(true);
        }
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
        // Cleared in onPause, so it points at this activity only while it is resumed.
        GarsavioApp.topMostActivity = this;

        // While PinCodeManager asks to return home, each activity whose isHomePage is false closes
        // itself on resume, which unwinds the stack to the home page.
        if (PinCodeManager.needReturnToHome() && !isHomePage()) {
            finish();
        } else {
            PinCodeManager.activate();
            // By default the PIN screen is opened only for logged-in users, through
            // needCheckPinCode.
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

        if (backToExitApp()) {
            // Example: presses at 0 ms and 1500 ms mean the first press shows the toast and the
            // second (1500 ≤ 2000) exits; a press after 2500 ms would show the toast again.
            // Because mLastBackTime starts at 0, the first press always shows the toast.
            long current = System.currentTimeMillis();
            if (current - mLastBackTime > 2000) {
                Toast.makeText(this, "再按一次返回键退出和健康", Toast.LENGTH_SHORT).show();
                mLastBackTime = current;
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Register and login results are handled here and not passed to super; a result that isn't
        // OK closes this activity.
        if (requestCode == RequestCode.REQCODE_REGISTER
                || requestCode == RequestCode.REQCODE_LOGIN) {
            if (resultCode != RESULT_OK) {
                this.finish();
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
        GarsavioLoadingFragment fragment = (GarsavioLoadingFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragment_loading);
        return fragment;
    }
    
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Starts the replacement intent when MeizuUtils returns one; otherwise starts the
        // original.
        Intent meizu460Intent = MeizuUtils.getMeizuIntent(intent);
        if (meizu460Intent != null) {
            super.startActivityForResult(meizu460Intent, requestCode);
        } else {
            super.startActivityForResult(intent, requestCode);
        }
    }
}

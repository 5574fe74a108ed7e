/*
 * Gives ActionBarActivity subclasses an annotation-driven lifecycle. onCreate sets full-screen
 * flags, announces a launch of the main activity, then either sends the user to the login target
 * from the LoginRequired annotation or runs onContinueCreate, which sets the layout, parses extras
 * and registers a local receiver. Each setContentView overload ends in onContentViewSet, so view
 * binding and click wiring see the current layout. onDestroy releases the receiver and pending
 * handler work and flushes the HTTP response cache. Toasts accept an optional gravity, and dialogs
 * are added with a transaction that tolerates a saved state.
 */
package me.garsavio.G7Annotation.Activities;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.HttpResponseCache;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.lang.reflect.Method;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.FullScreen;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.G7Annotation.Annotation.NullEntry;
import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.OS.SafeHandler;
import me.garsavio.G7Annotation.Utils.BroadcastUtils;
import me.garsavio.G7Annotation.Utils.ClickUtils;
import me.garsavio.G7Annotation.Utils.IntentArgsParser;
import me.garsavio.G7Annotation.Utils.ReflectUtils;
import me.garsavio.G7Annotation.Utils.ViewBinder;

public abstract class G7SupportActivity extends ActionBarActivity {

    /**
     * Tag under which showProgressDialog adds its dialog and dismissProgressDialog looks it up.
     */
    protected static final String PROGRESS_DIALOG_TAG = "progress_dialog";

    /**
     * Non-null only while a receiver from onContinueCreate is registered; onDestroy unregisters it
     * and resets the field.
     */
    protected BroadcastReceiver mBroadcastReceiver = null;

    /**
     * Lazily created by getSafeHandler; onDestroy empties its queue and drops the reference.
     */
    private SafeHandler mSafeHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If this is a FullScreen activity, requestWindowFeature
        FullScreen fsAnan = this.getClass().getAnnotation(FullScreen.class);

        // requestWindowFeature has to precede setting any content; the layout comes later in
        // onContinueCreate, so the order here is required.
        if (fsAnan != null) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Comes before checkPrerequisite, so the launch broadcast is sent even if the login check
        // redirects.
        if (this.getClass().getName().equals(NV.getMainActivityName())) {
            // If this is the main activity, broadcast a user launch.
            Intent intent = new Intent();
            intent.setAction("g7_user_launch");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        // A failed check has already finished the activity and started the login target, so the
        // rest of creation is skipped.
        if (!checkPrerequisite())
            return;

        onContinueCreate(savedInstanceState);
    }

    @TargetApi(14)
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }

        // Below API 14 HttpResponseCache is unavailable and no flush happens; failures in the
        // reflective call are printed and ignored.
        if (Build.VERSION.SDK_INT >= 14) {
            // TRY TO flush HttpResponseCache
            HttpResponseCache cache = HttpResponseCache.getInstalled();
            if (cache != null) {
                try {
                    Class<?> clazz = Class.forName("android.net.http.HttpResponseCache");
                    Method method = clazz.getMethod("flush");
                    method.invoke(cache);
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
        }

        if (mSafeHandler != null) {
            // Removing with a null token drops all queued callbacks and messages, so none run
            // against a destroyed activity.
            mSafeHandler.removeCallbacksAndMessages(null);
            mSafeHandler = null;
        }
    }

    /*
     * 重载此函数，做onCreate所想要做的。本函数会在登陆检查通过后调用。
     */
    protected void onContinueCreate(Bundle savedInstanceState) {
        // Layout choice: a non-zero id is used directly; otherwise the name is resolved, e.g.
        // idStr "main" maps to the layout named main, and if no such layout exists getIdentifier
        // gives 0 and setContentView is skipped.
        ContentView cvAnan = this.getClass().getAnnotation(ContentView.class);
        if (cvAnan != null) {
            int layoutId = cvAnan.id();
            if (layoutId == 0) {
                String layoutIdStr = cvAnan.idStr();
                if (!TextUtils.isEmpty(layoutIdStr)) {
                    layoutId = getResources().getIdentifier(layoutIdStr, "layout", getPackageName());
                }
            }
            if (layoutId != 0)
                setContentView(layoutId);
        }
        parseExtras();

        // Prevents a double registration when a subclass already set a receiver or this method is
        // called again.
        if (mBroadcastReceiver == null) {
            Pair<BroadcastReceiver, IntentFilter> pair = BroadcastUtils.p(this, this);
            // With a null pair nothing is registered and onDestroy skips the unregister step.
            if (pair != null) {
                mBroadcastReceiver = pair.first;
                LocalBroadcastManager.getInstance(this).registerReceiver(pair.first, pair.second);
            }
        }
    }

    protected boolean checkPrerequisite() {

        // The protected activity finishes before the login target starts, so backing out of login
        // does not return to it.
        if (needLogin()) {
            finish();
            String fromTag = getIntent().getStringExtra("an_from");
            LoginRequired lrAnan = this.getClass().getAnnotation(LoginRequired.class);
            Intent intent = null;
            // The default needLogin guarantees the annotation here; a real entry class is
            // preferred, with NullEntry meaning none was given, in which case the action is used.
            if (!lrAnan.entry().equals(NullEntry.class)) {
                intent = NV.buildIntent(this, lrAnan.entry(), "an_from", fromTag);
            } else {
                intent = NV.buildIntent(this, lrAnan.action(), "an_from", fromTag);
            }
            // All original extras travel on to the login target together with an_from.
            if (getIntent().getExtras() != null) intent.putExtras(getIntent().getExtras());
            startActivity(intent);

            return false;
        }
        return true;
    }

    protected void onContentViewSet() {
        // Every setContentView overload ends here, so binding always targets the freshly set
        // views.
        ViewBinder.bindView(this, this);
        ClickUtils.p(this, this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onContentViewSet();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onContentViewSet();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        ViewBinder.bindView(this, this);
        onContentViewSet();
    }

    // 子类可以重载此方法，在其中实现登录检查。
    protected boolean hasLoggedIn() {
        // With this default false, each LoginRequired activity redirects unless a subclass
        // overrides it.
        return false;
    }

    protected boolean needLogin() {
        return (this.getClass().getAnnotation(LoginRequired.class) != null) && !hasLoggedIn();
    }

    protected void parseExtras() {
        IntentArgsParser.parseIntent(this, getIntent().getExtras());
    }

    private Toast mToast;

    /**
     * A null gravity keeps the toast's default position; otherwise it is placed with zero x and y
     * offsets.
     */
    protected void showToast(String text, int duration, Integer gravity) {
        // Cancelling the shown toast lets the new one appear at once rather than wait for it.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(this, text, duration);
        if (gravity != null) {
            mToast.setGravity(gravity, 0, 0);
        }
        mToast.show();
    }

    protected void showToast(String text, int duration) {
        showToast(text, duration, null);
    }

    protected void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    protected void showToast(int resId) {
        showToast(getString(resId), Toast.LENGTH_SHORT);
    }

    protected void showToast(int resId, int duration) {
        showToast(getString(resId), duration);
    }

    protected void open(Class<?> cls, Object... extras) {
        NV.o(this, cls, extras);
    }

    protected void openForResult(int requestCode, Class<?> cls, Object... extras) {
        NV.or(this, requestCode, cls, extras);
    }

    public void showDialog(DialogFragment dialogFrag, String tag) {
        try {
            FragmentManager m = getSupportFragmentManager();

            // Set the state flags that DialogFragment.show() would set, then commit allowing state loss.
            ReflectUtils.setFieldValue(dialogFrag, "mDismissed", false);
            // These names must match private fields of the support DialogFragment; if one is not
            // found, NoSuchFieldException is printed before the transaction begins, so nothing is
            // shown.
            ReflectUtils.setFieldValue(dialogFrag, "mShownByMe", true);
            FragmentTransaction ft = m.beginTransaction();
            ft.add(dialogFrag, tag);
            // Unlike a plain commit, this does not throw after onSaveInstanceState; the dialog may
            // be lost if the activity is later recreated from saved state.
            ft.commitAllowingStateLoss();

        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void showDialog(String msg, String tag) {
        showDialog(new ProgressDialogFragment().setTitle(msg), tag);
    }

    public void showDialog(int msgId, String tag) {
        showDialog(getString(msgId), tag);
    }

    public void dismissDialog(String tag) {
        // Assumes the tagged fragment is a DialogFragment; a missing tag yields null and the call
        // does nothing.
        DialogFragment df = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
        if (df != null) {
            try {
                // dismiss() can throw IllegalStateException after state is saved; it is printed
                // and the dialog stays.
                df.dismiss();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void showProgressDialog() {
        showProgressDialog(null);
    }

    public void showProgressDialog(String msg) {
        ProgressDialogFragment dialog = new ProgressDialogFragment();
        dialog.setTitle(msg);
        showDialog(dialog, PROGRESS_DIALOG_TAG);
    }

    public void dismissProgressDialog() {
        dismissDialog(PROGRESS_DIALOG_TAG);
    }

    protected SafeHandler getSafeHandler() {
        // Built on first request; a call after onDestroy builds a new handler.
        if (mSafeHandler == null) {
            mSafeHandler = new SafeHandler(this);
        }
        return mSafeHandler;
    }
}

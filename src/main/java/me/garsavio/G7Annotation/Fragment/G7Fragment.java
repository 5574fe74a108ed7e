/*
 * Base fragment that inflates its layout from a @ContentView annotation, binds views and click
 * handlers, and keeps a local broadcast receiver registered while attached. The receiver lives
 * from onAttach to onDetach. The inflated view is cached in mContentView and reused when the view
 * is recreated; onDestroyView detaches it from its old parent. The argument bundle goes to
 * IntentArgsParser in both onCreate and setArguments. Toast and dialog helpers work through the
 * hosting activity's support fragment manager.
 */
package me.garsavio.G7Annotation.Fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.G7Annotation.Utils.BroadcastUtils;
import me.garsavio.G7Annotation.Utils.ClickUtils;
import me.garsavio.G7Annotation.Utils.IntentArgsParser;
import me.garsavio.G7Annotation.Utils.ViewBinder;

public class G7Fragment extends Fragment {

    public static final String ACTION_ON_VIEW_CREATED = "action_on_view_created";

    /**
     * Cached root view; once it is set, onCreateView returns it again instead of inflating, so
     * bound fields keep pointing at the same views after the view is recreated.
     */
    protected View mContentView = null;

    protected BroadcastReceiver mBroadcastReceiver = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (mBroadcastReceiver == null) {
            Pair<BroadcastReceiver, IntentFilter> pair = BroadcastUtils.p(getActivity(), this);
            // A null pair leaves mBroadcastReceiver null, so nothing is registered and onDetach
            // skips unregistering.
            if (pair != null) {
                mBroadcastReceiver = pair.first;
                LocalBroadcastManager.getInstance(activity).registerReceiver(pair.first, pair.second);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs here and again in setArguments, so the parsed fields match the bundle whether it
        // was set before or after creation.
        parseExtras();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            ContentView contentView = getClass().getAnnotation(ContentView.class);
            if (contentView != null) {
                int resId = contentView.id();
                // An id of 0 means the layout is named by idStr instead; e.g. idStr
                // "fragment_home" is looked up as layout "fragment_home" in the activity's
                // package.
                if (resId == 0) {
                    resId = getResources().getIdentifier(contentView.idStr(),
                            "layout", getActivity().getPackageName());
                }

                mContentView = inflater.inflate(resId, container, false);

                // Binding runs before initView, so subclass setup already sees the bound view
                // fields and click handlers.
                ViewBinder.bindView(mContentView, this);

                ClickUtils.bindClicks(mContentView, this);

                initView(mContentView);

                return mContentView;
            }

            // Without the annotation nothing is cached, so every later call falls through to this
            // line again.
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        return mContentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Sent on every view creation through the local broadcast manager, so only receivers
        // registered in this process hear it.
        Intent intent = new Intent(ACTION_ON_VIEW_CREATED);
        LocalBroadcastManager.getInstance(view.getContext()).sendBroadcast(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // detach the cached content view from its parent so it can be reused
        ((ViewGroup) mContentView.getParent()).removeView(mContentView);
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);

        parseExtras();
    }

    protected void parseExtras() {
        IntentArgsParser.parseIntent(this, getArguments());
    }

    protected void initView(View contentView) {
    }

    protected void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    protected void showToast(String text, int length) {
        Toast.makeText(getActivity(), text, length).show();
    }

    protected void showToast(int resId) {
        showToast(getString(resId), Toast.LENGTH_SHORT);
    }

    protected void showToast(int resId, int length) {
        showToast(getString(resId), length);
    }

    public void showDialog(DialogFragment dialogFrag) {
        // The class name is the default tag, so dismissDialog with that name finds the dialog
        // later.
        showDialog(dialogFrag, dialogFrag.getClass().getName());
    }

    public void showDialog(DialogFragment dialogFrag, String tag) {
        // show throws IllegalStateException once the manager has saved its state; here that
        // failure is only printed and the dialog does not appear.
        try {
            dialogFrag.show(getActivity().getSupportFragmentManager(), tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用commitAllowingStateLoss的方式来添加dialog.
     */
    public void showDialogAllowingStateLoss(DialogFragment dialogFrag, String tag) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(dialogFrag, tag);
        ft.commitAllowingStateLoss();
    }

    public void showDialog(String msg, String tag) {
        ProgressDialogFragment dialogFragment = new ProgressDialogFragment().setTitle(msg);
        showDialog(dialogFragment, tag);
    }

    public void showDialog(int msgId, String tag) {
        showDialog(getString(msgId), tag);
    }

    public void dismissDialog(String tag) {
        // Looks up the tag in the activity's manager, so only a dialog added there under that tag
        // is dismissed; an unknown tag does nothing.
        DialogFragment dialogFrag = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
        if (dialogFrag != null) {
            try {
                dialogFrag.dismiss();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public View findViewById(int id) {
        // Searches the view returned by getView, so it works only between onCreateView and
        // onDestroyView.
        return getView().findViewById(id);
    }

    public Context getAppContext() {
        return getActivity().getApplicationContext();
    }
}

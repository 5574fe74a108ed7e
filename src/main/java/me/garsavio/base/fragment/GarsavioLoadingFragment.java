/*
 * Overlay fragment with a progress indicator and a hint text that switches between loading, error
 * and empty states. Each state first makes the fragment visible through a fragment transaction. It
 * then sets the progress visibility, the hint text and a drawable above the hint. Only the error
 * state, when a callback exists, makes the whole view a retry button; the loading state and the
 * shown empty state clear that listener. The default hints are read in onCreate, so the overloads
 * that use them need onCreate to have run.
 */
package me.garsavio.base.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Fragment.G7Fragment;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "loading_view")
public class GarsavioLoadingFragment extends G7Fragment {
    public static interface GarsavioLoadingViewCallback {
        void onRetryClicked();
    }

    private GarsavioLoadingViewCallback mCallback;
    @ViewBinding(idStr = "loading_progress")
    private View mLoadingProgress;
    @ViewBinding(idStr = "loading_tip")
    private TextView mLoadingHint;

    private String mDefaultErrorHint;
    private String mDefaultEmptyHint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDefaultErrorHint = this.getString(R.string.default_network_error);
        mDefaultEmptyHint = this.getString(R.string.no_content);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void setCallback(GarsavioLoadingViewCallback callback) {
        mCallback = callback;
    }

    /**
     * The fragment-manager check turns this into a no-op while the fragment is not added.
     */
    public void show() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
        }
    }

    public void hide() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();
        }
    }

    /**
     * Uses the bound views and getView, so it needs the fragment's view to exist. Passing 0 for
     * every drawable removes any image left over from an earlier error or empty state.
     */
    public void showLoading(String loadingHint) {
        show();
        mLoadingProgress.setVisibility(View.VISIBLE);
        mLoadingHint.setText(loadingHint);
        mLoadingHint.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        this.getView().setOnClickListener(null);
    }

    public void showLoading() {
        showLoading("");
    }

    public void showError(String errorHint, int errorImg) {
        show();
        mLoadingProgress.setVisibility(View.GONE);
        mLoadingHint.setText(errorHint);
        mLoadingHint.setCompoundDrawablesWithIntrinsicBounds(0, errorImg, 0, 0);
        // Clickability is decided here: if no callback exists yet, the view stays unclickable
        // until showError is called again.
        if (mCallback != null) {
            getView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mCallback.onRetryClicked();

                }
            });
        } else {
            getView().setOnClickListener(null);
        }
    }

    public void showError(String errorHint) {
        showError(errorHint, 0);
    }

    public void showError(int errorImg) {
        showError(mDefaultErrorHint, errorImg);
    }

    public void showError() {
        showError(mDefaultErrorHint);
    }

    /**
     * Passing false hides the whole fragment and ignores the hint and image arguments.
     */
    public void showEmpty(boolean show, String emptyHint, int emptyImg) {
        if (show) {
            show();
            mLoadingProgress.setVisibility(View.GONE);
            mLoadingHint.setText(emptyHint);
            mLoadingHint.setCompoundDrawablesWithIntrinsicBounds(0, emptyImg, 0, 0);
            getView().setOnClickListener(null);
        } else {
            hide();
        }
    }

    public void showEmpty(boolean show, String emptyHint) {
        showEmpty(show, emptyHint, 0);
    }

    public void showEmpty(boolean show, int emptyImg) {
        showEmpty(show, mDefaultEmptyHint, emptyImg);
    }

    public void showEmpty(boolean show) {
        showEmpty(show, mDefaultEmptyHint, 0);
    }
}

/*
 * Base fragment that lazily builds and caches an action-bar helper, exposes the host activity as a
 * CYSupportActivity, and toggles the visibility of its own root view. getGarsavioActionBar picks
 * the helper's constructor from the overridable useDefaultActionBar flag. It drops the helper
 * again when the helper's view failed to initialise, so callers must check the result for null.
 * show, hide and isShow do nothing, or report false, until the fragment has a view.
 */
package me.garsavio.base.fragment;

import android.app.Activity;
import android.view.View;

import me.garsavio.G7Annotation.Fragment.G7Fragment;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.base.view.GarsavioFragmentActionBar;
import me.garsavio.matdoctor.R;

public class CYDoctorFragment extends G7Fragment {

  private GarsavioFragmentActionBar mGarsavioActionBar = null;
  
  /**
   * While the cached helper is null it is rebuilt on each call, so a view that was not ready on
   * one call is tried again on the next. A non-default bar looks up R.id.action_bar in the host
   * activity, so the activity must be attached.
   */
  public GarsavioFragmentActionBar getGarsavioActionBar() {
    if (mGarsavioActionBar == null) {
    	if (useDefaultActionBar()) {
            mGarsavioActionBar = new GarsavioFragmentActionBar(this);
		} else {
	        mGarsavioActionBar = new GarsavioFragmentActionBar(this, getActivity().findViewById(R.id.action_bar));
		}
        if (!mGarsavioActionBar.isViewInited()) {
            mGarsavioActionBar = null;
        }
    }
    
    return mGarsavioActionBar;
  }
  
  /**
   * Throws instead of returning null when the host is missing or of another type, so callers can
   * use the result directly.
   */
  protected CYSupportActivity getCYDoctorActivity() {
    Activity activity = getActivity();
    if (!(activity instanceof CYSupportActivity)) {
      throw new IllegalAccessError("Parent activity class mush be CYSupportActivity");
    }

    return (CYSupportActivity) activity;
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onStart() {
    super.onStart();

  }

  @Override
  public void onResume() {
    super.onResume();

  }

  public void hide() {
    if (getView() != null) {
      getView().setVisibility(View.GONE);
    }
  }

  public void show() {
    if (getView() != null) {
      getView().setVisibility(View.VISIBLE);
    }
  }

  /**
   * isShown also needs every ancestor to be visible and attached to a window, so this can still be
   * false after show().
   */
  public boolean isShow() {
    return getView() != null ? getView().isShown() : false;
  }
  
  /**
   * Subclasses return false to bind the helper to the activity's existing action_bar view.
   */
  protected boolean useDefaultActionBar() {
	  return true;
  }

}

/*
 * Ties the action bar helper to a fragment. It reuses the activity-level setup, and when a
 * right-side view is inflated it also runs ViewBinder.bindView and ClickUtils.p for the fragment
 * against the fragment's root view.
 */
package me.garsavio.base.view;

import android.support.v7.app.ActionBarActivity;
import android.view.View;

import me.garsavio.G7Annotation.Fragment.G7Fragment;
import me.garsavio.G7Annotation.Utils.ClickUtils;
import me.garsavio.G7Annotation.Utils.ViewBinder;

public class GarsavioFragmentActionBar extends GarsavioActionBar {

	private G7Fragment mFragment;
	
	/**
	 * Use the custom view of the activity's support ActionBar.
	 */
	public GarsavioFragmentActionBar(G7Fragment fragment) {
		// The fragment's activity must be an ActionBarActivity for this cast to succeed.
		super((ActionBarActivity)fragment.getActivity());
		mFragment = fragment;
	}
	
	/**
	 * Use ActionBar defined outside of this fragment.
	 */
	public GarsavioFragmentActionBar(G7Fragment fragment, View actionBar) {
		super(fragment.getActivity(), actionBar);
		mFragment = fragment;
	}
	
	@Override
	public void setRightNaviView(int id) {
		// The base call rebinds the bar and the activity first; the fragment is bound afterwards,
		// using its current view.
		super.setRightNaviView(id);
		ViewBinder.bindView(mFragment.getView(), mFragment);
		ClickUtils.p(mFragment.getView(), mFragment);
	}
}

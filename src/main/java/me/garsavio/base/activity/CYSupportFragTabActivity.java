/*
 * Hosts one fragment per tab in a FragmentTabHost whose built-in tab strip is hidden. Subclasses
 * supply the tab count, the ids and the fragment classes, and createTabs adds the tabs in index
 * order once onContinueCreate has set up the host. The selected tab's tag is saved in
 * onSaveInstanceState and reselected in onRestoreInstanceState, falling back to the first tab.
 * Each lifecycle callback also writes an entry to the file log.
 */
package me.garsavio.base.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.View;
import android.widget.TabHost;

import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.cyutil.os.LogUtils;
import me.garsavio.matdoctor.R;

public abstract class CYSupportFragTabActivity extends CYSupportNetworkActivity {

	private static final String TAB_KEY = "tab";
	@ViewBinding(id = android.R.id.tabhost)
	protected FragmentTabHost mTabHost;

	abstract protected int getTabCount();

	abstract protected Class<?> getFragmentForTabId(String tabId);

	abstract protected String getTabId(int index);

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		// setup must run before any addTab call; with the strip gone, tabs change only through
		// setCurrentTab or the subclass's own UI.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.cy_tab_content);
		findViewById(android.R.id.tabs).setVisibility(View.GONE);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				onTabSelected(tabId);
			}
		});
		createTabs();
	}

	protected void onTabSelected(String tabId) {}

	protected FragmentTabHost getTabHost() {
		return mTabHost;
	}

	protected void createTabs() {
		// Each tab id serves as both the tag and the indicator text. For example, with a count of
		// 3, the tabs getTabId(0), getTabId(1) and getTabId(2) are added in that order.
		for (int i = 0; i < getTabCount(); ++i) {
			String tabId = getTabId(i);
			mTabHost.addTab(mTabHost.newTabSpec(tabId).setIndicator(tabId),
				getFragmentForTabId(tabId), getBundleForTabId(tabId));
		}
	}

	/**
	 * The argument is a zero-based position, not a tag.
	 */
	protected void setCurrentTab(int tabId) {
		mTabHost.setCurrentTab(tabId);
	}

	/**
	 * The default null gives tab fragments no arguments; override it to pass a Bundle for each
	 * tab.
	 */
	protected Bundle getBundleForTabId(String tabId) {
		return null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtils.fileLog(this, getClass().getSimpleName() + ": " +  "saveInstanceState - " + mTabHost.getCurrentTabTag());
		// Stored under TAB_KEY so that onRestoreInstanceState can reselect the same tag.
		outState.putString(TAB_KEY, mTabHost.getCurrentTabTag());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		LogUtils.fileLog(this, getClass().getSimpleName() + ": " +  "onRestoreState");

		// An absent bundle gives an empty tag, so it takes the same first-tab fallback as a
		// missing or empty saved tag.
		String tag = savedInstanceState != null ? savedInstanceState.getString(TAB_KEY) : "";

		if (savedInstanceState != null) {
			if (!TextUtils.isEmpty(tag)) {
				LogUtils.fileLog(this, getClass().getSimpleName() + ": " +  "restore bundle is " + tag);
			} else {
				LogUtils.fileLog(this, getClass().getSimpleName() + ": " +  "restore bundle is " + "empty");
			}
		} else {
			LogUtils.fileLog(this, getClass().getSimpleName() + ": " +  "restore with no bundle" );
		}

		// With no bundle, the first tab is selected; otherwise the saved tag is used when it is
		// non-empty, and getTabId(0) when it is not.
		if (savedInstanceState == null || mTabHost == null) {
			mTabHost.setCurrentTabByTag(getTabId(0));
			return;
		}

		if (!TextUtils.isEmpty(tag)) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString(TAB_KEY));
		} else {
			mTabHost.setCurrentTabByTag(getTabId(0));
		}
	}

	/**
	 * The lifecycle overrides from here on call super and then only add a file-log entry.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.fileLog(this, getClass().getSimpleName() + ": " +  "onStop");
	}

	@Override
	protected void onStart() {
		super.onStart();

		LogUtils.fileLog(this, getClass().getSimpleName() + ": " +  "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();

		LogUtils.fileLog(this, getClass().getSimpleName() + ": " +  "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.fileLog(this, getClass().getSimpleName() + ": " +  "onPause");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// onCreate only logs whether a saved tag exists; the tab is actually selected in
		// onRestoreInstanceState.
		super.onCreate(savedInstanceState);

		LogUtils.fileLog(this, getClass().getSimpleName() + ": " +  "onCreate");

		if (savedInstanceState != null) {
			String tag = savedInstanceState.getString(TAB_KEY);
			if (!TextUtils.isEmpty(tag)) {
				LogUtils.fileLog(this, getClass().getSimpleName() + ": " +  "ceate bundle is " + tag);
			} else {
				LogUtils.fileLog(this, getClass().getSimpleName() + ": " +  "create bundle is " + "empty");
			}
		} else {
			LogUtils.fileLog(this, getClass().getSimpleName() + ": " +  "create with no bundle" );
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		LogUtils.fileLog(this, getClass().getSimpleName() + ": " +  "onDestroy");
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		LogUtils.fileLog(this, getClass().getSimpleName() + ": " +  "onRestart");
	}
}

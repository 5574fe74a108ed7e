package me.garsavio.base.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import me.garsavio.G7Annotation.Annotation.ViewBinding;

/**
 * Tab screen whose pages sit in a ViewPager (id tab_pager in the subclass layout); like
 * CYSupportFragTabActivity, subclasses supply the count, ids and fragment class of each tab and
 * switch pages from their own tab views.
 */
public abstract class CYSupportFragTabPagerActivity extends CYSupportNetworkActivity {

	@ViewBinding(idStr = "tab_pager")
	protected ViewPager mViewPager;

	abstract protected int getTabCount();

	abstract protected Class<?> getFragmentForTabId(String tabId);

	abstract protected String getTabId(int index);

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		createTabs();
	}

	/**
	 * Page i holds the fragment of getTabId(i), with getBundleForTabId as its arguments.
	 * Subclasses that override this call super first, so mViewPager has its pages.
	 */
	protected void createTabs() {
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				String tabId = getTabId(position);
				return Fragment.instantiate(CYSupportFragTabPagerActivity.this,
					getFragmentForTabId(tabId).getName(), getBundleForTabId(tabId));
			}

			@Override
			public int getCount() {
				return getTabCount();
			}
		});
	}

	/**
	 * Null means the tab fragment gets no arguments.
	 */
	protected Bundle getBundleForTabId(String tabId) {
		return null;
	}
}

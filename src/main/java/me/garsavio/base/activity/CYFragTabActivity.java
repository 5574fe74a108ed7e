/*
 * Base for activities whose content is a FragmentTabHost with its tab strip hidden, so tabs are
 * switched only from code. Subclasses supply the tab count, the ids and the fragment classes, and
 * createTabs adds the tabs during onContinueCreate. Each tab id is used both as the tab's tag and
 * as its indicator label. The current tag is saved in onSaveInstanceState and selected again in
 * onRestoreInstanceState, with the first tab as the fallback. Every lifecycle callback writes a
 * file log line with the class name.
 */
package me.garsavio.base.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.View;
import android.widget.TabHost;

import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.cyutil.os.LogUtils;

public abstract class CYFragTabActivity extends CYDoctorNetworkActivity40 {
    private static final String TAB_KEY = "tab";

    @ViewBinding(id = android.R.id.tabhost)
    protected FragmentTabHost mTabHost;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        
        // The container id is resolved at runtime from the resource name cy_tab_content; the tab
        // widget is hidden, so tabs change only through setCurrentTab or by tag.
        mTabHost.setup(this, getSupportFragmentManager(), getResources()
                .getIdentifier("cy_tab_content", "id", getPackageName()));
        findViewById(android.R.id.tabs).setVisibility(View.GONE);

        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                onTabSelected(tabId);
            }
        });

        createTabs();
    }
    
    protected FragmentTabHost getTabHost() {
        return mTabHost;
    }

    /**
     * Each id from getTabId becomes the tab's tag, and setCurrentTabByTag later matches on that
     * id.
     */
    protected void createTabs() {
        for (int i = 0; i < getTabCount(); ++i) {
            String tabId = getTabId(i);
            mTabHost.addTab(mTabHost.newTabSpec(tabId)
                    .setIndicator(tabId), getFragmentForTabId(tabId),
                    getBundleForTabId(tabId));
        }
    }

    protected abstract int getTabCount();

    protected abstract String getTabId(int index);

    protected abstract Class<?> getFragmentForTabId(String tabId);

    /**
     * Null means the tab's fragment gets no arguments.
     */
    protected Bundle getBundleForTabId(String tabId) {
        return null;
    }

    protected void onTabSelected(String tabId) {
        // Do nothing here, Override this method in sub-class.
    }

    protected void setCurrentTab(int index) {
        mTabHost.setCurrentTab(index);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtils.fileLog(this, this.getClass().getSimpleName()
                + ": " + "saveInstanceState - " + mTabHost.getCurrentTabTag());
        // The saved tag is what onRestoreInstanceState selects again.
        outState.putString(TAB_KEY, mTabHost.getCurrentTabTag());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LogUtils.fileLog(this, this.getClass().getSimpleName()
                + ": " + "onRestoreState");
        // Holds the saved tag, or an empty string when there is no state.
        String bundle = savedInstanceState != null ? savedInstanceState.getString(TAB_KEY) : "";
        if (savedInstanceState != null) {
            if (!TextUtils.isEmpty(bundle)) {
                LogUtils.fileLog(this, this.getClass().getSimpleName()
                        + ": " + "restore bundle is " + bundle);
            } else {
                LogUtils.fileLog(this, this.getClass().getSimpleName()
                        + ": " + "restore bundle is " + "empty");
            }
        } else {
            LogUtils.fileLog(this, this.getClass().getSimpleName()
                    + ": " + "restore with no bundle");
        }
        // Example: a saved tag "x" selects the tab tagged "x"; a missing or empty tag, or no
        // state, selects getTabId(0).
        if (savedInstanceState != null && mTabHost != null) {
            if (!TextUtils.isEmpty(bundle)) {
                mTabHost.setCurrentTabByTag(savedInstanceState.getString(TAB_KEY));
            } else {
                mTabHost.setCurrentTabByTag(getTabId(0));
            }
        } else {
            mTabHost.setCurrentTabByTag(getTabId(0));
        }
        
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.fileLog(this, this.getClass().getSimpleName()
                + ": " + "onStop");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.fileLog(this, this.getClass().getSimpleName()
                + ": " + "onStart");
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.fileLog(this, this.getClass().getSimpleName()
                + ": " + "onResume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.fileLog(this, this.getClass().getSimpleName()
                + ": " + "onPause");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.fileLog(this, this.getClass().getSimpleName()
                + ": " + "onCreate");
        if (savedInstanceState != null) {
            // Only logs the saved tag; the tab itself is selected in onRestoreInstanceState.
            String bundle = savedInstanceState.getString(TAB_KEY);
            if (!TextUtils.isEmpty(bundle)) {
                LogUtils.fileLog(this, this.getClass().getSimpleName()
                        + ": " + "ceate bundle is " + bundle);
            } else {
                LogUtils.fileLog(this, this.getClass().getSimpleName()
                        + ": " + "create bundle is " + "empty");
            }
        } else {
            LogUtils.fileLog(this, this.getClass().getSimpleName()
                    + ": " + "create with no bundle");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.fileLog(this, this.getClass().getSimpleName()
                + ": " + "onDestroy");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtils.fileLog(this, this.getClass().getSimpleName()
                + ": " + "onRestart");
    }
}

/*
 * Horizontal tab bar driving a FragmentTabHost found in the activity under android.R.id.tabhost.
 * setup must run before addTab, which uses the host; each addTab adds a weighted view tagged with
 * its id, registers the fragment class and switches tabs on click. Tab changes come back through
 * onTabChanged, which updates each view's tab_text.
 */
package me.garsavio.widget.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import me.garsavio.matdoctor.R;

public class FragmentTabWidget extends LinearLayout implements TabHost.OnTabChangeListener {
    private FragmentTabHost mTabHost;

    @TargetApi(11)
    public FragmentTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FragmentTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentTabWidget(Context context) {
        super(context);
    }

    public void setup(FragmentActivity fragmentActivity, int frameLayoutId) {
        setOrientation(LinearLayout.HORIZONTAL);

        mTabHost = (FragmentTabHost)fragmentActivity.findViewById(android.R.id.tabhost);
        mTabHost.setup(getContext(), fragmentActivity.getSupportFragmentManager(), frameLayoutId);
        mTabHost.setOnTabChangedListener(this);
    }

    public void addTab(final String tabId, int tabViewId, Class<?> fragClz) {
        View tabView = inflate(getContext(), tabViewId, null);
        addTab(tabId, tabView, fragClz);
    }

    public void addTab(final String tabId, View tabView, Class<?> fragClz) {
        // A divider goes before every tab but the first; this code never tags it, so onTabChanged
        // skips it.
        if(getChildCount() > 0) {
            inflate(getContext(), R.layout.view_vertical_divider, this);
        }

        // Width 0 with weight 1 gives every tab an equal share of the bar's width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        addView(tabView, params);
        tabView.setTag(tabId);

        mTabHost.addTab(mTabHost.newTabSpec(tabId).setIndicator(tabId), fragClz, null);
        tabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabHost.setCurrentTabByTag(tabId);
            }
        });

    }

    @Override
    public void onTabChanged(String tabId) {
        for (int i = 0; i < getChildCount(); i++) {
            View tabView = getChildAt(i);

            // Tagged views must contain a CheckedTextView with id tab_text; each one whose tag
            // equals the new id is checked and every other is cleared.
            if (tabView.getTag() != null) {
                CheckedTextView tabTextView = (CheckedTextView) tabView.findViewById(R.id.tab_text);

                if (tabView.getTag().equals(tabId)) {
                    tabTextView.setChecked(true);
                } else {
                    tabTextView.setChecked(false);
                }
            }
        }
    }
}

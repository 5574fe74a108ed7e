/*
 * Two-page pager screen with pharmacies at position 0 and hospitals at position 1. getTabId maps
 * positions to the ids "p" and "h", and getFragmentForTabId maps those ids to fragment classes.
 * Tab clicks move the pager, each page change disables the current tab's button and enables the
 * other, and createTabs picks the starting page from the argument bound to "f0".
 */
package me.garsavio.knowledge.nearby;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.base.activity.CYSupportFragTabPagerActivity;
import me.garsavio.matdoctor.R;

/**
 * 附近就医/药店 Activity
 * 
 */
@ContentView(idStr = "activity_nearby_tab")
public class NearbyTabActivity extends CYSupportFragTabPagerActivity {
    /**
     * 用来索引附近药店页面
     */
    public final static String TAB_PHARMACY = "p";
    /**
     * 用来索引附近医院页面
     */
    public final static String TAB_HOSPITAL = "h";
    /**
     * 表示当前页面
     */
    @IntentArgs(key = "f0")
    private String mTabIndex = TAB_PHARMACY;

    /**
     * 加载 Activity 生命周期
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置标题
        setTitle(R.string.nearby);
    }

    /**
     * 实现 Tab 点击事件（点击对应标签时 Viewpager 跳转到该页）
     * 
     */
    @ClickResponder(idStr = {
            "nearby_tab_pharmacy", "nearby_tab_hospital",
    })
    protected void onClickClinics(View v) {
        // The button ids must match those listed in the annotation; any other view id is ignored.
        if (v.getId() == R.id.nearby_tab_pharmacy) {
            mViewPager.setCurrentItem(0);
        } else if (v.getId() == R.id.nearby_tab_hospital) {
            mViewPager.setCurrentItem(1);
        }
    }

    @Override
    protected String getTabId(final int position) {
        // Any position other than 0 maps to the hospital id.
        return position == 0 ? TAB_PHARMACY : TAB_HOSPITAL;
    }

    @Override
    protected int getTabCount() {
        return 2;
    }

    /**
     * 重写 Tab 的生成方式。TAB_PHARMACY 时返回 NearbyPharmacyFragment，否则返回 NearbyHospitalFragment
     */
    @Override
    protected Class<?> getFragmentForTabId(String tabId) {
        // Any id other than "p" yields the hospital fragment.
        return tabId.equals(TAB_PHARMACY) ?
                NearbyPharmacyFragment.class : NearbyHospitalFragment.class;
    }

    /**
     * 监听 Pager 的页面切换，当前页对应的标签设为不可点击，另一个标签设为可点击。
     * 
     */
    @Override
    protected void createTabs() {
        super.createTabs();
        // The listener is attached after the base has built the tabs, before the starting page is
        // chosen below.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // The current page's button is disabled and the other enabled, so tapping the
                // already-selected tab does nothing.
                findViewById(R.id.nearby_tab_pharmacy).setEnabled(position != 0);
                findViewById(R.id.nearby_tab_hospital).setEnabled(position != 1);
            }
        });

        // Any argument value other than "p", including "h", starts on the hospital page.
        if (mTabIndex.equals(TAB_PHARMACY)) {
            mViewPager.setCurrentItem(0);
        } else {
            mViewPager.setCurrentItem(1);
        }
    }

}

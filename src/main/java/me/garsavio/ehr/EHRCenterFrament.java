/*
 * Hosts the health data view as a ViewPager with a single EHRToolsFragment page, plus a tab bar
 * that stays hidden while only one tab exists. initView builds one checked tab, installs the pager
 * adapter and page listener, then calls refreshEHRTarget, which rebuilds both the adapter and the
 * tab bar from scratch. The same rebuild runs on the login_changed and ehrprofiles broadcasts. Tab
 * clicks and page swipes keep the checked tab and the current page in step.
 */
package me.garsavio.ehr;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RadioGroup;

import me.garsavio.G7Annotation.Annotation.BroadcastResponder;
import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Utils.UIUtils;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;
import me.garsavio.base.fragment.CYDoctorNetworkFragment;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.ehr.EHRAccount.FillProfilePage0Activity;
import me.garsavio.ehr.EHRTool.EHRToolsFragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.user.User;

/**
 * 健康数据界面
 *
 */
@ContentView(idStr = "fragment_ehr_center")
public class EHRCenterFrament extends CYDoctorNetworkFragment {

    @ViewBinding(idStr = "ehr_center_radio_group")
    private RadioGroup mRadioGroup;

    @ViewBinding(idStr = "ehr_center_view_pager")
    private ViewPager mViewPager;

    @ViewBinding(idStr = "ehr_center_divider")
    private View mVDivider;

    @ClickResponder(idStr = "ehr_guide_btn_add")
    private void onAddBtnClick(View v) {
        // Records usage, then picks the destination by login state; when logged in, the host
        // activity is also finished, so it leaves the back stack.
        UsageInfoUploadService.recordUsageInfo("ehr_scheme_ad", "add", "添加家庭成员");
        if (User.getUser(v.getContext()).isLoggedIn()) {
            NV.o(getActivity(), FillProfilePage0Activity.class);
            getActivity().finish();
        } else {
            NV.o(getActivity(), GarsavioLoginActivity40.class);
        }
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        mRadioGroup.setVisibility(View.GONE);
        mVDivider.setVisibility(View.GONE);
        // This first tab is replaced when refreshEHRTarget below clears and rebuilds the group.
        addTab(getString(R.string.ehr_center_my_data)).setChecked(true);

        mViewPager.setAdapter(new EHRTargetFragmentAdapter(getChildFragmentManager()));
        // The listener keeps a reference to mRadioGroup itself; later rebuilds replace the group's
        // children, not the group.
        mViewPager.setOnPageChangeListener(new _OnPageChangeListener(mRadioGroup));

        // Called last because it needs the pager and radio group set up above.
        refreshEHRTarget(contentView.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        EHRDataManager.getInstance(getAppContext());
        User.getUser(getAppContext()).isLoggedIn();
    }

    @BroadcastResponder(action = {"login_changed", "ehrprofiles"})
    private void onEHRTargetsChanged(Context context, Intent intent) {
        refreshEHRTarget(context);
    }

    private void refreshEHRTarget(Context context) {
        // Both rebuilds use index 0; the page index and tab index must agree, and 0 is the only
        // index that exists.
        refreshViewPager(0);
        refreshTabGroup(0);
    }

    private void refreshViewPager(final int curPage) {
        // A fresh adapter each time, so a new EHRToolsFragment is created for the page.
        EHRTargetFragmentAdapter adapter = new EHRTargetFragmentAdapter(getChildFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(curPage);
    }

    private void refreshTabGroup(int curTab) {
        mRadioGroup.removeAllViews();
        //只有一个标签时隐藏标签栏
        addTab(getString(R.string.ehr_center_my_data));
        // With the single tab added above, the count is 1, so this branch keeps the bar and
        // divider hidden.
        if (mRadioGroup.getChildCount() > 1) {
            mRadioGroup.setVisibility(View.VISIBLE);
            mVDivider.setVisibility(View.VISIBLE);
        } else {
            mRadioGroup.setVisibility(View.GONE);
            mVDivider.setVisibility(View.GONE);
        }
        // curTab must be below the number of tabs just added; 0 is the only valid value here.
        Checkable tab = (Checkable) mRadioGroup.getChildAt(curTab);
        tab.setChecked(true);
    }

    private Checkable addTab(String title) {
        // Weight 1 per tab, so several tabs would share the group's width equally.
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        CheckedTextView tab = (CheckedTextView) LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_ehr_center_tab_item, null);
        tab.setChecked(false);
        tab.setText(title);
        // Each tab gets its own listener that holds the group and the pager.
        tab.setOnClickListener(new OnTabClickListener(mRadioGroup, mViewPager));
        mRadioGroup.addView(tab, lp);
        return tab;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the loading dialog and the guide dialog, the latter identified by its class name.
        dismissDialog("loading");
        dismissDialog(EHRGuideDialog.class.getName());
    }

    /**
     * 二级页面：健康工具界面
     */
    private static class EHRTargetFragmentAdapter extends FragmentStatePagerAdapter {

        private FragmentManager mFragmentManager = null;
        public EHRTargetFragmentAdapter(FragmentManager fm) {
            super(fm);
            mFragmentManager = fm;
        }

        @Override
        public int getCount() {
            // One page only, matching the single tab.
            return 1;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate its pages whenever the data set is
            // reported changed.
            return POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {
            // Returning null saves no page state, so pages are not restored from a saved state.
            return null;
        }

        @Override
        public Fragment getItem(final int position) {
            // A new instance on each call.
            return new EHRToolsFragment();
        }
    }

    private static class OnTabClickListener implements View.OnClickListener {
        private RadioGroup mRadioGroup;
        private ViewPager mViewPager;

        private OnTabClickListener(RadioGroup radioGroup, ViewPager viewPager) {
            this.mRadioGroup = radioGroup;
            this.mViewPager = viewPager;
        }

        @Override
        public void onClick(View v) {
            // Assumes one tab is already checked, as initView and refreshTabGroup ensure; that tab
            // is unchecked before the clicked one is checked.
            Checkable option = UIUtils.getCheckedChild(mRadioGroup);
            option.setChecked(false);
            option = (Checkable) v;
            option.setChecked(true);
            // The page is taken from the checked tab's index, which after the lines above is the
            // clicked tab.
            mViewPager.setCurrentItem(UIUtils.getCheckedChildIndex(mRadioGroup));
        }
    }

    private class _OnPageChangeListener implements ViewPager.OnPageChangeListener {
        private RadioGroup mRadioGroup;

        private _OnPageChangeListener(RadioGroup radioGroup) {
            mRadioGroup = radioGroup;
        }

        /**
         * 翻页时，改变指示器。
         */
        @Override
        public void onPageSelected(int position) {
            // Unchecks every tab, then checks the one at position; position must be below the tab
            // count, which holds while the page and tab counts are both 1.
            for(int i = 0; i < mRadioGroup.getChildCount(); i ++) {
                ((Checkable)mRadioGroup.getChildAt(i)).setChecked(false);
            }
            ((Checkable)mRadioGroup.getChildAt(position)).setChecked(true);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    }
}

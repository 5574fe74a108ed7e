/*
 * Drives a bottom tab bar of four tabs. Parallel static arrays give, by tab position, the icons
 * and the title, container and badge ids. The constructor resolves those views under the tab bar
 * and gives every container one shared click listener. A click maps the container id back to its
 * position, restyles the old and new tab through setSelectedIndex, and then reports the position
 * to the callback. mSelectedIndex is the only record of which tab is highlighted.
 */
package me.garsavio.matdoctor.View;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import me.garsavio.matdoctor.R;

public class GarsavioTabBar {
    public interface GarsavioTabBarCallback {
        public void tabIndexClicked(int tabIndex);
    }

    /**
     * All five arrays must keep the same length and tab order, because one index picks from each
     * of them.
     */
    private static final int[] sSelectedIconImageIds = new int[]{R.drawable.tab_bar_hospital_pressed, R.drawable.tab_bar_ehr_pressed, R.drawable.tab_bar_selfcheck_pressed, R.drawable.tab_bar_user_center_pressed};
    private static final int[] sNormalIconImageIds = new int[]{R.drawable.tab_bar_hospital_normal, R.drawable.tab_bar_ehr_normal, R.drawable.tab_bar_selfcheck_normal, R.drawable.tab_bar_user_center_normal};
    private static final int[] sTitleIds = new int[]{R.id.tabbar_textview_doc_service,R.id.tabbar_textview_health_center,R.id.tabbar_textview_self_check,R.id.tabbar_textview_user_center};
    private static final int[] sRelativeLayoutIds = new int[]{R.id.tabbar_relativelayout_doc_service,R.id.tabbar_relativelayout_health_center,R.id.tabbar_relativelayout_self_check,R.id.tabbar_relativelayout_user_center};
    private static final int[] sBadgeIds = new int[]{R.id.tabbar_textview_first_badge,R.id.tabbar_textview_second_badge,R.id.tabbar_textview_third_badge,R.id.tabbar_textview_sixth_badge};

    private GarsavioTabBarCallback mCallback = null;
    private TextView[] mTitles = null;
    private View[] mTabBarLinearLayouts = null;
    private View[] mBadges = null;
    private int mSelectedIndex = 0;
    private int mSelectedTextColor;
    private int mUnselectedTextColor;
    private int mBlackTextColor;
    public GarsavioTabBar (Activity activity, GarsavioTabBarCallback callback) {
        mCallback = callback;

        mSelectedTextColor = activity.getResources().getColor(R.color.text_cyan_old);
        mUnselectedTextColor = activity.getResources().getColor(R.color.action_bar_title);
        mBlackTextColor = activity.getResources().getColor(R.color.text_black);
        mTitles = new TextView[sRelativeLayoutIds.length];
        mTabBarLinearLayouts = new View[sRelativeLayoutIds.length];
        mBadges = new View[sRelativeLayoutIds.length];

        View tabBar = activity.findViewById(R.id.tab_host_tab_bar);

        for (int i = 0; i < sRelativeLayoutIds.length; i++ ) {
            mTitles[i] = (TextView) tabBar.findViewById(sTitleIds[i]);
            mTabBarLinearLayouts[i] = tabBar.findViewById(sRelativeLayoutIds[i]);
            mBadges[i] = tabBar.findViewById(sBadgeIds[i]);

            // The listener field is already set here, because instance field initializers run
            // before the constructor body.
            mTabBarLinearLayouts[i].setOnClickListener(listener);
        }

        // Because mSelectedIndex is still 0, this first resets tab 0 and then highlights it. The
        // other tabs keep whatever styling the layout gives them.
        setSelectedIndex(0);
    }

    public int getCurrentIndex() {
        return mSelectedIndex;
    }
    /**
     * Callers must pass 0..3. The previous tab gets its normal icon and the unselected colour,
     * except tab 2, which gets black text. The new tab then gets its pressed icon and the selected
     * colour.
     */
    public void setSelectedIndex(int index) {
        //反选上一个
        mTabBarLinearLayouts[mSelectedIndex].setSelected(false);
        mTitles[mSelectedIndex].setCompoundDrawablesWithIntrinsicBounds(0,sNormalIconImageIds[mSelectedIndex],0,0);
        if(mSelectedIndex != 2){
        mTitles[mSelectedIndex].setTextColor(mUnselectedTextColor);
        }else {
            mTitles[mSelectedIndex].setTextColor(mBlackTextColor);
        }


        //选上当前
        mTabBarLinearLayouts[index].setSelected(true);
        mTitles[index].setCompoundDrawablesWithIntrinsicBounds(0,sSelectedIconImageIds[index],0,0);
        mTitles[index].setTextColor(mSelectedTextColor);

        mSelectedIndex = index;
    }

    public void setBadge(int tabIndex,boolean value) {
        // tabIndex must be 0..3. A hidden badge uses GONE, not INVISIBLE.
        mBadges[tabIndex].setVisibility(value ? View.VISIBLE:View.GONE);
    }

//在构造函数中调用
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a callback, clicks do nothing at all, not even changing the highlighted tab.
            if (mCallback != null) {
                int index = -1;
                for(int i = 0; i < sRelativeLayoutIds.length; i++) {
                    if (sRelativeLayoutIds[i] == v.getId()) {
                        index = i;
                        break;
                    }
                }
                // A view whose id is not a tab container leaves index at -1 and is ignored.
                if (index != -1) {
                    setSelectedIndex(index);
                    mCallback.tabIndexClicked(index);
                }
            }
        }
    };
}

/*
 * Two-tab pager that shows received comments on the first tab and sent comments on the second.
 * Each tab is a ReplyBoardListFragment that learns its type from the "z4" bundle entry. Tab ids
 * come from getTabId and choose the bundle in getBundleForTabId. The received badge starts from
 * the "reply_unread_count" extra, and both badges are updated later by the new-reply broadcasts.
 * The tab labels switch pages, and the page listener disables the label of the current page.
 */
package me.garsavio.matdoctor.Modules.ReplyBoard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.BroadcastResponder;
import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.activity.CYSupportFragTabPagerActivity;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_problem_history_tab")
public class ReplyBoardTabActivity extends CYSupportFragTabPagerActivity {
    /**
     * The history_tab_* views serve as the two tabs: the "text" ids belong to received comments
     * and the "phone" ids to sent comments.
     */
    @ViewBinding(idStr = "history_tab_text_badge")
    private TextView mRecvBadge;
    @ViewBinding(idStr = "history_tab_text")
    private TextView mRecvTab;
    @ViewBinding(idStr = "history_tab_phone_badge")
    private TextView mSentBadge;
    @ViewBinding(idStr = "history_tab_phone")
    private TextView mSentTab;
    /**
     * Unread count passed by the caller. Zero or a negative value hides the received badge.
     */
    @IntentArgs(key = "reply_unread_count")
    private int mUnreadCount;
    private static final String TAB_RECV = "recv";
    private static final String TAB_SENT = "sent";

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle(R.string.reply_board_tab_activity_title);

        // 收到的评论 tab
        mRecvTab.setText("收到的评论");

        // 发出的评论 tab
        mSentTab.setText("发出的评论");

        // Looks up the same view id as mRecvBadge. A count of 3 shows "3"; 0 hides the badge.
        TextView textBadge = (TextView) this.findViewById(R.id.history_tab_text_badge);
        if (mUnreadCount > 0) {
            textBadge.setText("" + mUnreadCount);
            textBadge.setVisibility(View.VISIBLE);
        } else {
            textBadge.setVisibility(View.GONE);
        }        
    }
    
    /**
     * Each action updates its own badge. The KEY_VALUE count defaults to 0 when absent, and any
     * value of 0 or less hides that badge. Actions other than these two change nothing.
     */
    @BroadcastResponder(action = {ReplyBoardListFragment.ACTION_NEW_REPLY_SENT, ReplyBoardListFragment.ACTION_NEW_REPLY_RECV})
    protected void onReceiveNewBadge(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        TextView view = null;
        if (intent.getAction().equals(ReplyBoardListFragment.ACTION_NEW_REPLY_RECV)) {
            view = mRecvBadge;
        } else if (intent.getAction().equals(ReplyBoardListFragment.ACTION_NEW_REPLY_SENT)) {
            view = mSentBadge;
        }
        if (view!= null) {
            int intExtra = intent.getIntExtra(ReplyBoardListFragment.KEY_VALUE, 0);
            if (intExtra > 0) {
                view.setText(""+intExtra);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }

    }

    @ClickResponder(idStr = {"history_tab_text", "history_tab_phone"})
    protected void onClickTabs(View view) {
        // Tab label ids map to pager positions: the text tab is page 0 (received) and the phone
        // tab is page 1 (sent).
        if (view.getId() == R.id.history_tab_text) {
            mViewPager.setCurrentItem(0);
        } else if (view.getId() == R.id.history_tab_phone) {
            mViewPager.setCurrentItem(1);
        }
    }

    @Override
    protected void createTabs() {
        super.createTabs();

        // The listener is attached after super.createTabs, and setOnPageChangeListener replaces
        // any listener the pager had before.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // Disabling the label of the selected page marks it as current and leaves only the
                // other label pressable.
                findViewById(R.id.history_tab_text).setEnabled(i != 0);
                findViewById(R.id.history_tab_phone).setEnabled(i != 1);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected int getTabCount() {
        // Must agree with getTabId, which maps index 0 to TAB_RECV and every other index to
        // TAB_SENT.
        return 2;
    }

    @Override
    protected String getTabId(int index) {
        return (index == 0 ? TAB_RECV : TAB_SENT);
    }

    @Override
    protected Class<?> getFragmentForTabId(String tabId) {
        // Both tabs use the same fragment class; only the bundle from getBundleForTabId tells them
        // apart.
        return ReplyBoardListFragment.class;
    }

    @Override
    protected Bundle getBundleForTabId(String tabId) {
        Bundle bundle = new Bundle();
        // The "z4" entry fills the fragment's @IntentArgs field mReplyType. Any tab id other than
        // TAB_RECV gets REPLY_SENT.
        if (tabId.equals(TAB_RECV)) {
            bundle.putString("z4", ReplyBoardListFragment.REPLY_RECEIVE);
        } else {
            bundle.putString("z4", ReplyBoardListFragment.REPLY_SENT);
        }
        return bundle;
    }
}

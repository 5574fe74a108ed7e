/*
 * Hosts two history pages in a ViewPager: text-question history (ProblemHistoryFragment) on page 0
 * and phone history (PhoneHistoryFragment) on page 1. The intent argument f0 chooses the start
 * page, and the two tab headers switch pages on click. A page listener keeps the header of the
 * shown page disabled. Each resume hides both badges and requests fresh counts, which the callback
 * writes into the badges.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor.History;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.activity.CYSupportFragTabPagerActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.BadgeData;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.GetBadgeOperation;

@ContentView(idStr = "activity_problem_history_tab")
@LoginRequired()
public class ProblemHistoryTabActivity extends CYSupportFragTabPagerActivity {
	
	/**
	 * Tab ids used by getTabId and getFragmentForTabId, and also the accepted values of the f0
	 * intent argument.
	 */
	public static String TAB_TEXT_ASK = "t";
	public static String TAB_PHONE_ASK = "p";
	
	/**
	 * Defaults to the text tab; any value other than TAB_TEXT_ASK opens the phone tab.
	 */
	@IntentArgs(key = "f0")
	private String mTabIndex = TAB_TEXT_ASK;
	
	@ViewBinding(idStr = "history_tab_phone_badge")
	private TextView mPhoneBadge;

	@ViewBinding(idStr = "history_tab_text_badge")
	private TextView mTextBadge;
	
	@ClickResponder(idStr = {"history_tab_text", "history_tab_phone"})
	protected void onClickClinics(View view) {
	    if (view.getId() == R.id.history_tab_text) {
	        mViewPager.setCurrentItem(0);
	    } else if (view.getId() == R.id.history_tab_phone) {
	        mViewPager.setCurrentItem(1);
	    }
    }
	
	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {

		super.onContinueCreate(savedInstanceState);
		setTitle(R.string.problemhis_activity_title);
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // Runs on every resume, so returning from another screen refreshes the counts.
	    asyncLoadBadge();
	}
	
	@Override
    protected void createTabs() {
	    super.createTabs();
	    
	    mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            public void onPageSelected(int index) {
                // The header of the page now shown is disabled and the other header is enabled.
                findViewById(R.id.history_tab_text).setEnabled(index != 0);
                findViewById(R.id.history_tab_phone).setEnabled(index != 1);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });

	    // The page listener is set first so that moving to page 1 here updates the headers.
	    // ViewPager reports a selection only when the item changes, so starting on page 0 leaves
	    // the headers as the layout sets them.
	    if (mTabIndex.equals(TAB_TEXT_ASK)) {
	        mViewPager.setCurrentItem(0);
	    } else {
	        mViewPager.setCurrentItem(1);
	    }
	}
	
	@Override
	protected int getTabCount() {
		return 2;
	}

	@Override
	protected String getTabId(int index) {
		return (index == 0 ? TAB_TEXT_ASK : TAB_PHONE_ASK);
	}

	@Override
	protected Class<?> getFragmentForTabId(String tabId) {
		// Any id other than TAB_TEXT_ASK maps to PhoneHistoryFragment.
		return tabId.equals(TAB_TEXT_ASK) ? ProblemHistoryFragment.class : PhoneHistoryFragment.class;
	}
	
	private void asyncLoadBadge() {
        // Both badges are hidden before the request, so a failed request leaves them hidden rather
        // than showing old counts.
        mTextBadge.setVisibility(View.GONE);
	    mPhoneBadge.setVisibility(View.GONE);
	    
	    WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {

            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                BadgeData badgeData = (BadgeData) result.getData();
                if (badgeData.getReplyNum() > 0) {
                    // The count is joined to a String because TextView.setText(int) would treat
                    // the number as a resource id. The reply count feeds the text tab and the
                    // inquiry count feeds the phone tab; a count of zero or less hides its badge.
                    mTextBadge.setText("" + badgeData.getReplyNum());
                    mTextBadge.setVisibility(View.VISIBLE);
                } else {
                    mTextBadge.setVisibility(View.GONE);
                }
                
                if (badgeData.getInquiryNum() > 0) {
                    mPhoneBadge.setText("" + badgeData.getInquiryNum());
                    mPhoneBadge.setVisibility(View.VISIBLE);
                } else {
                    mPhoneBadge.setVisibility(View.GONE);
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation arg0,
                    Exception arg1) {
                // A failure is only logged, and the badges stay hidden from the first step.
                arg1.printStackTrace();
            }
	    };
	    
	    GetBadgeOperation operation = new GetBadgeOperation(callback);
	    getScheduler().sendOperation(operation);
    }
}

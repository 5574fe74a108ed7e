/*
 * Hosts three service-history pages in a ViewPager: text questions (ProblemHistoryFragment) at
 * INDEX_ASK, registrations (AddRegListFragment) at INDEX_RESERVE and phone history
 * (PhoneHistoryFragment) at INDEX_PHONE. The f0 intent argument picks the start page, and header
 * clicks switch pages. Each page selection records a usage event and disables the header of the
 * shown page.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor.History;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.askdoc.DoctorService.AddReg.AddRegListFragment;
import me.garsavio.base.activity.CYSupportFragTabPagerActivity;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_service_history_tab")
public class ServiceHisTabActivity extends CYSupportFragTabPagerActivity {
    public static final String TAB_ASK_SERVICE = "a";
    public static final String TAB_RESERVE_SERVICE = "r";
    public static final String TAB_PHONE_SERVICE = "p";

    /**
     * Page indexes must match the order getTabId gives: 0 is ask, 1 is reserve, 2 is phone.
     */
    public static final int INDEX_ASK = 0;
    public static final int INDEX_RESERVE = 1;
    public static final int INDEX_PHONE = 2;

    /**
     * Any value other than TAB_RESERVE_SERVICE or TAB_PHONE_SERVICE opens the ask page.
     */
    @IntentArgs(key = "f0")
    private String mTabIndex = TAB_ASK_SERVICE;

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);

		setTitle(getString(R.string.service_history));
	}

	@ClickResponder(idStr = {"service_his_tab_ask", "service_his_tab_reserve", "service_his_tab_phone"})
	protected void onClickClinics(View view) {
        if (view.getId() == R.id.service_his_tab_reserve) {
            mViewPager.setCurrentItem(INDEX_RESERVE);
        } else if (view.getId() == R.id.service_his_tab_phone) {
            mViewPager.setCurrentItem(INDEX_PHONE);
        } else if (view.getId() == R.id.service_his_tab_ask) {
            mViewPager.setCurrentItem(INDEX_ASK);
        }
    }

	@Override
    protected String getTabId(int index) {
		// Any index other than 1 or 2 maps to the ask tab id.
		return index == INDEX_RESERVE ? TAB_RESERVE_SERVICE : index == INDEX_PHONE? TAB_PHONE_SERVICE : TAB_ASK_SERVICE;
    }

	@Override
    protected int getTabCount() {
		return 3;
    }

	@Override
    protected Class<?> getFragmentForTabId(String tabId) {
		// An unknown id falls back to ProblemHistoryFragment.
		return tabId.equals(TAB_RESERVE_SERVICE) ? AddRegListFragment.class : tabId.equals(TAB_PHONE_SERVICE)? PhoneHistoryFragment.class : ProblemHistoryFragment.class;
    }

	@Override
    protected void createTabs() {
	    super.createTabs();

	    mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int index) {
                // Logs a click under service_history_page with the label of the page; an index
                // other than 0 or 1 is labelled service_phone_page.
                UsageInfoUploadService.recordUsageInfo("service_history_page",
                        index == INDEX_ASK ? "service_ask_page" : index == INDEX_RESERVE ? "service_order_page" : "service_phone_page", "click");

                // The header for the shown page is disabled and the other two are enabled.
                findViewById(R.id.service_his_tab_reserve).setEnabled(index != INDEX_RESERVE);
                findViewById(R.id.service_his_tab_phone).setEnabled(index != INDEX_PHONE);
                findViewById(R.id.service_his_tab_ask).setEnabled(index != INDEX_ASK);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });

	    // The listener is set before the start page is selected, so starting on page 1 or 2 logs
	    // the event and updates the headers. Starting on page 0 raises no selection event.
	    if (mTabIndex.equals(TAB_RESERVE_SERVICE)) {
	        mViewPager.setCurrentItem(INDEX_RESERVE);
	    } else if (mTabIndex.equals(TAB_PHONE_SERVICE)) {
	        mViewPager.setCurrentItem(INDEX_PHONE);
	    } else {
	        mViewPager.setCurrentItem(INDEX_ASK);
	    }
	}
}

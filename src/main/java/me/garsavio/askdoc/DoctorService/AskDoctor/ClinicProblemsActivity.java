/*
 * Lists the problems asked in one clinic, with a row of keyword tabs above the list that filters
 * it. onContinueCreate looks the clinic up by id in the daily clinic list, fills in a missing name
 * and builds the tabs from that clinic's keywords. Clicking a tab stores its keyword in mKeywords,
 * passes it to the lazily created ClinicProblemsFragment and forces a reload. A disabled tab marks
 * the one that is selected. The ask button opens StartAskActivity with the clinic id and name.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.base.activity.RefreshableListViewActivity;
import me.garsavio.base.fragment.RemoteDataList2Fragment;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.dailyreq.DailyRequestManager;
import me.garsavio.model.data.ClinicInfo;
import me.garsavio.model.data.TagKeywords;

@ContentView(idStr="activity_clinic_problems")
@URLRegister(url = "garsavio://clinic/problems/")
public class ClinicProblemsActivity extends RefreshableListViewActivity
{
  @IntentArgs(key = "f2")
  protected int mClinicId;

  @IntentArgs(key = "f3")
  protected String mClinicName;

  @IntentArgs(key = "z7")
  protected String mKeywords;

  @ViewBinding(idStr = "clinic_problem_scrollview_tabs")
  protected HorizontalScrollView mScrollView;

  @ViewBinding(idStr = "clinic_problems_layout_tabs")
  protected LinearLayout mTabLayout;
  protected ClinicProblemsFragment mFragment = null;
  /**
   * Holds one view per tab in display order, with the "newest" tab at index 0. It stays null if no
   * clinic matched, because createTabLayout is then never called.
   */
  private TextView[] mTagViews = null;
  private View.OnClickListener onTagClickListener = new View.OnClickListener()
  {
    public void onClick(View clickedView)
    {
      // The tag is the keyword itself; the "newest" tab carries an empty string, so selecting it
      // sends "" as the keyword.
      String tag = (String)clickedView.getTag();
      if ((tag != null) && (ClinicProblemsActivity.this.mTagViews != null))
      {
        // Only the clicked tab is shown as selected (disabled)
        for (TextView tagView : ClinicProblemsActivity.this.mTagViews)
          tagView.setEnabled(clickedView != tagView);
        // mKeywords is updated before the fragment's keywords and the reload, so both the activity
        // and the fragment hold the chosen tab.
        ClinicProblemsActivity.this.mKeywords = tag;
        ((ClinicProblemsFragment)getFragment()).setKeywords(tag);
        ((ClinicProblemsFragment)getFragment()).forceReload();
      }
    }
  };

  public void onContinueCreate(Bundle savedInstanceState)
  {
    super.onContinueCreate(savedInstanceState);

    // Only the first clinic whose id equals mClinicId is used, because of the break; with no match
    // no tabs are built.
    ArrayList<ClinicInfo> clinicsList = DailyRequestManager.getInstance().getClinicList();
    for (ClinicInfo clinicInfo : clinicsList)
    {
      if (clinicInfo.getClinicId() != this.mClinicId)
        continue;
      // A name passed in the intent wins over the one from the clinic list.
      if (TextUtils.isEmpty(this.mClinicName))
        this.mClinicName = clinicInfo.getClinicName();
      List<TagKeywords> keywordsList = clinicInfo.getTagKeywordsList();
      createTabLayout(keywordsList);
      break;
    }
    // The title is set even if no name was found; the ask label below then falls back to text
    // without a clinic name.
    setTitle(this.mClinicName);
    if (!TextUtils.isEmpty(this.mClinicName))
      ((TextView)findViewById(R.id.clinic_problems_textview_ask)).setText(String.format("咨询%s专家", this.mClinicName));
    else
      ((TextView)findViewById(R.id.clinic_problems_textview_ask)).setText("咨询专家");
  }

  @ClickResponder(idStr="clinic_problems_button_ask")
  protected void gotoAskProblems(View view)
  {
	// Passes the same "f2" and "f3" keys that this activity receives, so StartAskActivity gets the
	// clinic id and name.
	NV.o(this, StartAskActivity.class, "f2", Integer.valueOf(this.mClinicId), "f3", this.mClinicName);
  }

  /**
   * Builds one more tab than there are keywords. For example, 3 keywords give mTagViews of length
   * 4: "newest" at index 0 and keywords at 1 to 3, with 3 dividers between them.
   */
  private void createTabLayout(List<TagKeywords> keywordsList)
  {
    TextView firstView = null;
    boolean matched = false;
    float density = DeviceUtils.getInstance(getApplicationContext()).getScreenDensity();
    this.mTagViews = new TextView[keywordsList.size() + 1];
    for (int i = 0; i <= keywordsList.size(); i++)
    {
    	TextView textView = (TextView)getLayoutInflater().inflate(R.layout.view_clinic_problems_tab_head, null);
    	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	// Margins are given in dp and converted with the screen density. At density 2.0, 10 dp
    	// becomes 20 pixels on each side.
    	layoutParams.setMargins((int)(10.0F * density), 0, (int)(10.0F * density), 0);
    	textView.setLayoutParams(layoutParams);
    	if (i == 0)
    	{
	    	firstView = textView;
	    	textView.setText(R.string.newest);
	    	// Index 0 is the "newest" tab; keyword tabs read keywordsList at i - 1 because of this
	    	// extra first tab.
	    	textView.setTag("");
    	} else {
	    	textView.setText(keywordsList.get(i - 1).getTag());
	    	textView.setTag(keywordsList.get(i - 1).getTag());
	    	// Only the first keyword equal to mKeywords is selected. A null or unmatched mKeywords
	    	// selects nothing here and leaves the choice to the check after the loop.
	    	if (!matched && keywordsList.get(i - 1).getTag().equals(this.mKeywords))
	    	{
	    		matched = true;
	    		textView.setEnabled(false);
	    		final TextView view = textView;
	    		// The scroll waits 200 ms so the tab row has time to lay out before the tab's x
	    		// position is read.
	    		new Handler().postDelayed(new Runnable()
	    		{
	    			public void run()
	    			{
	    				ClinicProblemsActivity.this.mScrollView.smoothScrollTo((int)view.getX(), 0);
	    			}
	    		}
	    		, 200L);
	    	}
    	}
        this.mTabLayout.addView(textView);
        this.mTagViews[i] = textView;
        textView.setOnClickListener(this.onTagClickListener);
        // A divider follows every tab except the last one, so there is never a trailing divider.
        if (i < keywordsList.size())
        {
        	View divider = new View(this);
	        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
	        dividerParams.setMargins(0, (int)(8.0F * density), 0, (int)(8.0F * density));
	        divider.setLayoutParams(dividerParams);
	        divider.setBackgroundColor(getResources().getColor(R.color.grouped_list_border));
	        this.mTabLayout.addView(divider);
        }
    }
    // When no keyword matched, the "newest" tab is shown as selected. firstView is always set,
    // because index 0 runs on every call.
    if (!matched)
      firstView.setEnabled(false);
  }

  protected RemoteDataList2Fragment getFragment()
  {
    if (this.mFragment == null)
    {
      this.mFragment = new ClinicProblemsFragment();
      Bundle bundle = new Bundle();
      bundle.putInt("f2", this.mClinicId);
      bundle.putString("f3", this.mClinicName);
      bundle.putString("z7", this.mKeywords);
      this.mFragment.setArguments(bundle);
    }
    return this.mFragment;
  }
}

/*
 * Loads and lists a clinic's problems page by page, filtered by a keyword, as the list part of
 * ClinicProblemsActivity. The clinic id and keyword come from the arguments and can be changed
 * through the setters. A new keyword only takes effect on the next load, which forceReload starts
 * before scrolling back to the top. Each ClinicProblem row is drawn by ClinicProblemsViewHolder,
 * and a tap opens that problem's detail.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.fragment.RemoteDataList2Fragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.ClinicProblem;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.GetClinicProblemsOperation;

public class ClinicProblemsFragment extends RemoteDataList2Fragment
{

  @IntentArgs(key="f2")
  private int mClinicId;

  @IntentArgs(key="f3")
  protected String mClinicName;

  @IntentArgs(key="z7")
  private String mKeywords;

  public void setClinicId(int clinicId)
  {
    this.mClinicId = clinicId;
  }

  public void setKeywords(String keywords)
  {
    this.mKeywords = keywords;
  }

  protected void initView(View contentView)
  {
    super.initView(contentView);
    getListView().setDividerHeight(0);
  }

  /**
   * After a reload the list jumps back to the first row, so a new keyword's results are not shown
   * from the old scroll position.
   */
  public void forceReload()
  {
    super.forceReload();
    getListView().smoothScrollToPosition(0);
  }

  /**
   * The title is shown only on the first page; pages loaded later pass true and get an empty
   * title.
   */
  protected String getListTitle(boolean loadingMore)
  {
    if (loadingMore)
      return "";
    return getString(R.string.clinicproblem_relative_problem);
  }

  protected WebOperation getLoadDataWebOperation(int start, int size)
  {
    // Each page request carries the current mKeywords, which is why setKeywords must run before
    // forceReload.
    return new GetClinicProblemsOperation(this.mClinicId, start, size, 1, this.mKeywords, getWebOperationCallback(start));
  }

  protected G7BaseAdapter getListAdapter()
  {
    G7BaseAdapter adapter = new G7BaseAdapter(getActivity());
    adapter.setHolderForObject(ClinicProblem.class, ClinicProblemsViewHolder.class);
    return adapter;
  }

  protected AdapterView.OnItemClickListener getOnItemClickListener()
  {
    return new AdapterView.OnItemClickListener()
    {
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
      {
        // List positions include header views, so the header count is subtracted to get the
        // adapter index. With one header, a tap on position 3 reads item 2.
        ClinicProblem problem = (ClinicProblem)ClinicProblemsFragment.this.mAdapter.getItem(position - ClinicProblemsFragment.this.getListView().getHeaderViewsCount());
        NV.of(ClinicProblemsFragment.this, Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, OthersProblemDetailActivity.class, "f1", problem.getProblemId(), "f2", Integer.valueOf(ClinicProblemsFragment.this.mClinicId));
      }
    };
  }
}

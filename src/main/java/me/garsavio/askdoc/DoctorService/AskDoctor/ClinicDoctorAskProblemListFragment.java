/*
 * Shows a paged list of problems for one doctor, fetched from a remote endpoint filtered by doctor
 * id and star value, and opens a problem's detail screen on tap. The base list fragment asks
 * getLoadDataWebOperation for each page and passes the results to refreshListView. refreshListView
 * shows or hides an empty-state text and a divider inside a lazily inflated title header. That
 * header is shared: addHeader places it after the caller's headers in the adapter, and
 * refreshListView looks up its children each time data arrives. setStar must be called before a
 * page is requested for its value to reach the query.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import java.util.List;
import java.util.Locale;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.fragment.RemoteDataList2Fragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.DoctorClassicProblem;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.FetchListOperation;
import me.garsavio.widget.widget.RefreshableListView;

/**
 * Issue list for clinic doctor
 * 
 */
public class ClinicDoctorAskProblemListFragment extends RemoteDataList2Fragment {

    /**
     * Sent as the star query parameter of every page request; it is 1 until setStar changes it.
     */
    protected int mStar = 1;

    private View mProblemTitleView;

    /**
     * Filled from the intent extra keyed f4 and placed in the request path.
     */
    @IntentArgs(key = "f4")
    protected String mDoctorId;
    
    private View mEmptyText;
    
    private View mDivider;
    

    public void setStar(int star) {
        mStar = star;
    }

    @Override
    protected void initView(View container) {
        super.initView(container);
        // A blank placeholder is used as the empty view, so the empty state is shown by the
        // header's own text instead; dividers start at zero height and only get a size once data
        // arrives.
        setEmptyView(new View(getActivity()));
        getListView().setDividerHeight(0);
    }

    @Override
    protected boolean silenceLoad() {
        return false;
    }

    /**
     * Paging is done by loading more at the end of the list, while pull-to-refresh stays off.
     */
    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public boolean isPullRefreshEnabled() {
        return false;
    }
    
    
    @Override
    protected void refreshListView(boolean isLoadingMore, List dataList) {
        super.refreshListView(isLoadingMore, dataList);
        
        RefreshableListView listview = getListView();
        listview.setVisibility(View.VISIBLE);
        // Looked up on every refresh from the shared header, which getUserCommentsTitleHeader
        // inflates on first use.
        mEmptyText = getUserCommentsTitleHeader().findViewById(R.id.user_comments_tv_empty);
        mDivider = getUserCommentsTitleHeader().findViewById(R.id.divider);
        RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams)listview.getLayoutParams();
        // With no items the header's empty text and divider are shown; otherwise both are hidden
        // and the list gets dividers of the bkg_stroke dimension.
        if(dataList.size() == 0) {
            lp.height = RelativeLayout.LayoutParams.FILL_PARENT;
            listview.setLayoutParams(lp);
            mEmptyText.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.VISIBLE);
        } else {
            lp.height = RelativeLayout.LayoutParams.FILL_PARENT;
            listview.setLayoutParams(lp);
            listview.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.bkg_stroke));
            mEmptyText.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        }  
    }
    
     
    
    @Override
    protected WebOperation getLoadDataWebOperation(int start, int count) {
        // For doctor id abc, start 0, count 20 and star 1 this yields
        // /api/v4/doctor/abc/problems/?start_num=0&count=20&star=1, and each element is parsed as
        // DoctorClassicProblem.
        String url = String.format(Locale.getDefault(), "/api/v4/doctor/%s/problems/?start_num=%d&count=%d&star=%d",
                mDoctorId, start, count, mStar);
        FetchListOperation operation = new FetchListOperation(url, DoctorClassicProblem.class,
                getWebOperationCallback(start));
        return operation;
    }

    @Override
    protected G7BaseAdapter getListAdapter() {
        // If the adapter is set by list view setAdapter(), use it. Otherwise create a new one.
        ListAdapter adapter = getListView().getAdapter();
        if (adapter != null && adapter instanceof G7BaseAdapter) {
            return (G7BaseAdapter) adapter;
        }
        // Each problem row is rendered by ClinicDoctorProblemViewHolder.
        G7BaseAdapter answeredProblemListAdapter = new G7BaseAdapter(getActivity());
        answeredProblemListAdapter.setHolderForObject(DoctorClassicProblem.class,
                ClinicDoctorProblemViewHolder.class);
        return answeredProblemListAdapter;
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Check if it is header
                Object item = mAdapter.getItem(position - 1);
                // The click position is shifted down by one before lookup, and rows that are not
                // problems, such as headers, are ignored.
                if (item instanceof DoctorClassicProblem) {
                    DoctorClassicProblem problem = (DoctorClassicProblem) item;
                    // Opens the detail screen with the problem id under key f1, bringing an
                    // existing instance of that screen to the front if there is one.
                    NV.of(getActivity(), Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, OthersProblemDetailActivity.class, "f1", problem.getProblemId());
                }
            }
        };
    }

    public View getUserCommentsTitleHeader() {
        // Inflated once without a parent and then reused, so addHeader and refreshListView work on
        // the same view.
        if (mProblemTitleView == null) {
            mProblemTitleView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_user_comments_header, null);
        }
        return mProblemTitleView;
    }
    
    
    
    public void addHeader(View... headers) {
        // Old headers are cleared first, so repeated calls don't stack duplicates; the title
        // header is always added last, after the caller's headers.
        getListAdapter().clearHeaders();
        getListAdapter().addHeader(headers);
        View problemTitleView = getUserCommentsTitleHeader();
        if (problemTitleView != null) {
            getListAdapter().addHeader(problemTitleView);
        }
        getListAdapter().notifyDataSetChanged();
    }
    
    
}

/*
 * Shows the results of a smart search for the key passed in the intent. It drives a loading
 * fragment through loading, empty and error views. startSearch hides the result and ad areas and
 * sends a web operation. Its callback fills the result fragment and then shows either an ad banner
 * or a survey link. Creation, a new intent and the retry button all go back to startSearch with
 * mSearchKey. Subclasses can swap the operation, the hint and the callback through the protected
 * factory methods.
 */
package me.garsavio.knowledge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.base.fragment.GarsavioLoadingFragment;
import me.garsavio.knowledge.data.search.SmartSearchResult;
import me.garsavio.knowledge.operations.SmartSearchOperation;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.data.Survey;
import me.garsavio.model.data.ad.AdInfo;
import me.garsavio.model.datamanager.SurveyManager;
import me.garsavio.model.network.WebOperation;

@ContentView(idStr = "activity_search_result")
public class SearchResultActivity40 extends CYSupportNetworkActivity
	implements GarsavioLoadingFragment.GarsavioLoadingViewCallback {

	@IntentArgs(key = "z7")
	protected String mSearchKey;

	@ViewBinding(idStr = "searchresult_textview_question")
	private TextView mQuestionView;

	@ViewBinding(idStr = "searchresult_textview_survey")
	private TextView mSurveyView;

	@ViewBinding(idStr = "searchresult_linearlayout_result")
	private View mResultView;

	@ViewBinding(idStr = "give_insurance")
	private View mGiveInsuranceView;
	
	@IntentArgs(key = "z9")
	protected boolean mSearchOnly = false;
	
	/**
	 * The result and ad views are hidden before the request is sent, so results from a previous
	 * search are not shown while the new one loads. The callback makes them visible again.
	 */
	protected void startSearch(String search) {
		this.getLoadingFragment().showLoading(this.getSearchHint());
		this.mResultView.setVisibility(View.GONE);
		mGiveInsuranceView.setVisibility(View.GONE);
		this.getScheduler().sendOperation(this.getSearchOperation(search));
	}

	protected String getSearchHint() {
		return this.getString(R.string.searchresult_searching_hint);
	}

	/**
	 * initView runs after the loading callback is registered, so a retry from the loading view
	 * reaches this activity. The bottom layout is then hidden for the whole lifetime of this
	 * screen.
	 */
	@Override
	public void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		this.setTitle(R.string.searchresult_activity_title);
		this.getLoadingFragment().setCallback(this);
		this.initView();
		this.findViewById(R.id.searchresult_layout_bottom).setVisibility(View.GONE);
	}
	
	/**
	 * Re-runs initView, which pushes mSearchKey into the fragment again and starts a new search.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.initView();
	}
	
	/**
	 * Requires the result fragment to be present in the layout, or the calls on it throw. The
	 * question view may be missing, so it is null-checked.
	 */
	private void initView(){
		SearchResultFragment fragment = (SearchResultFragment) this.getSupportFragmentManager().findFragmentById(R.id.searchresult_fragment_result);
		fragment.setSearchKey(mSearchKey);
		fragment.setMoreDiseaseKey(mSearchKey);
		if (this.mQuestionView != null) {
			this.mQuestionView.setText(mSearchKey);
		}
		this.startSearch(this.mSearchKey);
	}

	@ClickResponder(idStr = "searchresult_button_submit_problem")
	protected void onSubmitProblem(View view) {
		NV.o(this, "me.garsavio.GarsavioIntent.ACTION_START_ASK", "hp12", this.mSearchKey);
	}

	/**
	 * A non-empty daily survey opens in a web view and is marked as taken right away. Otherwise
	 * the suggestion screen opens for a result, and onActivityResult handles its outcome.
	 */
	@ClickResponder(idStr = "searchresult_textview_survey")
	protected void onClickSurvey(View view) {
		
		Survey sv = SurveyManager.getInstance(this.getApplicationContext()).getDailySurvey();
		if(sv != null && !sv.isEmpty()) {
			// Show daily survey
			NV.o(this, CommonWebViewActivity40.class, 
					"z5", sv.getSurveyUrl(),
					"z6", this.getString(R.string.satisfaction_activity_title));
			SurveyManager.getInstance(this.getApplicationContext()).dailySurveyTaken();
		} else {
			NV.or(this, RequestCode.REQCODE_SURVEY, "me.garsavio.GarsavioIntent.ACTION_SUGGEST", 
					"k1", "");
		}
	}

	@ClickResponder(idStr = "searchresult_layout_question")
	protected void onClickEditProblem(View view) {
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the suggestion screen started by onClickSurvey hides the survey
		// link.
		if (requestCode == RequestCode.REQCODE_SURVEY && resultCode == Activity.RESULT_OK && this.mSurveyView != null) {
			this.mSurveyView.setVisibility(View.GONE);
			SurveyManager.getInstance(this.getApplicationContext()).isDiseaseDetailSurveyTaken();
		}
	}

	protected WebOperation getSearchOperation(String query) {
		return new SmartSearchOperation(query, this.getWebOperationCallback());
	}

	protected WebOperation.WebOperationCallback getWebOperationCallback() {
		return new WebOperation.WebOperationCallback() {

			@Override
			public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
				// Runs on every success, including empty results. The empty state is handled
				// separately by showEmpty below.
				SearchResultActivity40.this.findViewById(R.id.searchresult_scrollview_bottom).setVisibility(View.VISIBLE);
				SmartSearchResult smartResult = (SmartSearchResult) result.getData();
				SearchResultActivity40.this.mResultView.setVisibility(smartResult.getResultList().size() > 0 ? View.VISIBLE : View.GONE);
				// The ad banner and the survey link are never shown together: the survey is tried
				// only when showAdInfo reports that no ad was shown.
				if(smartResult.getResultList().size() > 0) {
					SearchResultFragment fragment = (SearchResultFragment)
							SearchResultActivity40.this.getSupportFragmentManager()
							.findFragmentById(R.id.searchresult_fragment_result);
					fragment.setSearchResult(smartResult);
					// Show ad info, or the survey when there is no ad
					boolean show = SearchResultActivity40.this.showAdInfo(smartResult.getAdInfo());
					if(!show) {
						SearchResultActivity40.this.showSurvey();
					}
				}
				// Passing true shows the empty-content view. Passing false clears it, so the
				// results stay visible.
				SearchResultActivity40.this.getLoadingFragment().showEmpty(
						smartResult.getResultList().size() == 0,
						SearchResultActivity40.this.getString(R.string.searchresult_empty_content),
						R.drawable.icon_empty_content);
			}

			@Override
			public void operationExecutedFailed(WebOperation op, Exception exp) {
				// With no exception a generic network error toast is shown. Otherwise the
				// exception text is shown directly. Either way the loading fragment switches to
				// its error view, whose retry calls onRetryClicked.
				if (exp == null) {
					SearchResultActivity40.this.showToast(R.string.default_network_error);
				} else {
					SearchResultActivity40.this.showToast(exp.toString());
				}
				SearchResultActivity40.this.mResultView.setVisibility(View.GONE);
				SearchResultActivity40.this.getLoadingFragment().showError(
						SearchResultActivity40.this.getString(R.string.searchresult_fail_content),
						R.drawable.icon_failure);
			}
		};
	}
	
	/**
	 * The link is shown when a daily survey exists, or when the problem-detail survey has not been
	 * taken. It is hidden only when there is no daily survey and that survey was already taken.
	 */
	private void showSurvey(){
		if(mSurveyView != null) {
			boolean show = false;
			Survey dailySurvey = SurveyManager.getInstance(this.getApplicationContext()).getDailySurvey();
			if (dailySurvey != null) {
				show = true;
			}else {
				if(SurveyManager.getInstance(this).isProblemDetailSurveyTaken()){
					show = false;
				}else {
					show = true;
				}
			}
			this.mSurveyView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * The banner needs both ad flags in the resources to be true, plus a non-null adInfo with a
	 * non-empty message. Otherwise it stays hidden and false is returned, so the caller falls back
	 * to the survey.
	 */
	private boolean showAdInfo(final AdInfo adInfo) {
		boolean show = false;
		if (this.getResources().getBoolean(R.bool.show_ads)
				&& this.getResources().getBoolean(R.bool.show_knowledge_ads)) {
			if (adInfo != null
					&& !TextUtils.isEmpty(adInfo.msg)
					) {
				mGiveInsuranceView.setVisibility(View.VISIBLE);
				TextView tvMessage = (TextView) mGiveInsuranceView.findViewById(R.id.msg);
				tvMessage.setText(adInfo.msg);
				mGiveInsuranceView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NV.o(SearchResultActivity40.this,
								"me.garsavio.GarsavioIntent.ACTION_OPEN_WEBVIEW",
								"z5", adInfo.url, 
								"z6", adInfo.title,
								"block_image", Boolean.valueOf(false));
					}
				});
				show = true;
			}
		}
		return show;
	}

	/**
	 * A retry repeats the search with the same key, through the same path as the first search.
	 */
	@Override
	public void onRetryClicked() {
		this.startSearch(this.mSearchKey);
	}
}

/*
 * Shows the stored search keywords in a list, lets the user run a new search or repeat a past one,
 * and offers a footer that clears the history after confirmation. SearchHistoryManager's shared
 * instance holds the keywords. onContinueCreate calls initAdapter, which reads them, fills the
 * adapter and adds the footer only when entries exist. onSearchClicked saves the keyword and
 * refreshes the list before opening SearchResultActivity40. Clearing empties the store and the
 * adapter and removes the footer together, which is why refreshHistory checks the footer count to
 * decide whether a full rebuild is needed.
 */
package me.garsavio.knowledge.search;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.knowledge.SearchResultActivity40;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.SearchHistoryManager;
import me.garsavio.widget.dialog.AlertDialogFragment;

@ContentView(idStr="activity_search_history")
@URLRegister(url="garsavio://search/history/")
public class SearchHistoryActivity extends CYSupportNetworkActivity {

	private SearchHistoryAdapter mAdapter;
	@ViewBinding(idStr = "searchhistory_listview_list")
	private ListView mListView;
	@ViewBinding(idStr = "searchhistory_textview_empty")
	private TextView mEmptyView;
	@ViewBinding(idStr = "search_bar_edittext")
	private EditText mSearchKeyView;

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		this.setTitle(R.string.search_history_title);

		mListView.setDividerHeight(1);
		mListView.setDivider(getResources().getDrawable(
				R.drawable.userfavors_list_separator));
		mListView.setOnItemClickListener(getOnItemClickListener());
		// The empty view's text is blanked here; after this only its visibility changes.
		mEmptyView.setText("");

		initAdapter();
	}

	protected void initAdapter() {
		// A new adapter is built on every call, so when refreshHistory calls back here the old
		// adapter is replaced, not reused.
		mAdapter = new SearchHistoryAdapter(SearchHistoryActivity.this);
		List<String> dataArray = SearchHistoryManager.sharedInstance().getSearchHistoryList();
		mAdapter.clear();
		// All keywords go into a single group whose title is empty.
		mAdapter.addGroup("", dataArray);
		mEmptyView.setVisibility(dataArray.size() > 0 ? View.GONE:View.VISIBLE);
		// The footer is added only when there is something to clear; with an empty store no footer
		// exists, and refreshHistory later calls this method again to add one.
		if(dataArray.size()>0){
			final View v = getLayoutInflater()
					.inflate(R.layout.view_search_history_clear, null);
			// AbsListView params are used because the footer lives inside a ListView; it spans the
			// full width and is margin48 high.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, this.getResources()
							.getDimensionPixelSize(R.dimen.margin48));
			v.setLayoutParams(lp);
			// The footer is added before setAdapter at the end of this method; older Android
			// versions reject footers added after an adapter is set.
			mListView.addFooterView(v);
			if (v != null) {
				v.findViewById(R.id.searchhistory_btn_clear).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View _v) {
								DialogFragment dialogFrag = new AlertDialogFragment()
										.setTitle(getString(R.string.search_history_confirm_clear))
										.setButtons(getString(R.string.ok),getString(R.string.cancel))
										.setCanCancel(true)
										.setOnButtonClickListener(new DialogInterface.OnClickListener() {
															
															@Override
															public void onClick(DialogInterface dialog,
																	int which) {
																// Only which == 0 clears the history; the first
																// label passed to setButtons is OK.
																if (which==0) {
																	SearchHistoryManager.sharedInstance().clearSearchHistoryList();
																	mAdapter.clear();
																	mAdapter.notifyDataSetChanged();
																	// Removing the footer and showing the empty view
																	// keeps the screen in step with the now empty store,
																	// and leaves the footer count at zero so
																	// refreshHistory rebuilds the list once history
																	// returns.
																	mListView.removeFooterView(v);
																	mEmptyView.setVisibility(View.VISIBLE);
																}
															}
														});
								showDialog(dialogFrag, "");
							}
						});
			}
		}
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Reloads the entries; if history now exists but the clear-all footer is missing, the list
	 * is rebuilt so the footer and empty view match it.
	 */
	protected void refreshHistory() {
		List<String> dataArray = SearchHistoryManager.sharedInstance()
				.getSearchHistoryList();
		if (dataArray.size() > 0 && mListView.getFooterViewsCount() == 0) {
			initAdapter();
			return;
		}
		mAdapter.clear();
		mAdapter.addGroup("", dataArray);
		mAdapter.notifyDataSetChanged();
	}

	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Each history row's item is the stored keyword string.
				String searchKey = (String) adapterView.getItemAtPosition(position);
				// Extra z7 carries the keyword and z9 a true flag; FLAG_ACTIVITY_REORDER_TO_FRONT
				// brings a running result screen to the front instead of stacking a new one.
				NV.of(SearchHistoryActivity.this,
						Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, SearchResultActivity40.class,
						"z7", searchKey, "z9", Boolean.valueOf(true));
			}
		};
	}

	@ClickResponder(idStr = "search_bar_button")
	private void onSearchClicked(View v) {
		String searchKey = mSearchKeyView.getText().toString();
		// Empty input only shows a toast; nothing is stored and no search starts.
		if (TextUtils.isEmpty(searchKey)) {
			showToast(R.string.search_history_empty);
		} else {
			// The keyword is stored before refreshHistory runs, so the list already shows it when
			// the user comes back.
			SearchHistoryManager.sharedInstance().addSearchHistory(searchKey);
			refreshHistory();
			NV.of(this,
					Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, SearchResultActivity40.class,
					"z7", searchKey, "z9", Boolean.valueOf(true));
		}
	}
}

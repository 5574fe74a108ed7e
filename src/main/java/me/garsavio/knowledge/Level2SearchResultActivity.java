/*
 * Second-level search results screen, reachable through its registered URL scheme as well as by
 * intent. Intent arguments give the item type, id, name and a source code. The type and the source
 * code choose the screen title and the search hint, and the item fields are passed to the embedded
 * result fragment. Searches run through Level2SearchOperation, which carries the type and the item
 * fields. Submitting a problem starts the ask flow with the current search key.
 */
package me.garsavio.knowledge;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.knowledge.operations.Level2SearchOperation;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.WebOperation;

@ContentView(idStr = "activity_l2_search_result")
@URLRegister(url = "garsavio://search/level2/")
public class Level2SearchResultActivity extends SearchResultActivity40 {

	@IntentArgs(key = "z4")
	protected String mType;

	@IntentArgs(key = "z0")
	protected String mItemId;

	@IntentArgs(key = "z1")
	protected String mItemName;

	/**
	 * Source code read as an int. Only 5, 8 and 10 change the title, and only 5 and 8 change the
	 * hint.
	 */
	@IntentArgs(key = "k1")
	protected int mFrom;

	@Override
	public void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		TextView textViewQuestion = (TextView) findViewById(R.id.searchresult_textview_question);
		textViewQuestion.setText(mItemName);

		// The type sets a title first. A matching source code below then overrides it: type
		// "disease" with source 8 ends with the diseases title, and type "disease" with source 3
		// keeps the possibility title.
		if (mType.equals("disease") || mType.equals("checkup") || mType.equals("normal")) {
			this.setTitle(R.string.searchresult_possibility_mentioned);
		}

		if (5 == mFrom) {
			this.setTitle(R.string.searchresult_title_drugs);
		} else if (8 == mFrom) {
			this.setTitle(R.string.searchresult_title_diseases);
		} else if (10 == mFrom) {
			this.setTitle(R.string.searchresult_title_related_problem);
		}

		// The fragment is found in the inflated layout, so super.onContinueCreate must have set
		// the content view first. The disease name is set only for type "disease", but the key and
		// type are always set.
		SearchResultFragment searchResultFragment = (SearchResultFragment) getSupportFragmentManager().findFragmentById(R.id.searchresult_fragment_result);
		if(mType.equals("disease")) {
			searchResultFragment.setMoreDiseaseName(mItemName);
		}
		searchResultFragment.setMoreDiseaseKey(mSearchKey);
		searchResultFragment.setMoreDiseaseType(mType);

	}

	@Override
	protected String getSearchHint() {
		if (mFrom == 5 || mFrom == 8) {
			return getString(R.string.searchresult_searching_hint_2);
		} else {
			return super.getSearchHint();
		}
	}

	@Override
	protected WebOperation getSearchOperation(String searchKey) {
		// Called with each search key. The type, item id and name from the intent stay fixed for
		// every search.
		return new Level2SearchOperation(searchKey, mType, mItemId, mItemName, this.getWebOperationCallback());
	}

	@Override
	@ClickResponder(idStr = "searchresult_button_submit_problem")
	protected void onSubmitProblem(View view) {
		// Sends the current inherited search key under "hp12" with the ask action string, instead
		// of the parent class's handling.
		NV.o(
				this,
				"me.garsavio.GarsavioIntent.ACTION_START_ASK",
				"hp12",
				this.mSearchKey);
	}
}

/*
 * Hosts SimilarProblemListFragment in a refreshable list screen reachable by URL route. It sets
 * the title and passes the intent's extras on unchanged, so the fragment's IntentArgs fields come
 * from the launching intent.
 */
package me.garsavio.knowledge;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.base.activity.RefreshableListViewActivity;
import me.garsavio.matdoctor.R;

@URLRegister(url = "garsavio://problem/similar/")
public class SimilarProblemsActivity extends RefreshableListViewActivity {

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		setTitle(getString(R.string.similarproblem_activity_title));
	}

	@Override
	protected Fragment getFragment() {
		SimilarProblemListFragment fragment = new SimilarProblemListFragment();
		fragment.setArguments(getIntent().getExtras());
		return fragment;
	}
}

/*
 * Loads pages of similar problems into a refreshable list, choosing the request from the intent
 * arguments. A non-empty problem id fetches problems similar to that problem. Otherwise a POST
 * sends the search key, adding the type and name when they are set. Rows are drawn by
 * SimilarProblemViewHolder, and a tap opens the problem screen.
 */
package me.garsavio.knowledge;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import java.net.URLEncoder;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.base.fragment.RemoteDataList2Fragment;
import me.garsavio.knowledge.data.search.SmartSearchProblem;
import me.garsavio.knowledge.search.SimilarProblemViewHolder;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.FetchListOperation;

@ContentView(idStr = "fragment_refreshable_listview_demo")
@SuppressLint("DefaultLocale")
public class SimilarProblemListFragment extends RemoteDataList2Fragment {
	@IntentArgs(key = "f1")
	protected String mProblemId;
	@IntentArgs(key = "z1")
	protected String mDiseaseName;
	@IntentArgs(key = "z4")
	protected String mDiseaseType;

	@IntentArgs(key = "z7")
	protected String mSearchKey;

	/**
	 * The branches are checked in order. A non-empty mProblemId wins. Otherwise, if the name is
	 * empty, a missing type sends only the query, and a present type sends query and type. A
	 * non-empty name sends query, type and name. For example, start 20 and size 10 give
	 * "start_num=20&count=10".
	 */
	@Override
	protected WebOperation getLoadDataWebOperation(int start, int size) {
		String suffix = "";
		WebOperation op = null;
		if (!TextUtils.isEmpty(mProblemId)) {
			suffix = "/api/v4/similar_problem/?problem_id=%s&start_num=%d&count=%d";
			suffix = String.format(suffix,
					URLEncoder.encode(mProblemId), start, size);
			// The callback is built for this page's start offset, so results are placed at that
			// page.
			op = new FetchListOperation(suffix,
					SmartSearchProblem.class, true, 0, getWebOperationCallback(start));
		} else if (TextUtils.isEmpty(mDiseaseName)) {
			if (TextUtils.isEmpty(mDiseaseType)) {
				// 这是症状搜索。
				suffix = "/api/v4/similar_problem/?start_num=%d&count=%d";
				suffix = String.format(suffix, start, size);
				op = new FetchListOperation(suffix,
						SmartSearchProblem.class, new String[] { 
							"query", mSearchKey }, G7HttpMethod.POST, true, 0, getWebOperationCallback(start));
			} else {
				// 这是疾病搜索
				suffix = "/api/v4/similar_problem/?start_num=%d&count=%d";
				suffix = String.format(suffix, start, size);
				op = new FetchListOperation(suffix,
						SmartSearchProblem.class, new String[] { 
							"query", mSearchKey, "type", mDiseaseType }, G7HttpMethod.POST, true, 0, getWebOperationCallback(start));
			}
		} else {
			// 这是检查项目搜索
			suffix = "/api/v4/similar_problem/?start_num=%d&count=%d";
			suffix = String.format(suffix, start, size);
			op = new FetchListOperation(suffix,
					SmartSearchProblem.class, new String[] { 
						"query", mSearchKey, "type", mDiseaseType, "name", mDiseaseName, }, G7HttpMethod.POST, true, 0, getWebOperationCallback(start));
		}
		
		return op;
	}	

	@Override
	protected G7BaseAdapter getListAdapter() {
		G7BaseAdapter adapter = new G7BaseAdapter(getActivity());
		adapter.setHolderForObject(SmartSearchProblem.class,
				SimilarProblemViewHolder.class);
		return adapter;
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is shifted down by one before lookup, so list position 1 maps to
				// item index 0.
				SmartSearchProblem problem = (SmartSearchProblem) parent
						.getItemAtPosition(position - 1);
				NV.of(getActivity(),
						Intent.FLAG_ACTIVITY_REORDER_TO_FRONT,
						"me.garsavio.GarsavioIntent.ACTION_VIEW_PROBLEM",
						"f1",
						problem.getProblemId());
			}
		};
	}
}

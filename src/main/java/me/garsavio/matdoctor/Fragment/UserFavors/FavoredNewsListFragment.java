/*
 * Shows the user's favored news items in a list with pull-to-refresh and load-more, where each
 * FavoredNews row is drawn by FavoredNewsViewHolder. Pages are fetched from NewsFavorManager40,
 * and deletion goes through the same manager. Loaded items are numbered by their index in the
 * delivered list.
 */
package me.garsavio.matdoctor.Fragment.UserFavors;

import android.view.View;

import java.util.List;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.base.fragment.UserFavorsListFragment;
import me.garsavio.matdoctor.ViewHolder.UserFavors.FavoredNewsViewHolder;
import me.garsavio.model.data.usercenter.FavoredNews;
import me.garsavio.model.datamanager.NewsFavorManager40;
import me.garsavio.model.network.WebOperation;

public class FavoredNewsListFragment extends UserFavorsListFragment<FavoredNews> {
	@Override
	protected boolean isPullRefreshEnabled() {
		return true;
	}

	@Override
	protected boolean isLoadMoreEnabled() {
		return true;
	}

	@Override
	protected G7BaseAdapter getListAdapter() {
		G7BaseAdapter adapter = new G7BaseAdapter(getActivity());
		adapter.setHolderForObject(FavoredNews.class, FavoredNewsViewHolder.class);
		return adapter;
	}

	@Override
	protected void viewFavoredItem(FavoredNews object) {}

	@Override
	protected void initView(View container) {
		super.initView(container);
		// Runs after super.initView so the list view already exists; a zero divider height removes
		// the lines between rows.
		getListView().setDividerHeight(0);
	}

	@Override
	protected void deleteFavoredItem(FavoredNews object) {
		// Deletion works by toggling the favor for the news id, passed as a string. The outcome
		// goes to the base class's favor listener.
		NewsFavorManager40.getInstance(getActivity()).toggleFavor(String.valueOf(object.getNewsId()),
				getOperateFavorListener(), getActivity());
	}

	@Override
	protected WebOperation getLoadDataWebOperation(int start, int offset) {
		// The callback is built from start so the result can be matched to the page that asked for
		// it.
		return NewsFavorManager40.getInstance(getActivity()).fetchRemoteList(start, offset, getWebOperationCallback(start),
				getActivity());
	}

	@Override
	protected void postProcessData(List<?> data) {
		super.postProcessData(data);
		// Each item's position is set to its index in this data list, so three items get 0, 1 and
		// 2.
		for (int i = 0; i < data.size(); i++) {
			((FavoredNews) data.get(i)).position = i;
		}
	}
}

/*
 * Keeps up to 20 recent search terms, newest first, stored through DataManager as newline-joined
 * text.
 */
package me.garsavio.model.datamanager;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

public class SearchHistoryManager extends DataManager<ArrayList<String>> {
	private static SearchHistoryManager sInstance = null;
	private static final int MAX_CAPACITY = 20;

	public static SearchHistoryManager getInstance() {
		if (sInstance == null)
			sInstance = new SearchHistoryManager();
		return sInstance;
	}

	public void clearHistory() {
		ArrayList<String> history = getLocalData();
		history.clear();
		setLocalData(history);
	}

	public void addHistory(String favor) {
		// The term is trimmed before comparing, so a term with extra spaces replaces its earlier
		// entry and moves it to the front.
		favor = favor.trim();
		ArrayList<String> history = getLocalData();
		// remove existing entry for this key
		for (String his : history) {
			if (his.equals(favor)) {
				history.remove(his);
				break;
			}
		}

		history.add(0, favor);
		// With 20 entries, a new term makes 21, and the oldest entry at the end is dropped.
		if (history.size() > MAX_CAPACITY)
			history.remove(history.size() - 1);

		setLocalData(history);
	}

	@Override
	protected ArrayList<String> localDataFromString(String str) {
		ArrayList<String> list = new ArrayList<String>();
		// Empty or missing text gives an empty list rather than one blank entry.
		if (!TextUtils.isEmpty(str)) {
			String[] keys = str.split("\n");
			for (String key : keys) {
				list.add(key);
			}
		}

		return list;
	}

	@Override
	protected String localDataToString(ArrayList<String> history) {
		return TextUtils.join("\n", history);
	}

	@Override
	public void getRemoteData(Context context,
			OnGetRemoteDataListener listener) {

	}

	@Override
	protected String getDataFileName() {
		return "SearchHistoryManager";
	}
}

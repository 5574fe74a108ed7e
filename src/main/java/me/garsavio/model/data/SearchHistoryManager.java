/*
 * Keeps a most-recent-first list of search strings, capped at 20, and persists it through
 * DataManager's local-data hooks as one string with entries joined by three newlines.
 * sharedInstance lazily creates one shared manager. getRemoteData is empty, so the history is
 * local only.
 */
package me.garsavio.model.data;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

import me.garsavio.model.datamanager.DataManager;

public class SearchHistoryManager extends DataManager<ArrayList<String>> {
    private static final int MAXINUMBER_SEARCH_HISTORY_ITEMS = 0x14;
    private static SearchHistoryManager sSearchHistoryManager = null;

    /**
     * A term already in the list is ignored and not moved to the front. A new term goes to index
     * 0, and when the list reaches 21 entries the oldest, last entry is dropped.
     */
    public void addSearchHistory(String search) {
        ArrayList<String> list = getSearchHistoryList();
        if (!list.contains(search)) {
            list.add(0, search);
            if (list.size() > (1 * MAXINUMBER_SEARCH_HISTORY_ITEMS)) {
                list.remove(list.size() - 1);
            }
            setLocalData(list);
        }
    }

    public void clearSearchHistoryList() {
        setLocalData(new ArrayList<String>());
    }

    @Override
    protected String getDataFileName() {
        return "SearchHistoryManager";
    }

    public ArrayList<String> getSearchHistoryList() {
        return getLocalData();
    }

    @Override
    protected ArrayList<String> localDataFromString(String saveDataStr) {
        ArrayList<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(saveDataStr)) {
            // On load, pieces that are empty are skipped and the rest are trimmed, so surrounding
            // whitespace in a stored term is not kept.
            String[] parts = saveDataStr.split("\n\n\n");
            for (String item : parts) {
                if (!TextUtils.isEmpty(item)) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    @Override
    protected String localDataToString(ArrayList<String> data) {
        return TextUtils.join("\n\n\n", data);
    }

    /**
     * Created on the first call and the same instance is returned afterwards.
     */
    public static SearchHistoryManager sharedInstance() {
        if (sSearchHistoryManager == null) {
            sSearchHistoryManager = new SearchHistoryManager();
        }
        return sSearchHistoryManager;
    }
	@Override
	public void getRemoteData(Context context,OnGetRemoteDataListener listener) {
	}
}

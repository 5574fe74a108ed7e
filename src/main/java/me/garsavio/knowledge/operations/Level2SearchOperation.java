package me.garsavio.knowledge.operations;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Uses a type-specific path instead of the parent's fixed one. Response parsing is inherited
 * unchanged.
 */
public class Level2SearchOperation extends SmartSearchOperation {

    private String mType;

    private String mItemId;
    private String mItemName;

    /**
     * 二级搜索， 根据type(DRUG, CHECKUP, DISEASE)切换搜索的类型
     * @param key 搜索的关键词
     * @param type DRUG, CHECKUP, DISEASE
     * @param itemId 点击每个结果的id,
     * @param itemName 点击每个结果的名称，可以为null
     * @param callback
     */
    public Level2SearchOperation(String key, String type, String itemId, String itemName, WebOperationCallback callback) {
        super(key, callback);

        mType = type;
        mItemId = itemId;
        mItemName = itemName;
    }

    /**
     * 二级搜索， 根据type(DRUG, CHECKUP, DISEASE)切换搜索的类型
     * @param key 搜索的关键词
     * @param type DRUG, CHECKUP, DISEASE
     * @param callback
     */
    public Level2SearchOperation(String key, String type, WebOperationCallback callback) {
        // Without an item, only the query is posted.
        this(key, type, null, null, callback);
    }

    @Override
	public String buildUrlQuery() {
		// A type of "DRUG" gives "/api/v4/problem_search/DRUG/". The type is not escaped.
		return String.format(Locale.getDefault(), "/api/v4/problem_search/%s/", mType);
	}

    @Override
    protected String[] getPostData() {

        // id and name are posted only when the id is non-empty. The name is then sent even if it
        // is null.
        if(!TextUtils.isEmpty(mItemId)) {
            return new String[] { "query", mSearchKey, "id", mItemId, "name", mItemName};
        } else {
            return new String[] { "query", mSearchKey};
        }
    }
}

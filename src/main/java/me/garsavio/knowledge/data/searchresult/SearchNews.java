/*
 * Holds one news search hit. Its text, image, id and count fields are tagged with @JSONDict keys.
 * Two getters replace null or empty strings with fixed fallbacks, while the others return the
 * fields unchanged. cloneFromJSONObject fills a fresh instance through the inherited
 * fromJSONObject and casts it to SearchNews.
 */
package me.garsavio.knowledge.data.searchresult;

import android.text.TextUtils;

import me.garsavio.G7Annotation.Annotation.JSONDict;

import org.json.JSONObject;

public class SearchNews extends SearchResult {

	@JSONDict(key = "title")
	private String mTitle;	
	
	@JSONDict(key = "image")
	private String mImageUrl;
	
	@JSONDict(key = "id")
	private int mNewsId;
	
	@JSONDict(key = "content")
	private String mContent;
	
	@JSONDict(key = "mini_img")
	private String mMiniImgUrl;
	
	@JSONDict(key = "digest")
	private String mDigest;
	
	@JSONDict(key = "date")
	private String mDate;
	
	@JSONDict(key = "news_type_txt")
	private String mNewsType;
	
	@JSONDict(key = "favor_num")
	private String mFavorNum;
	
	@JSONDict(key = "comment_num")
	private String mCommentNum;
	
	public String getTitle() {
		return this.mTitle;
	}

	public String getImageUrl() {
		return this.mImageUrl;
	}
	
	public int getNewsId() {
		return mNewsId;
	}
	
	public String getContent() {
		return mContent;
	}
	
	public String getMiniImgUrl() {
		return mMiniImgUrl;
	}
	
	public String getDigest() {
		return mDigest;
	}
	
	public String getDate() {
		return mDate;
	}
	
	/**
	 * TextUtils.isEmpty is true for both null and "", so callers always get a non-null string. For
	 * example, a missing type yields "".
	 */
	public String getNewsType() {
		return TextUtils.isEmpty(mNewsType) ? "" : mNewsType;
	}
	
	/**
	 * The count is kept as text. A null or empty value becomes "0", and any other string is
	 * returned as is, for example "12".
	 */
	public String getFavorNum() {
		return TextUtils.isEmpty(mFavorNum) ? "0" : mFavorNum;
	}

	public String getCommentNum() {
		return mCommentNum;
	}
	
	@Override
	public SearchNews cloneFromJSONObject(JSONObject jsonObj) {
		return (SearchNews) new SearchNews().fromJSONObject(jsonObj);
	}
	
	public int position;

	private static final long serialVersionUID = 3349872311009009462L;
}

/*
 * Describes one news item in the user's favorites list, mapped field by field from JSON keys. A
 * few getters substitute defaults, so display code need not handle missing values.
 */
package me.garsavio.model.data.usercenter;

import android.text.TextUtils;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class FavoredNews extends JSONableObject {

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
	/**
	 * Has no JSON key and is public, so it holds only a value assigned outside parsing; it starts
	 * at 0.
	 */
	public int position;

	public String getTitle() {
		return mTitle;
	}

	public String getImageUrl() {
		return mImageUrl;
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

	public String getNewsType() {
		// Null or empty type text is returned as an empty string instead of null.
		return TextUtils.isEmpty(mNewsType) ? "" : mNewsType;
	}

	public String getFavorNum() {
		// A null or empty favour count reads as "0"; the count stays a string, unlike the numeric
		// mNewsId.
		return TextUtils.isEmpty(mFavorNum) ? "0" : mFavorNum;
	}

	public String getCommentNum() {
		return mCommentNum;
	}
}

/*
 * JSON-mapped model of one comment on a health program tip. It carries the text, time string,
 * commentator name, a doctor marker with an avatar URL, and the program, tip and comment ids as
 * read-only getters.
 */
package me.garsavio.mediacenter.healthprogram.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class HealthProgramComment extends JSONableObject {
	
	private static final long serialVersionUID = 5182633555238016565L;
	
	@JSONDict(key = "content")
	private String mContent;
	
	@JSONDict(key = "time_str")
	private String mTimeStr;
	
	@JSONDict(key = "new_comment_id")
	private int mNewCommentId;
	
	@JSONDict(key = "commentator")
	private String mCommentator;
	
	@JSONDict(key = "is_doc")
	private boolean mIsDoc;
	
	@JSONDict(key = "program_id")
	private int mProgramId;
	
	/**
	 * Stays 0 when the key is absent. It is kept separate from new_comment_id, which has its own
	 * getter.
	 */
	@JSONDict(key = "comment_id")
	private int mCommentId = 0;
	
	public int getNewCommentId() {
		return mNewCommentId;
	}

	@JSONDict(key = "tip_id")
	private int mTipId;
	
	@JSONDict(key = "doc_avatar_url")
	private String mDocAvatarUrl;
	
	public String getContent() {
		return mContent;
	}
	
	public String getCommentator() {
		return mCommentator;
	}
	
	public boolean getIsDoc() {
		return mIsDoc;
	}
	
	public String getTimeStr() {
		return mTimeStr;
	}
	
	public int getProgramId() {
		return mProgramId;
	}
	
	public int getCommentId() {
		return mCommentId;
	}
	
	public int getTipId() {
		return mTipId;
	}
	
	public String getDocAvatarUrl() {
		return mDocAvatarUrl;
	}
}

/*
 * Body of a doctor-reply push, giving the problem id, content id and title that PushResult.getBody
 * parses from the message body.
 */
package me.garsavio.model.data.push;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class ReplyPush extends JSONableObject{

	@JSONDict(key = "content_id")
	private int mContentId;
	@JSONDict(key = "problem_id")
	private int mProblemId;
	@JSONDict(key = "title")
	private String mTitle;

	public int getProblemId() {
		return mProblemId;
	}
	public int getContentId() {
		return mContentId;
	}
	public String getTitle() {
		return mTitle;
	}
	
}

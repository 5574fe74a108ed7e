/*
 * Posts user feedback to /api/v4/feedback/content/user_create/. The constructor encodes the
 * feedback posts into a content string with FormatUtils and stores the other fields. getPostData
 * then always sends content and version, and adds device id, score and phone only when they are
 * non-empty. The reply is ignored.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import me.garsavio.model.data.ProblemPost;
import me.garsavio.model.utils.FormatUtils;

/*!
 * 
 * 用户反馈意见
 * 
 *
 */
public class FeedbackOperation extends WebPostOperation {
	
	private String content;
	private String version;
	private String score;
	private String cellphone;
	private String deviceId;

	public FeedbackOperation(ArrayList<ProblemPost> posts, String contact, String version, String score, String deviceid,
			WebOperationCallback callback) {
		super(callback);
		// No patient profile is passed, so the content holds only the posts.
		this.content = FormatUtils.generatePostContent(posts, null);
		this.version = version;
		this.score = score;
		this.cellphone = contact;
		this.deviceId = deviceid;
		
		// Builds a comma-joined copy of the POST fields and logs it at error level. For example,
		// content "x" and version "1" with no optional fields gives "content,x,version,1,". The
		// fields are assigned above first, so getPostData sees them.
		String str = "";
		String[] strs = getPostData();
		for(int i = 0;i<strs.length;i++)
		{
			str+=strs[i]+",";
		}
		Log.e("DEBUG, getPostData in feedback", str);
	}

	@Override
	public String buildUrlQuery() {
		return "/api/v4/feedback/content/user_create/";
	}

	// Utility methods
	@Override
	protected String[] getPostData() {
		// content and version are always sent, even when null. The three optional pairs are added
		// only when their value is non-empty, in the order device_id, score, cell_phone.
		ArrayList<String> postData = new ArrayList<String>();
		postData.add("content");
		postData.add(this.content);
		postData.add("version");
		postData.add(this.version);
		if (!TextUtils.isEmpty(deviceId)) {
			postData.add("device_id");
			postData.add(deviceId);
		} 
		if (!TextUtils.isEmpty(score)) {
			postData.add("score");
			postData.add(this.score);
		}
		
		if (!TextUtils.isEmpty(cellphone)) {
			postData.add("cell_phone");
			postData.add(this.cellphone);
		}
		return postData.toArray(new String[0]);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String string) {
		return null;
	}
}

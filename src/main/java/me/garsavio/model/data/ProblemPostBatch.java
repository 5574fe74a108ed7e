/*
 * One batch of posts sent together by one side of the conversation, built from an element of a
 * problem's "content" array. fromJSON reads the time, id and fast-answer info, picks a sender code
 * from "type", parses the nested "content" into RemoteProblemPost objects and keeps only the
 * displayable ones, and records whether an assessment request appeared. Batches order by creation
 * time through compareTo.
 */
package me.garsavio.model.data;

import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProblemPostBatch implements Comparable<ProblemPostBatch> {

	private Date createdTime;
	private String postBatchId;
	private LinkedList<RemoteProblemPost> postList;
	private String fastAnswerInfo;

	private boolean reqAssess = false;


	public void setCreatedTime(Date mCreatedTime) {
		this.createdTime = mCreatedTime;
	}

    public void setPostList(LinkedList<RemoteProblemPost> mPostList) {
        this.postList = mPostList;
    }

	public void setFastAnswerInfo(String info) { fastAnswerInfo = info; }
	
	public boolean hasReqAssess() {
		return reqAssess;
	}
	

	public String getFastAnswerInfo() {
		return fastAnswerInfo;
	}
	public Date getCreatedTime() {
		return this.createdTime;
	}

	public String getPostBatchId() {
		return this.postBatchId;
	}

	public LinkedList<RemoteProblemPost> getPostList() {
		return this.postList;
	}

	public ProblemPostBatch fromJSON(JSONObject jsonObj) {

		try {
			// A missing "created_time_ms" reads as 0, giving the epoch.
			this.createdTime = new Date(jsonObj.optLong("created_time_ms"));
			this.postBatchId = jsonObj.optString("id");
			this.fastAnswerInfo = jsonObj.optString("fast_answer_info");
			this.postList = new LinkedList<RemoteProblemPost>();
			
			int tp;
			String type = jsonObj.optString("type");
			// "p" maps to USER and "d" to DOCTOR; any other value, a missing one included, maps to
			// ASSESS.
			if (type.equals("p")) {
				tp = ProblemPost.UserType.USER;
			} else if (type.equals("d")) {
				tp = ProblemPost.UserType.DOCTOR;
			} else {
				tp = ProblemPost.UserType.ASSESS;
			}			

			// The content is read as text and parsed again, so both an array and a string holding
			// array text work; a missing key gives "", which throws JSONException and makes this
			// method return null.
			String contents = jsonObj.optString("content");
			JSONArray array = new JSONArray(contents);
			for (int i = 0; i < array.length(); i++) {
				JSONObject c = array.optJSONObject(i);
				RemoteProblemPost post = new RemoteProblemPost();
				post.fromJSONObject(c);
				if (post != null) {
					// A request-assess post only sets the flag and a patient-meta post is dropped;
					// every other post is tagged with the batch's sender code and kept.
					if (post.getContentType() == ProblemPost.ContentType.REQ_ASSESS) {
						reqAssess = true;
					}
					else if (post.getContentType() != ProblemPost.ContentType.PATIENT_META) {
						post.setUserType(tp);
						this.postList.add(post);
					}
				}
			}
		

			return this;
		}catch(JSONException e) { 
			e.printStackTrace();
			// The null result tells ProblemDetail to skip this batch.
			return null;
		}
		
	}


	@Override
	public int compareTo(ProblemPostBatch another) {
		// Ascending by creation time; both batches need createdTime set, through fromJSON or
		// setCreatedTime, before they are compared.
		return this.createdTime.compareTo(another.createdTime);
	}

}

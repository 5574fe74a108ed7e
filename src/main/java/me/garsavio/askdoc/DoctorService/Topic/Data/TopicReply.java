/*
 * Holds one comment on a topic, filled from the JSON keys named in its JSONDict annotations, with
 * the nested "doctor" object parsed into a ClinicDoctorDetail. TopicRepliesViewHolder reads these
 * getters to draw one reply row.
 */
package me.garsavio.askdoc.DoctorService.Topic.Data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;

public class TopicReply extends JSONableObject {

	@JSONDict(key = "id")
	private String mId;
	
	@JSONDict(key = "content")
	private String mContent;
	
	/**
	 * topic_id is read as an int here, while TopicDetail keeps its own id as a String.
	 */
	@JSONDict(key = "topic_id")
	private int mTopicId;
	
	@JSONDict(key = "created_time")
	private String mCreatedTime;
	
	@JSONDict(key = "nickname")
	private String mNickname;
	
	@JSONDict(key = "user_image")
	private String mUserAvatarUrl;
	
	@JSONDict(key = "refer_nickname")
	private String mReferNickName;
	
	@JSONDict(key = "id")
	private int mReplyId;
	
	/**
	 * Holds the text of the quoted earlier reply and is exposed through getQuote. A null or empty
	 * value hides the quote block in the reply row.
	 */
	@JSONDict(key = "refer")
	private String mRefer;
	
	@JSONDict(key = "doctor")
	private ClinicDoctorDetail mClinicDoctor;
	

	public String getId() {
		return mId;
	}

	public String getContent() {
		return mContent;
	}

	public int getTopicId() {
		return mTopicId;
	}

	public String getCreatedTime() {
		return mCreatedTime;
	}

	public String getNickname() {
		return mNickname;
	}

	public String getReferNickName() {
		return mReferNickName;
	}

	public String getUserAvatarUrl() {
		return mUserAvatarUrl;
	}

	public int getReplyId() {
		return mReplyId;
	}
	
	public String getQuote() {
		return mRefer;
	}
	
	public ClinicDoctorDetail getClinicDoctor() {
		return mClinicDoctor;
	}
}

/*
 * Holds one topic parsed from JSON by the JSONableObject base, which fills each annotated field
 * from the key in its JSONDict annotation. The getters only read those fields back, and the nested
 * "doctor" object becomes a ClinicDoctorDetail.
 */
package me.garsavio.askdoc.DoctorService.Topic.Data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;

public class TopicDetail extends JSONableObject {

	@JSONDict(key = "content")
	private String mContent;
	
	/**
	 * The creation time stays as the raw string from the JSON and is never parsed into a date.
	 */
	@JSONDict(key = "created_time")
	private String mCreatedDate;
	
	@JSONDict(key = "id")
	private String mTopicId;
	
	@JSONDict(key = "support_num")
	private int mSupportNum;
	
	@JSONDict(key = "image")
	private String mImageUrl;
	
	@JSONDict(key = "reply_num")
	private int mReplyNum;
	
	/**
	 * It is read from its own key, so it is independent of mReplyNum.
	 */
	@JSONDict(key = "new_reply_num")
	private int mNewReplyNum;
	
	@JSONDict(key = "doctor")
	private ClinicDoctorDetail mClinicDoctor;

	public String getImageUrl() {
		return mImageUrl;
	}

	public int getReplyNum() {
		return mReplyNum;
	}

	public int getNewReplyNum() {
		return mNewReplyNum;
	}

	public String getContent() {
		return mContent;
	}

	public String getCreatedDate() {
		return mCreatedDate;
	}

	public String getTopicId() {
		return mTopicId;
	}

	public int getSupportNum() {
		return mSupportNum;
	}
	
	public ClinicDoctorDetail getClinicDoctor() {
		return mClinicDoctor;
	}
	
		
}

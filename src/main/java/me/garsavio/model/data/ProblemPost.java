/*
 * Abstract base for one message in a problem's conversation, filled from a JSON object whose
 * "type", "text" and "file" keys give the content type word, the text and the media URI.
 * fromJSONObject turns the type word into a ContentType code. Status, user type, formatted content
 * and the audio-playing flag are not parsed: callers set them, and ProblemPostBatch sets the user
 * type on each post it keeps. Subclasses state whether the media is remote.
 */
package me.garsavio.model.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

import org.json.JSONObject;

public abstract class ProblemPost extends JSONableObject {
	
	/**
	 * Codes for a post's send state, stored through setStatus.
	 */
	public static class PostStatus {
		public final static int RUNNING = 0x31;
		public final static int SUCCESS = 0x41;
		public final static int FAILED  = 0x77;

	}
	
	/**
	 * Sender codes; ProblemPostBatch assigns them from the batch's "type".
	 */
	public static class UserType {
		public final static int USER = 0x31;
		public final static int DOCTOR = 0x43;
		public final static int ASSESS = 0x77;

	}

	/**
	 * Content codes that fromJSONObject derives from the "type" word.
	 */
	public static class ContentType {
		public final static int TEXT   = 0x31;
		public final static int IMAGE  = 0x43;
		public final static int AUDIO  = 0x77;
		public final static int REQ_ASSESS = 0x135;
		public final static int PATIENT_META = 0x136;
	}
	
	public static final String INVALID_REMOTE_URI = "null";
	
	private int status;
	private int userType;
	
	private boolean isAudioPlaying;
	
	@JSONDict(key="type")
	private String contentTypeText;
	private int contentType;

	@JSONDict(key="text")
	private String content;

	/**
	 * Null until a caller supplies rendered text through setFormattedContent.
	 */
	private CharSequence formattedContent = null;
	
	@JSONDict(key="file")
	private String mediaURI;
	
	/**
	 * Returns false at this level, and RemoteProblemPost keeps that.
	 */
	public boolean removable() {
		return false;
	}
	
	@Override
	public Object fromJSONObject(JSONObject jsonObj) {
		super.fromJSONObject(jsonObj);
		
		// An unrecognised type word leaves contentType as it was, 0 on a new post, which matches
		// none of the ContentType codes.
		if(this.contentTypeText.equals("text")) {
			this.contentType = ContentType.TEXT;
		} else if(this.contentTypeText.equals("image")) {
			this.contentType = ContentType.IMAGE;
		} else if(this.contentTypeText.equals("audio")) {
			this.contentType = ContentType.AUDIO;
		} else if(this.contentTypeText.equals("request_assess")) {
			this.contentType = ContentType.REQ_ASSESS;
		} else if(this.contentTypeText.equals("patient_meta")) {
			this.contentType = ContentType.PATIENT_META;
		}
		
		return this;
	}

	public abstract boolean isMediaRemote();
	
	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public CharSequence getFormattedContent() {
		return formattedContent;
	}

	public void setFormattedContent(CharSequence formattedContent) {
		this.formattedContent = formattedContent;
	}

	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getMediaURI() {
		return mediaURI;
	}

	public void setMediaURI(String mediaURI) {
		this.mediaURI = mediaURI;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isAudioPlaying() {
		return isAudioPlaying;
	}

	public void setAudioPlaying(boolean isAudioPlaying) {
		this.isAudioPlaying = isAudioPlaying;
	}

}

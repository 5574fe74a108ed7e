/*
 * Holds an activity push payload: an id, title, image and jump URL, each tied to the JSON key in
 * its JSONDict annotation. Getters expose the values read-only.
 */
package me.garsavio.matdoctor.MiPush.Data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class CYActPush extends JSONableObject {
	// 活动ID
	@JSONDict(key = "id")
	private int mActivityId;

	@JSONDict(key = "title")
	private String mTitle;

	@JSONDict(key = "image")
	private String mImage;

	// 跳转URL
	@JSONDict(key = "url")
	private String mUrl;

	public int getActivityId() {
		return mActivityId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getImage() {
		return mImage;
	}

	public String getUrl() {
		return mUrl;
	}
}

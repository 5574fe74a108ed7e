/*
 * JSON-mapped model of one health program tip with its id, title, content, day info and page URL.
 * The page URL can be built from the program id and tip id.
 */
package me.garsavio.mediacenter.healthprogram.data;

import android.content.Context;
import android.text.TextUtils;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.app.NetworkConfig;

public class HealthProgramTip extends JSONableObject {
	
	private static final long serialVersionUID = -7247874232103926652L;
	
	@JSONDict(key = "id")
	private int mId;

	@JSONDict(key = "title")
	private String mTitle;

	@JSONDict(key = "content")
	private String mContent;

	@JSONDict(key = "url")
	private String mUrl;
	
	@JSONDict(key = "day_info")
	private String mDayInfo;
	
	public HealthProgramTip() {
		super();
	}
	
	public HealthProgramTip(int id) {
		super();
		
		mId = id;
	}

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getContent() {
		return mContent;
	}
	
	public String getDayInfo() {
		return mDayInfo;
	}

	public String getUrl() {
		return mUrl;
	}
	
	public void generateUrl(Context ctx, int programId) {
		// A server-provided URL is kept. Example: program 9 and tip 42 give the host followed by
		// "/webapp/health_program/9/tip/42/".
		if (TextUtils.isEmpty(mUrl)) {
			mUrl = NetworkConfig.getInstance(ctx).onlineHost() 
					+ String.format("/webapp/health_program/%d/tip/%d/", programId, mId);
		}
	}
	
	/**
	 * Builds the same URL as generateUrl without storing it, so no tip object is needed.
	 */
	public static String getTipUrl(Context ctx, int programId, int tipId) {
		return NetworkConfig.getInstance(ctx).onlineHost() 
				+ String.format("/webapp/health_program/%d/tip/%d/", programId, tipId);
	}
}

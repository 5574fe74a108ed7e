/*
 * JSON-mapped model of a health program, with its current tip, doctor and web page URLs. The type
 * can be derived from the id in the three-argument constructor. The two generate methods build
 * page URLs only when none came from the server.
 */
package me.garsavio.mediacenter.healthprogram.data;

import android.content.Context;
import android.text.TextUtils;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.data.Doctor40;

public class HealthProgram extends JSONableObject {
	
	private static final long serialVersionUID = -1969444018605511303L;
	
	/**
	 * Only these two types and ids are recognised. The constructor uses them to map id 9 to "yuer"
	 * and id 10 to "jianfei".
	 */
	public static class Consts {
		public static final String TYPE_YUER = "yuer";
		public static final String TYPE_JIANFEI = "jianfei";
		
		public static final int ID_YUER = 9;
		public static final int ID_JIANFEI = 10;
	}
	@JSONDict(key = "id")
	private int mId;
	
	@JSONDict(key = "type")
	private String mType;
	
	@JSONDict(key = "desc")
	private String mDesc;

	@JSONDict(key = "tip")
	private HealthProgramTip mTip;

	@JSONDict(key = "title")
	private String mTitle;

	@JSONDict(key = "doctor")
	private Doctor40 mDoctor;

	@JSONDict(key = "subscribe_info")
	private String mSubscribeInfo;

	@JSONDict(key = "desc_url")
	private String mDescUrl;
	
	@JSONDict(key = "tip_list_url")
	private String mTipListUrl;

	private boolean isSubscribe;
	
	public HealthProgram() {
	}
	
	public HealthProgram(int id, String title,HealthProgramTip tip) {
		mId = id;
		mTitle = title;
		mTip = tip;
		// Any id other than 9 or 10 leaves the type null, so both isYuer and isJianFei return
		// false.
		if(mId == Consts.ID_JIANFEI) {
			mType = Consts.TYPE_JIANFEI;
		}else if(mId == Consts.ID_YUER) {
			mType = Consts.TYPE_YUER;
		}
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

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public String getType() {
		return mType;
	}

	public void setType(String mType) {
		this.mType = mType;
	}
	
	public HealthProgramTip getTip() {
		return mTip;
	}

	public void setTip(HealthProgramTip mTip) {
		this.mTip = mTip;
	}

	public String getDesc() {
		return mDesc;
	}

	public boolean isSubscribe() {
		return isSubscribe;
	}

	public void setSubscribe(boolean isSubscribe) {
		this.isSubscribe = isSubscribe;
	}

	public Doctor40 getDoctor() {
		return mDoctor;
	}

	public String getSubscribeInfo() {
		return mSubscribeInfo;
	}
	
	public String getTipListUrl() {
		return mTipListUrl;
	}
	
	public String getDescUrl() {
		return mDescUrl;
	}

	public boolean isYuer() {
		return Consts.TYPE_YUER.equals(mType);
	}
	
	public boolean isJianFei() {
		return Consts.TYPE_JIANFEI.equals(mType);
	}

	public void generateTipListUrl(Context ctx) {
		// Keeps a non-empty URL as it is. Example: for id 9 an empty URL becomes the online host
		// followed by "/webapp/health_program/9/history/".
		if (TextUtils.isEmpty(mTipListUrl)) {
			mTipListUrl = NetworkConfig.getInstance(ctx).onlineHost() 
					+ String.format("/webapp/health_program/%d/history/", mId);
		}
	}
	
	public void generateDescUrl(Context ctx) {
		// Same rule as the tip list URL. Example: id 9 yields the host followed by
		// "/webapp/health_program/9/index/".
		if (TextUtils.isEmpty(mDescUrl)) {
			mDescUrl = NetworkConfig.getInstance(ctx).onlineHost() 
					+ String.format("/webapp/health_program/%d/index/", mId);
		}
	}
}

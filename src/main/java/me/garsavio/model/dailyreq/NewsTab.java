package me.garsavio.model.dailyreq;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

/**
 * 新闻标签数据实体类
 * 
 */
public class NewsTab extends JSONableObject {
	private static final String NEWS_TYPES = "news_types";
	private static final String NEWS_NAME = "name";
	
	/**
	 * May hold several codes joined by commas, as in the default "XLQX,LXXZ".
	 */
	@JSONDict(key = NEWS_TYPES)
	private String mNewsType;
	
	@JSONDict(key = NEWS_NAME)
	private String mName;
	
	/**
	 * Leaves both fields null until they are set from JSON.
	 */
	public NewsTab() {
	}
	
	public NewsTab(String newsType, String name) {
		super();
		this.mNewsType = newsType;
		this.mName = name;
	}

	public String getNewsType() {
		return mNewsType;
	}

	public String getName() {
		return mName;
	}
}

/*
 * Holds one recorded navigation event: where it came from, where it went, a keyword, and a
 * timestamp in milliseconds. Each field carries a JSON key, so toJSONObject on the base class can
 * turn an instance into the object that gets uploaded.
 */
package me.garsavio.base.statistics;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class UsageInfo extends JSONableObject {
	private static final String FROM = "from";
	private static final String TO = "to";
	private static final String KEYWORD = "keyword";
	private static final String TIME = "time";
	@JSONDict(key = FROM)
	private String mFrom;
	@JSONDict(key = TO)
	private String mTo;
	@JSONDict(key = KEYWORD)
	private String mKeyword;
	@JSONDict(key = TIME)
	private long mTime;
	
	public UsageInfo(String from, String to, String keyword, long time){
		mFrom = from;
		mTo = to;
		mKeyword = keyword;
		mTime = time;
	}
	
	public String getFrom(){
		return mFrom;
	}
	
	public String getTo(){
		return mTo;
	}
	
	public String getKeyword() {
		return mKeyword;
	}
	
	public long getTime(){
		return mTime;
	}
	
}

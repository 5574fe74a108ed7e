/*
 * Holds the result of creating a free problem. JSON-tagged fields carry the ids, two int flags and
 * an accelerated status string that is compared against the STATUS constants. The untagged fields
 * carry request-side values such as the title and post content, which start empty.
 */
package me.garsavio.model.data.askdoctor;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class CreateFreeProblemResult extends JSONableObject {

	public static final String STATUS_LIMIT = "l";        // 限制加速
	public static final String STATUS_NEW_ACC = "na";     // 首次促销加速
	public static final String STATUS_GENERAL_ACC = "ra"; // 普通加速

	@JSONDict(key = "is_current")
	public int isCurrent;
	
	@JSONDict(key = "problem_id")
	public String problemId;

	@JSONDict(key = "queued_problem_id")
	public String queuedProblemId;

	@JSONDict(key = "is_exceed_limit")			// 是否超过限制加速提问量
	public int isExceedLimit;

	@JSONDict(key = "accelerated_status")		// 加速提问状态
	public String acceleratedStatus;


	public String response = "";

	/**
	 * Defaults to -1 rather than 0 while no channel id has been assigned.
	 */
	public int channelInfoId = -1;				// 关联的频道id，例如药品的id
	public String channelInfoName = "";			// 关联的频道名称，例如药品的名称
	public String channelInfoType  = "";		// 关联的频道类型

	public String title = "";
	public String postContent = "";
}

/*
 * Wraps one response: the topic itself, a supported flag and its comment list, with each element
 * parsed as a TopicReply.
 */
package me.garsavio.askdoc.DoctorService.Topic.Data;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class TopicRepliesDetail extends JSONableObject {
	@JSONDict(key = "topic")
	public TopicDetail topic;
	
	@JSONDict(key = "supported")
	public boolean supported;

	@JSONDict(key = "comment_list")
	public ArrayList<TopicReply> replyList;
	
}

package me.garsavio.model.data.push;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

/**
 * Generic push payload holding a title, message text and an id string, each mapped from the JSON
 * key of the same name.
 */
public class CommonPushBody extends JSONableObject{

	@JSONDict(key = "title")
	public String title;
	@JSONDict(key = "msg")
	public String msg;
	@JSONDict(key = "id")
	public String id;
}

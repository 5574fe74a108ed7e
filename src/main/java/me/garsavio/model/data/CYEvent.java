/*
 * Carries one event item as four public strings, id, title, image and url, each bound to the JSON
 * key of the same name.
 */
package me.garsavio.model.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class CYEvent extends JSONableObject{
	@JSONDict(key = "id")
	public String id;
	@JSONDict(key = "title")
	public String title;
	@JSONDict(key = "image")
	public String image;
	@JSONDict(key = "url")
	public String url;

}

/*
 * Plain data holder for an ad's extra details: an image, a title, a description and two info
 * strings, each tagged with its JSON key.
 */
package me.garsavio.model.data.ad;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class AdExtraInfo extends JSONableObject {

	@JSONDict(key = "image")
	public String image;

	@JSONDict(key = "title")
	public String title;

	@JSONDict(key = "desc")
	public String desc;

	@JSONDict(key = "info1")
	public String info1;

	@JSONDict(key = "info2")
	public String info2;
}

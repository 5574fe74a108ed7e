/*
 * Ad payload with title, message and url strings, plus a nested AdExtraInfo object tagged
 * extra_info.
 */
package me.garsavio.model.data.ad;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class AdInfo extends JSONableObject {

	@JSONDict(key = "title")
	public String title;

	@JSONDict(key = "msg")
	public String msg;

	@JSONDict(key = "url")
	public String url;

	@JSONDict(key = "extra_info")
	public AdExtraInfo extraInfo;
}

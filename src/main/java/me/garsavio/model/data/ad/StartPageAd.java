/*
 * One start-page ad entry: the start and end times stay as unparsed strings, next to an image
 * string.
 */
package me.garsavio.model.data.ad;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class StartPageAd extends JSONableObject {
	@JSONDict(key = "start_time")
	public String startTime;
	@JSONDict(key = "end_time")
	public String endTime;
	@JSONDict(key = "image")
	public String image;
}

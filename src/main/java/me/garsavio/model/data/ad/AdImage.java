/*
 * Holds two image strings, tagged start_image and drug_image, with no logic beyond the field tags.
 */
package me.garsavio.model.data.ad;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class AdImage extends JSONableObject {
	@JSONDict(key = "start_image")
	public String startImage;

	@JSONDict(key = "drug_image")
	public String drugImage;
}

/*
 * Header and subheader text for a problem limit, both taken from JSON with no processing.
 */
package me.garsavio.model.data.askdoctor;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class ProblemLimitDetail extends JSONableObject {
	@JSONDict(key = "header")
	public String header;

	@JSONDict(key = "subheader")
	public String subheader;
}

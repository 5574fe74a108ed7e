/*
 * Holds the avatar address of a health-program participant, filled from the "avatar_url" key
 * through the JSONableObject mapping.
 */
package me.garsavio.model.data.mediacenter;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class HealthProgramPersonalInfo extends JSONableObject {
	private static final long serialVersionUID = -2712057306305873646L;

	@JSONDict(key = "avatar_url")
	private String mAvatarUrl;

	public String getAvatarUrl() {
		return mAvatarUrl;
	}
}

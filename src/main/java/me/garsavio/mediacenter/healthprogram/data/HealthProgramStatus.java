/*
 * JSON-mapped pair of a subscription flag and the health program it refers to.
 */
package me.garsavio.mediacenter.healthprogram.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class HealthProgramStatus extends JSONableObject {
	@JSONDict(key = "subscribe")
	private boolean mIsSubscribe;

	@JSONDict(key = "program")
	private HealthProgram mProgram;
	
	public boolean isSubscribe() {
		return mIsSubscribe;
	}
	
	public HealthProgram getProgram() {
		return mProgram;
	}
}

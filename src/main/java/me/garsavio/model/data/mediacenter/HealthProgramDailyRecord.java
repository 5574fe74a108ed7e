package me.garsavio.model.data.mediacenter;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

/**
 * A single record in the Health program.
 */
public class HealthProgramDailyRecord extends JSONableObject {
	/**
	 * Fixed serial id; keep it unchanged so instances serialized earlier still deserialize after
	 * fields change.
	 */
	private static final long serialVersionUID = 4264864498559131010L;

	/** The record day index of the whole health program. */
	@JSONDict(key = "episode")
	private int mEpisode;
	/** The lowest referred value on the record day. */
	@JSONDict(key = "low_value")
	private double mLowValue;
	/** The highest referred value on the record day. */
	@JSONDict(key = "high_value")
	private double mHighValue;
	/** The value of the user on the record day. */
	@JSONDict(key = "user_value")
	private double mUserValue;
	
	/**
	 * Plain getters; each value comes only from the JSON key annotated on its field.
	 */
	public int getEpisode() {
		return mEpisode;
	}

	public double getLowValue() {
		return mLowValue;
	}

	public double getHighValue() {
		return mHighValue;
	}

	public double getUserValue() {
		return mUserValue;
	}
}

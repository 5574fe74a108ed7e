/*
 * Describes one nearby hospital parsed from JSON: its name, its coordinates from the lat and lng
 * keys, and a whole-number distance from the dist key, all read through getters.
 */
package me.garsavio.model.data.nearby;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class HospitalInfo extends JSONableObject{

	@JSONDict(key = "lat")
	private double mLatitude;
	@JSONDict(key = "lng")
	private double mLongitude;
	@JSONDict(key = "dist")
	private int mDistance;
	@JSONDict(key = "name")
	private String mName;
	
	public double getLatitude() {
		return mLatitude;
	}
	public double getLongitude() {
		return mLongitude;
	}
	
	public int getDistance() {
		return mDistance;
	}
	
	public String getName() {
		return mName;
	}
}

package me.garsavio.model.data.nearby;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

/**
 * A map point of a pharmacy ("points" of SogouPharmacy): x is the longitude, y the latitude.
 */
public class SogouPoint extends JSONableObject {

	@JSONDict(key = "x")
	private double mLongitude;
	@JSONDict(key = "y")
	private double mLatitude;

	public double getLatitude() {
		return mLatitude;
	}

	public void setLatitude(double latitude) {
		mLatitude = latitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public void setLongitude(double longitude) {
		mLongitude = longitude;
	}
}

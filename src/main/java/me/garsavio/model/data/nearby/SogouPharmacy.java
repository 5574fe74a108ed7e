/*
 * Represents a pharmacy whose name and location come from the caption and points JSON keys, while
 * the caller supplies the distance; pharmacies sort by that distance.
 */
package me.garsavio.model.data.nearby;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class SogouPharmacy extends JSONableObject implements Comparable<SogouPharmacy>{

	@JSONDict(key = "caption")
	private String mName;
	@JSONDict(key = "points")
	private SogouPoint mPoint;
	/**
	 * Has no JSON key, so it must be filled through setDistance before a list of pharmacies is
	 * sorted.
	 */
	private double mDistance;
	
	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public SogouPoint getPoint() {
		return mPoint;
	}

	public void setPoint(SogouPoint point) {
		mPoint = point;
	}

	public double getDistance() {
		return mDistance;
	}

	public void setDistance(double distance) {
		mDistance = distance;
	}

	@Override
	public int compareTo(SogouPharmacy another) {
		if(getDistance() > another.getDistance()){
			return 1;
		}else {
			return Double.compare(getDistance(), another.getDistance());
		}
	}
}

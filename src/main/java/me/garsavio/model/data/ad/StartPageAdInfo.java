/*
 * Wraps the start_page_ads array as a list of StartPageAd entries, with no other state or logic.
 */
package me.garsavio.model.data.ad;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class StartPageAdInfo extends JSONableObject {
	@JSONDict(key = "start_page_ads")
	public ArrayList<StartPageAd> startPageAds;
}

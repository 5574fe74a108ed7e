/*
 * Top-level result of GetMallComboInfo, where combo_list is parsed into MallComboEntry items.
 */
package me.garsavio.askdoc.DoctorService.vip;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class MallComboInfo extends JSONableObject {
	
	@JSONDict(key = "combo_list")
	public ArrayList<MallComboEntry> items;
}

/*
 * One combo from the combo info response: a name plus its privileges, drawn as one block by
 * MallComboInfoFragment.
 */
package me.garsavio.askdoc.DoctorService.vip;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class MallComboEntry extends JSONableObject {

	@JSONDict(key = "name")
	public String name;
	
	@JSONDict(key = "privileges")
	public ArrayList<MallPrivilegeEntry> privileges;
}

/*
 * One privilege row: name and value are displayed, a non-empty url makes the row clickable, and
 * title is passed with that url to the web view screen.
 */
package me.garsavio.askdoc.DoctorService.vip;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class MallPrivilegeEntry extends JSONableObject {

	@JSONDict(key = "name")
	public String name;
	
	@JSONDict(key = "value")
	public String value;
	
	@JSONDict(key = "url")
	public String url;
	
	@JSONDict(key = "title")
	public String title;
	

}

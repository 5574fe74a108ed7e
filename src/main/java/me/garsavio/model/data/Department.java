/*
 * Holds a department's id and name as strings read from the "id" and "name" JSON keys. It is
 * Serializable with a fixed serialVersionUID.
 */
package me.garsavio.model.data;

import java.io.Serializable;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class Department extends JSONableObject implements Serializable {
	private static final long serialVersionUID = 4641923588067862029L;
	
	@JSONDict(key = "id")
	private String mDepartmentId;
	@JSONDict(key = "name")
	private String mDepartmentName;

	public String getDepartmentId() {
		return mDepartmentId;
	}

	public String getDepartmentName() {
		return mDepartmentName;
	}


}

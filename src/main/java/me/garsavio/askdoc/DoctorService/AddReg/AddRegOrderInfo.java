/*
 * JSON model that keeps only an order's id, read from the "id" key.
 */
package me.garsavio.askdoc.DoctorService.AddReg;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

/**
 * 预约Order信息
 */
public class AddRegOrderInfo extends JSONableObject {

	@JSONDict(key = "id")
	public String id;

}

/*
 * Request body with a profile's sex, age, height and weight, each written under its annotated JSON
 * key; weight is held as a string while height is a float.
 */
package me.garsavio.ehr.EHRAccount;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class CreateEHRProfileRequest extends JSONableObject {

	@JSONDict(key = KEY_GENDER)
	public String gender;

	@JSONDict(key = KEY_AGE)
	public int age;

	@JSONDict(key = KEY_HEIGHT)
	public float height;

	@JSONDict(key = KEY_WEIGHT)
	public String weight;

	public static final String KEY_GENDER = "sex";
	public static final String KEY_AGE = "age";
	public static final String KEY_HEIGHT = "height";
	public static final String KEY_WEIGHT = "weight";

}

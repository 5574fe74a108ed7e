/*
 * Describes a purchasable goods item and the services it includes, each field bound to a JSON key.
 */
package me.garsavio.model.data.mat;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class MatPayGoods extends JSONableObject {

	@JSONDict(key = "goodsCode")
	public String goodsCode;
	@JSONDict(key = "goodsName")
	public String goodsName;
	@JSONDict(key = "INFO")
	public String info;
	@JSONDict(key = "chargeType")
	public String chargeType;
	@JSONDict(key = "Price")
	public int price;
	@JSONDict(key = "serviceList")
	public ArrayList<MatPayService> serviceList;

	/**
	 * Divides the stored integer by 100, so a stored 1999 returns 19.99f; the raw field stays
	 * available for exact integer arithmetic.
	 */
	public float getPrice() {
		return price / 100.0f;
	}
}

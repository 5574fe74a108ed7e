/*
 * Holds one order bound to JSON keys: which goods, how many, its state and time, and the services
 * it includes. Quantity and total are integers, while state and time stay strings.
 */
package me.garsavio.model.data.mat;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class MatPayOrder extends JSONableObject {

	@JSONDict(key = "orderCode")
	public String orderCode;
	@JSONDict(key = "goodsCode")
	public String goodsCode;
	@JSONDict(key = "goodsName")
	public String goodsName;
	@JSONDict(key = "quantity")
	public int quantity;
	@JSONDict(key = "orderState")
	public String orderState;
	@JSONDict(key = "total")
	public int total;
	@JSONDict(key = "orderTime")
	public String orderTime;
	@JSONDict(key = "serviceList")
	public ArrayList<MatPayService> serviceList;

}

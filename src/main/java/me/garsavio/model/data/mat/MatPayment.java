/*
 * Records one payment against an order, linked by orderCode. Every field, fees and times included,
 * is kept as a String exactly as bound to its JSON key, so turning fees or times into numbers is
 * left to whoever reads them.
 */
package me.garsavio.model.data.mat;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class MatPayment extends JSONableObject {

	@JSONDict(key = "payUser")
	public String payUser;
	@JSONDict(key = "payAccount")
	public String payAccount;
	@JSONDict(key = "payFee")
	public String payFee;
	@JSONDict(key = "orderCode")
	public String orderCode;
	@JSONDict(key = "payState")
	public String payState;
	@JSONDict(key = "payType")
	public String payType;
	@JSONDict(key = "payTime")
	public String payTime;
	@JSONDict(key = "payFlow")
	public String payFlow;
	@JSONDict(key = "returnTime")
	public String returnTime;
	@JSONDict(key = "unpaidFee")
	public String unpaidFee;
	@JSONDict(key = "returnFee")
	public String returnFee;

}

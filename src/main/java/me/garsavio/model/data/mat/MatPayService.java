/*
 * Describes one service inside goods or an order, bound to JSON keys; IsFree is an int flag, and
 * the start and end times are longs rather than strings.
 */
package me.garsavio.model.data.mat;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class MatPayService extends JSONableObject {

	@JSONDict(key = "serviceCode")
	public String serviceCode;
	@JSONDict(key = "serviceName")
	public String serviceName;
	@JSONDict(key = "chargeType")
	public String chargeType;
	@JSONDict(key = "canUseTimes")
	public int canUseTimes;
	@JSONDict(key = "IsFree")
	public int IsFree;
	@JSONDict(key = "StartTime")
	public long StartTime;
	@JSONDict(key = "endTime")
	public long endTime;

}

/*
 * Carries one data dimension of a device as a stream id plus its points, bound to JSON keys; each
 * point keeps its "at" and "value" as plain strings, so parsing them is left to callers.
 */
package me.garsavio.model.data.mat;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

/**
 * 一个数据流, 表示一个维度的数据。一个设备有多个维度的数据
 * 
 */
public class DataStream extends JSONableObject {

	@JSONDict(key = "id")
	public String id;

	@JSONDict(key = "datapoints")
	public ArrayList<DataItem> datapoints;

	/**
	 * 数据流中的一个数据
	 * 
	 */
	public static class DataItem extends JSONableObject {

		@JSONDict(key = "at")
		public String at;

		@JSONDict(key = "value")
		public String value;
	}
}

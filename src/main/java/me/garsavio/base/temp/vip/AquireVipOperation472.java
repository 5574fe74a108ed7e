/*
 * Sends a GET request to a fixed path and supplies a fresh VipResult as its result object.
 * VipResult's JSON keys map to a success flag, a title and a content string.
 */
package me.garsavio.base.temp.vip;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

public class AquireVipOperation472 extends WebGetOperation {

	public AquireVipOperation472(WebOperation.WebOperationCallback callback) {
		super(callback);
	}

	@Override
	public String buildUrlQuery() {
		return "/api/temp/handsel_vip_activity";
	}

	@Override
	protected JSONableObject prepareResultObject() {
		return new VipResult();
	}

	public static class VipResult extends JSONableObject {
		@JSONDict(key="success")
		public boolean success;

		@JSONDict(key="title")
		public String title;

		@JSONDict(key="content")
		public String content;
	}
}

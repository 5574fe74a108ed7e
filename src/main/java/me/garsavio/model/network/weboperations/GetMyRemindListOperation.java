/*
 * Fetches a page of short news reminders and parses each JSON object into a MyRemind by hand. The
 * start offset and page size given to the constructor go into the query string.
 * parseResponseString copies only the keys that are present.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMyRemindListOperation extends WebGetOperation {

	/**
	 * Plain holder filled field by field from one reply object. Absent keys leave Java defaults,
	 * except for channelInfoId.
	 */
	public static class MyRemind {
		// 此提醒的Id
		public int id;
		// 提醒的内容
		public String content;
		// 提醒的raw_content
		public String rawContent;
		
		public String imageChannelInfo;
		
		public int channelInfoId;
	}
	
	private int startNum;
	private int size;
	
	public GetMyRemindListOperation(int startNum, int size, WebOperationCallback callback) {
		super(callback);
		this.startNum = startNum;
		this.size = size;
	}

	@Override
	public String buildUrlQuery() {
		// e.g. start 0 and size 20 give ?start_num=0&count=20.
		return String.format("/api/info_channel/short_news/?start_num=%d&count=%d", startNum, size);
	}

	@Override
	protected WebOperationRequestResult parseResponseString(final Context context,
			final String responseString) {
		ArrayList<MyRemind> remindList = new ArrayList<MyRemind>();
		try {
			JSONArray jsonArray = new JSONArray(responseString);
			for (int i = 0 ; i < jsonArray.length() ; i++) {
				JSONObject object = jsonArray.getJSONObject(i);
				MyRemind remind = new MyRemind();
				// Each key is checked with has first, so a missing key is skipped instead of
				// throwing and aborting the whole list.
				if (object.has("id")) {
					remind.id = object.getInt("id");
				}
				if (object.has("content")) {
					remind.content = object.getString("content");
				}
				if (object.has("raw_content")) {
					remind.rawContent = object.getString("raw_content");
				}
				if (object.has("info_channel_image")) {
				    remind.imageChannelInfo = object.getString("info_channel_image");
				}
				if (object.has("info_channel_id")) {
				    remind.channelInfoId = object.getInt("info_channel_id");
				} else {
				    // When info_channel_id is absent, the field is set to -1 rather than left at
				    // the int default of 0.
				    remind.channelInfoId = -1;
				}
				remindList.add(remind);
			}
		} catch (JSONException e) {
		    // A JSON error, such as a value of the wrong type, drops the list, so the result wraps
		    // null.
		    remindList = null;
			e.printStackTrace();
		}
		return new WebOperationRequestResult(remindList);
	}

}

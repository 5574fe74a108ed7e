/*
 * Decides whether a reply should trigger a notification by remembering, for each problem id, the
 * highest content id already seen. The constructor loads the list from the "new_replies"
 * preferences as a JSON array of objects with "p" and "c" keys. syncToPref writes the whole list
 * back after each change. A separate time stamp string is stored next to it and read back at
 * construction.
 */
package me.garsavio.model.datamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewReplyManager {
	
	public static class NewReplies {
		public int problemId;
		public int contentId;
	}
	
	private static final String PREF_NAME = "new_replies";
	private static final String REPLY_KEY = "reply";
	private static final String TIME_KEY = "timeStamp";
	/**
	 * Caps the list; past this size the entry added earliest is dropped.
	 */
	private static final int MAX_CAPACITY = 200;
	
	private static NewReplyManager instance = null;
	private SharedPreferences pref = null;
	private ArrayList<NewReplies> repliesList = new ArrayList<NewReplies>();
	private String timeStamp = "";
	
	public static NewReplyManager getInstance(Context context) {
		if ( instance == null ) {
			instance = new NewReplyManager(context);
		}
		return instance;
	}

	private NewReplyManager(Context aContext) {
		pref = aContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		String replies = pref.getString(REPLY_KEY, "");
		timeStamp = pref.getString(TIME_KEY, "");
		if ( !TextUtils.isEmpty(replies) ) {
			try {
				JSONArray jsonArr = new JSONArray(replies);
				for ( int i = 0; i < jsonArr.length(); i++ ) {
					JSONObject obj = jsonArr.getJSONObject(i);
					NewReplies reply = new NewReplies();
					reply.problemId = obj.getInt("p");
					reply.contentId = obj.getInt("c");
					repliesList.add(reply);
				}
			} catch ( JSONException e ) {
				e.printStackTrace();
			}
		}
	}
	
	public String getTimeStamp() {
		return timeStamp;
	}
	
	public void setTimeStamp(String aTimeStamp) {
		timeStamp = aTimeStamp;
		pref.edit().putString(TIME_KEY, timeStamp).commit();
	}
	/**
	 * For a stored entry with problem 5 and content 10, a call with (5, 12) raises it to 12 and
	 * returns true, and a second (5, 12) returns false. A call with (7, 1) for an unknown problem
	 * adds the entry and returns true.
	 */
	public boolean shouldNotify(int problemId, int contentId) {
		boolean shouldNote = true;

		for ( NewReplies reply : repliesList ) {
			if ( reply.problemId == problemId ) {
				if ( reply.contentId < contentId ) {
					reply.contentId = contentId;
					syncToPref();
				} else {
					shouldNote = false;
				}
				return shouldNote;
			}
		}
		
		NewReplies newItem = new NewReplies();
		newItem.problemId = problemId;
		newItem.contentId = contentId;
		repliesList.add(newItem);
		if ( repliesList.size() > MAX_CAPACITY ) {
			// Adding the 201st entry removes index 0, the oldest insertion, bringing the list back
			// to 200.
			repliesList.remove(0);
		}
		
		syncToPref();
		return shouldNote;
	}
	
	public void syncToPref() {
	    try {
	        JSONArray jsonArr = new JSONArray();
	        for ( NewReplies reply : repliesList ) {
	            JSONObject jsonObj = new JSONObject();
	            jsonObj.put("p", reply.problemId);
	            jsonObj.put("c", reply.contentId);
	            jsonArr.put(jsonObj);
	        }
	        String replyString = jsonArr.toString();
	        pref.edit().putString(REPLY_KEY, replyString).commit();
	    } catch (JSONException e) {
	    }
	}
}

/*
 * Holds one encyclopedia entry of a smart search result, together with the doctors attached to it.
 * The annotated fields (id, title, message, url, favour flag) are filled by the inherited parser.
 * fromJSONObject extends that parse by reading a "doctors" array into Doctor40 objects. The entry
 * can also serve as a clone seed for SmartSearchResultListItem.
 */
package me.garsavio.knowledge.data.search;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.model.data.Doctor40;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartSearchPedia extends SmartSearchSubItem {
	
	@JSONDict(key = "id")
	private String mPediaId;
	@JSONDict(key = "title", defValue = "")
	private String mTitle;
	@JSONDict(key = "msg", defValue = "")
	private String mMessage;
	@JSONDict(key = "url", defValue = "")
	private String mURL;
	/**
	 * Read from the JSON key "is_favor"; its getter is named isIsFavored.
	 */
	@JSONDict(key = "is_favor")
	private boolean mIsFavored;
	
	/**
	 * The list is stored as given by setDoctorList, not copied; parsing replaces it with a new
	 * list.
	 */
	private ArrayList<Doctor40> mDoctorList = new ArrayList<Doctor40>();
	
	public ArrayList<Doctor40> getDoctorList() {
		return mDoctorList;
	}
	public void setDoctorList(ArrayList<Doctor40> doctorList) {
		this.mDoctorList = doctorList;
	}
	public String getMessage() {
		return this.mMessage;
	}
	public void setMessage(String message) {
		this.mMessage = message;
	}
	public boolean isIsFavored() {
		return this.mIsFavored;
	}
	public void setIsFavored(boolean isFavored) {
		this.mIsFavored = isFavored;
	}
	public String getTitle() {
		return this.mTitle;
	}
	public void setTitle(String title) {
		this.mTitle = title;
	}
	public String getPediaId() {
		return this.mPediaId;
	}
	public void setPediaId(String pediaId) {
		this.mPediaId = pediaId;
	}
	/**
	 * The URL is filled only by parsing "url"; there is no matching setter.
	 */
	public String getURL() {
		return this.mURL;
	}
	
	/**
	 * The return type is narrowed to SmartSearchPedia, so callers get this class back without a
	 * cast.
	 */
	@Override
	public SmartSearchPedia fromJSONObject(JSONObject jsonObj) {
		// The annotated fields are filled first; the doctor list is then rebuilt on its own,
		// because it carries no @JSONDict binding.
		super.fromJSONObject(jsonObj);
		
		// A new list, so a second parse replaces the doctors instead of appending to them.
		mDoctorList = new ArrayList<Doctor40>();
		
		// org.json's optJSONArray returns null when "doctors" is absent or is not an array; the
		// list then stays empty.
		JSONArray jsonArray = jsonObj.optJSONArray("doctors");
		
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); ++i) {
				JSONObject jObj = jsonArray.optJSONObject(i);
				// Each array element gets its own new Doctor40. An array of two objects therefore
				// yields a list of size two, in array order.
				mDoctorList.add((Doctor40) new Doctor40().fromJSONObject(jObj));
			}
		}
		
		return this;
	}
}

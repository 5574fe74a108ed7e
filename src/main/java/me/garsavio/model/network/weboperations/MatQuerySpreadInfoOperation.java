/*
 * Requests the list of spread info entries, optionally restricted to one infoLocation, from the
 * server returned by getServer(false, false). Replies fill SpreadInfoResult, which can then split
 * the list by location. A negative or absent location sends the message with no parameters.
 */
package me.garsavio.model.network.weboperations;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class MatQuerySpreadInfoOperation extends MatOperation {

	public static class SpreadInfo extends JSONableObject {
		@JSONDict(key="id")
		public String id;
		
		@JSONDict(key="title")
		public String title;
		
		@JSONDict(key="abstractInfo")
		public String abstractInfo;
		
		@JSONDict(key="content")
		public String content;
		
		@JSONDict(key="downloadUrl")
		public String downloadUrl;
		
		@JSONDict(key="redirectUrl")
		public String redirectUrl;
		
		@JSONDict(key="infoLocation")
		public int infoLocation;
	}
	
	public static class SpreadInfoResult extends MatResonseJsonObject {
		@JSONDict(key = "spreadInfoList")
		public ArrayList<SpreadInfo> spreadInfoList;
		
		/**
		 * For locations 1 and 2 this returns a new list of matching entries sorted by descending
		 * numeric id, or null when spreadInfoList is null. For any other value it returns
		 * spreadInfoList itself, unfiltered and unsorted.
		 */
		public ArrayList<SpreadInfo> getSpreadInfoListByLocation(int infoLocation) {
			
			
			if (infoLocation == 1 || infoLocation == 2) {
				ArrayList<SpreadInfo> siList = null;
				if (spreadInfoList != null) {
					 siList = new ArrayList<SpreadInfo>(spreadInfoList.size());
					 for(SpreadInfo si : spreadInfoList) {
						 if (si.infoLocation == infoLocation) {
							 siList.add(si);
						 }
					 }
					 
					 if (siList != null && siList.size() > 0) {
							Collections.sort(siList, new MyComparator()); 
					 }
					 
					 Log.e("test", "siList=" + siList.toString());
				}
				
				return siList;
			} else {
				 return spreadInfoList;
			}
		}
		
		/**
		 * Sorts by id parsed as an integer, largest first, so ids "3", "10" and "7" come out as
		 * 10, 7, 3. It never returns 0; equal ids give 1. A non-numeric or null id makes
		 * Integer.valueOf throw during the sort.
		 */
		public class MyComparator implements Comparator {

			@Override
			public int compare(Object oLeft, Object oRight) {
				SpreadInfo siLeft = (SpreadInfo) oLeft;
				SpreadInfo siRight = (SpreadInfo) oRight;
		    	if(Integer.valueOf(siLeft.id).intValue() 
		    			> Integer.valueOf(siRight.id).intValue()) {  
		                return -1;  
		        } else {
		        	return 1;
		        }
			}
			
			
		}
	}

	/**
	 * A value of -1 means no location; the callback-only constructor leaves it at that value.
	 */
	private int infoLocation = -1;
	
	public MatQuerySpreadInfoOperation(int infoLocation,
			WebOperationCallback callback) {
		super(callback);
		
		this.infoLocation = infoLocation;
	}
	
	public MatQuerySpreadInfoOperation(
			WebOperationCallback callback) {
		super(callback);
	}

	@Override
	protected String getRequestData() {
		// Any negative location, not only the default, sends the request with no infoLocation key.
		if (infoLocation < 0) {
			return format2MatJsonString("MSG_QUERY_SPREAD_INFO_REQ", null);
		} else {
			return format2MatJsonString("MSG_QUERY_SPREAD_INFO_REQ", new Object[] { 
					"infoLocation", infoLocation });
		}
		
	}
	
	@Override
	protected JSONableObject prepareResultObject(){
		return new SpreadInfoResult();
	}
	
	/**
	 *   Get server
	 *   @return Server address
	 */
	@Override
	protected String getServerAddress() {
		return getServer(false, false);
	}
}

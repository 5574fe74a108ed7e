/*
 * Builds a GET request that sends a list of points' longitudes and latitudes to a
 * coordinate-conversion service at a fixed server, then turns the JSON array reply into BaiduCoord
 * objects. buildUrlQuery and getServerAddress give the WebGetOperation base its request target.
 * parseResponseString wraps the converted list in the result that is handed back through the
 * callback.
 */
package me.garsavio.matdoctor.Modules.X86;

import android.content.Context;
import android.util.Base64;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.data.nearby.SogouPoint;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaiduCoordConvertOperation extends WebGetOperation {
    private int mCoordType;
    private ArrayList<SogouPoint> mPtArrayList;

	public BaiduCoordConvertOperation(ArrayList<SogouPoint> ptArray, int coordType, WebOperation.WebOperationCallback callback) {
		super(callback);
        mCoordType = coordType;
        mPtArrayList = ptArray;
	}
	/**
	 * Passes 0 as the source type in the from parameter.
	 */
	public BaiduCoordConvertOperation(ArrayList<SogouPoint> ptArray, WebOperation.WebOperationCallback callback) {
		this(ptArray, 0, callback);
	}

	@Override
	public String buildUrlQuery() {
        // Longitudes and latitudes are sent as comma-separated lists
        String x = "";
        String y = "";
        // Example: points (116.3, 39.9) and (121.4, 31.2) give x=116.3,121.4 and y=39.9,31.2; an
        // empty list leaves both parameters empty.
        for (SogouPoint pt : mPtArrayList) {
            if (x.length() > 0) {
                x += "," ;
            }
            x += pt.getLongitude();
            if (y.length() > 0) {
                y += "," ;
            }
            y += pt.getLatitude();
        }
		String path = String.format("/ag/coord/convert?from=%d&to=4&x=%s&y=%s&mode=1", mCoordType, x, y);

		return path;
	}

	@Override
	protected String getServerAddress() {
		return "http://api.map.baidu.com";
	}

	@Override
	protected WebOperation.WebOperationRequestResult parseResponseString(Context ctx, String response) {
        ArrayList<BaiduCoord> coordList = new ArrayList<BaiduCoord>();
        try{
            JSONArray jArray = new JSONArray(response);

            for (int i = 0; i < jArray.length(); i++){
                JSONObject jsonObject = jArray.getJSONObject(i);  
                coordList.add((BaiduCoord)(new BaiduCoord().fromJSONObject(jsonObject)));
            }
        }catch(Exception e){  
            coordList = null;
        }
        return new WebOperation.WebOperationRequestResult(coordList);
	}

    // The x and y values arrive as Base64-encoded decimal strings
    public static class BaiduCoord extends JSONableObject
    {
        public double x;
        public double y;
        public String name;
        @Override
        public Object fromJSONObject(JSONObject jobj) {
            String strX = jobj.optString("x");
            String strY = jobj.optString("y");

            //切记需要android.util.Base64 此处再用不上 Apache 的 Base64编码类了。
            this.x = Double.parseDouble(new String(Base64.decode(strX, Base64.DEFAULT)));
            this.y = Double.parseDouble(new String(Base64.decode(strY, Base64.DEFAULT)));

            return this;
        }
    }

}

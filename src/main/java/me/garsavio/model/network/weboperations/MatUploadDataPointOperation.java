/*
 * Uploads datastreams for one device to an address taken from the datapoints_url string resource,
 * formatted with sdDeviceId. The device key travels in an api-key header. The body is the
 * AddDataPointREQ object serialized with format2JsonString, not the named-message form the other
 * operations use. onRequestReturn replaces the shared reply handling and judges success by the
 * reply's errno field.
 */
package me.garsavio.model.network.weboperations;

import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Network.Http.HttpRequest.G7HttpResponse;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.mat.DataStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MatUploadDataPointOperation extends MatOperation {
	
	public static class AddDataPointREQ extends JSONableObject
	{
		@JSONDict(key = "datastreams")
		public ArrayList<DataStream> datastreams;
	}
	
	public static class AddDataPointResult extends JSONableObject {
		@JSONDict(key = "errno")
		public int errno;
		
		@JSONDict(key = "error")
		public String error;
	}
	
	public final static String ROOT_URL_DEVICES = "http://commrfapi.heclouds.com/devices/%s/datapoints";
	
	public String sdDeviceId;
	public String sdDeviceKey;
	public AddDataPointREQ mAddDataPointREQ;
	
	public MatUploadDataPointOperation(String sdDeviceId, String sdDeviceKey, 
			ArrayList<DataStream> datastreams, WebOperationCallback callback) {
		super(callback);
		
		this.sdDeviceId = sdDeviceId;
		this.sdDeviceKey = sdDeviceKey;
		mAddDataPointREQ = new AddDataPointREQ();
		mAddDataPointREQ.datastreams = datastreams;
	}
	
	/**
	 * Wraps the single datastream in a one-element list so both constructors send the same body
	 * shape.
	 */
	public MatUploadDataPointOperation(String sdDeviceId, String sdDeviceKey, 
			DataStream datastream, WebOperationCallback callback) {
		super(callback);
		
		this.sdDeviceId = sdDeviceId;
		this.sdDeviceKey = sdDeviceKey;

		ArrayList<DataStream> datastreams = new ArrayList<DataStream>(1);
		datastreams.add(datastream);
		mAddDataPointREQ = new AddDataPointREQ();
		mAddDataPointREQ.datastreams = datastreams;
	}
	
	@Override
	protected String getRequestData() {
		String jsonStr  = format2JsonString(mAddDataPointREQ);
		System.out.println("matapp jsonStr: " + jsonStr);
		return jsonStr;
	}
	
	@Override
	protected String getServerAddress(){
		// Needs context to be set, since the URL template comes from the app resources.
		return String.format(context.getString(R.string.datapoints_url), sdDeviceId);
	}
	
	@Override
	protected JSONableObject prepareResultObject(){
		return new AddDataPointResult();
	}
	
	@Override
	protected void setRequestProperty(HttpURLConnection mConn) throws ProtocolException {
		// Calls the parent first so its headers are kept, then adds the device key.
		super.setRequestProperty(mConn);
		mConn.setRequestProperty("api-key", sdDeviceKey);
	}
	
	@Override
	public void onRequestReturn(G7HttpResponse resp) {
		System.out.println("matapp response = [" + resp.getContent() + "]");
		// errno 0 reports success with the parsed resp.getData() object. Any other errno fails
		// with the server's error text. Unparseable content, or a missing errno or error key,
		// makes the JSON calls throw and ends as a 504 WebOperationHttpException.
		if (resp.isSuccess()) {
			try {
				JSONObject jsonObj = new JSONObject(resp.getContent());
				if (jsonObj.getInt("errno") == 0) {
					notifyExecutedSuccess((WebOperationRequestResult) resp.getData());
				} else {
					MatOperationException e = new MatOperationException(jsonObj.getString("error"));
					notifyExecutedFailed(e);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				WebOperationHttpException e2 = new WebOperationHttpException(
						504, "暂时无法连接到服务器");
				notifyExecutedFailed(e2);
			}		
		} else {
			Exception e = resp.getException();
			// Any exception other than WebOperationHttpException, including a null one, is
			// replaced by a 504 with a fixed message, so callers always receive that type here.
			if (!(e instanceof WebOperationHttpException)) {
				e = new WebOperationHttpException(
						504, "暂时无法连接到服务器");
			}
			
			notifyExecutedFailed(e);
		}
	}
}

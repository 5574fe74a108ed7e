/*
 * Wraps a caller-given URL, HTTP method, optional post parameters and cache settings in a
 * WebOperation, and turns the JSON response into an instance of a caller-given result class. Every
 * shorter constructor chains into the seven-argument one, filling in GET, no parameters, forced
 * loading and a zero cache duration. The overridden getters hand the stored values back to the
 * base class, and parseResponseString builds the result by reflection.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.model.network.WebOperation;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleOperation extends WebOperation {

	/**
	 * Result type created by reflection; when null, responses are not parsed and the result wraps
	 * null.
	 */
	private Class<?> mResultClazz;
	private G7HttpMethod mMethod = G7HttpMethod.GET;
	
	private String[] mParams;
	private String mURL;
	
	private int mCacheDuration = 0;
	private boolean mForceLoad = true;
	
	/**
	 * The field initialisers are always overwritten here, since every other constructor ends in
	 * this one; a null method is stored as given.
	 */
	public SimpleOperation(String url, Class<?> clazz, String[] params, G7HttpMethod method, boolean forceLoad, int cacheDuration, WebOperationCallback callback) {
		super(callback);
		mURL = url;
		mResultClazz = clazz;
		mParams = params;
		mMethod = method;
		
		mForceLoad = forceLoad;
		mCacheDuration = cacheDuration;
	}
	
	public SimpleOperation(String url, Class<?> clazz, WebOperationCallback callback) {
		this(url, clazz, G7HttpMethod.GET, callback);
	}
	
	public SimpleOperation(String url, Class<?> clazz, G7HttpMethod method, WebOperationCallback callback) {
		this(url, clazz, null, method, callback);
	}
	
	public SimpleOperation(String url, Class<?> clazz, String[] params, G7HttpMethod method, WebOperationCallback callback) {
		this(url, clazz, params, method, true, 0, callback);
	}
	
	@Override
	public String buildUrlQuery() {
		return mURL;
	}

	/**
	 * A failure to instantiate the class or to parse the JSON is printed and yields a result
	 * wrapping null, not an exception.
	 */
	@Override
	protected WebOperationRequestResult parseResponseString(final Context context,
			final String jsonRetString) {
		WebOperationRequestResult ret = null;
		if(mResultClazz == null) {
			ret = new WebOperationRequestResult(null);
		} else {
			Object item = null;
			try {
				final JSONObject jobj = new JSONObject(jsonRetString);
				// Needs an accessible no-argument constructor and a type implementing
				// JSONableObject; a failed cast is not caught here.
				JSONableObject retObject = (JSONableObject) mResultClazz.newInstance(); 
				// The wrapped item is whatever fromJSONObject returns, not necessarily retObject
				// itself.
				item = retObject.fromJSONObject(jobj);
				return new WebOperationRequestResult(item);
				
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			ret = new WebOperationRequestResult(null);
		}
		
		return ret;
	}

	@Override
	public G7HttpMethod getMethod() {
		return mMethod;
	}

	@Override
	protected String[] getPostData() {
		return mParams;
	}
	
	@Override
	protected boolean forceLoad() {
		return mForceLoad;
	}
	
	@Override
	protected int cacheDuration() {
		return mCacheDuration;
	}

}

/*
 * Fetches a list from any URL, with a configurable HTTP method, POST params, force-load flag and
 * cache duration, and turns the JSON array reply into objects of a given JSONableObject class. The
 * constructors only store settings, and the overrides hand them to the base operation. Parsing
 * builds one instance of the result class per array element, and the result passes through the
 * postAdded hook before being wrapped.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.model.network.WebOperation;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * mat 和 webapi 都适用，返回的数据丢进JSONableObject的中。
 *
 */
public class FetchListOperation extends WebOperation {

	private String mURL;
	/**
	 * Must implement JSONableObject and have a public no-arg constructor, since each element is
	 * built with newInstance(). Null means the reply is not parsed.
	 */
	private Class<?> mResultClass;
	private String[] mParams;
	/**
	 * The shorter constructors use GET with no params.
	 */
	private G7HttpMethod mMethod = G7HttpMethod.GET;
	private int mCacheDuration = 0;
	/**
	 * The shorter constructors default to forcing a network load, with a cache duration of 0.
	 */
	private boolean mForceLoad = true;
	
	/**
	 * @param objClass JSONableObject返回，转换成obj
	 * @param params POST参数
	 * @param forceLoad 强制网络请求
	 * @param cacheDuration cache放置时间
	 */
	public FetchListOperation(final String url, final Class<?> objClass,
			final String[] params, final G7HttpMethod method,
			boolean forceLoad, int cacheDuration, WebOperationCallback callback) {
		super(callback);
		mURL = url;
		mResultClass = objClass;
		mParams = params;
		mMethod = method;
		mForceLoad = forceLoad;
		mCacheDuration = cacheDuration;
	}
	
	public FetchListOperation(final String url, final Class<?> objClass,
			WebOperationCallback callback) {
		this(url, objClass, true, 0, callback);
	}
	
	public FetchListOperation(final String url, final Class<?> objClass,
			boolean forceLoad, int cacheDuration, WebOperationCallback callback) {
		this(url, objClass, null, G7HttpMethod.GET, forceLoad, cacheDuration, callback);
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
	public String buildUrlQuery() {
		return mURL;
	}
	
	/**
	 * Hook that subclasses may override to filter or extend the parsed list. By default it returns
	 * the list unchanged.
	 */
	protected List<JSONableObject> postAdded(List<JSONableObject> array) {
		return array;
	}
	
	@SuppressWarnings("unchecked")
	protected WebOperationRequestResult parseJSONArray(Context context, JSONArray array) {
		ArrayList<JSONableObject> resultArray = new ArrayList<JSONableObject>();
		// Elements that are not JSON objects are skipped. If creating an instance fails with
		// either reflective exception, that element is skipped and the rest are still parsed.
		for (int i = 0; i < array.length(); ++i) {
			JSONObject subJSON = array.optJSONObject(i);
			if (subJSON == null)
				continue;
			try {
				JSONableObject obj = (JSONableObject) mResultClass.newInstance();
				// Keeps whatever object fromJSONObject returns, which may differ from the fresh
				// instance.
				obj = (JSONableObject) obj.fromJSONObject(subJSON);
				resultArray.add(obj);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			}
			
		}
		return new WebOperationRequestResult(postAdded(resultArray));
	}
	
	/*
	 * Deal with all open APIs
	 */
	@SuppressWarnings("unchecked")
	protected WebOperationRequestResult parseResponseString(Context context,
			String response, boolean hasPrefetch) {
		// With no result class, the reply is treated as successful but carries null data.
		if (mResultClass == null) {
			return new WebOperationRequestResult(null);
		}
		try {
			// The reply must be a top-level JSON array. An object reply or malformed text lands in
			// the catch and yields a null-data result. The hasPrefetch flag is not used here.
			JSONArray array = new JSONArray(response);
			return parseJSONArray(context, array);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new WebOperationRequestResult(null);
	}
	
	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			String response) {
		// The single-argument form always passes hasPrefetch as false.
		return parseResponseString(context, response, false);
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

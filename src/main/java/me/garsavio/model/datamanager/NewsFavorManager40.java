/*
 * Device-based news favorites built on UserFavorManager40. It supplies the URLs, POST parameters,
 * item class and list handling used when fetching the favorite list and when sending favor or
 * unfavor requests. The device id read in the constructor keys every URL and parameter. These
 * methods ignore isLogin, so the same device-keyed requests are used whether or not a user is
 * logged in. Remote lists are reduced to news ids and passed to addFavord.
 */
package me.garsavio.model.datamanager;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.model.data.usercenter.FavoredNews;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;

/**
 * Suppresses the lint warning for String.format being called without an explicit Locale.
 */
@SuppressLint("DefaultLocale")
public class NewsFavorManager40 extends UserFavorManager40 {

	private String mDeviceToken = "";
	
	private static NewsFavorManager40 sInstance = null;

	private NewsFavorManager40(Context context) {
		super(context);
		
		mDeviceToken = DeviceUtils.getInstance(context).getDeviceId();
	}
	
	public static NewsFavorManager40 getInstance(Context context) {
		if ( sInstance == null ) {
			sInstance = new NewsFavorManager40(context);
		}
		return sInstance;
	}

	@Override
	protected String getDataFileName() {
		return "NewsFavorManager40";
	}

	@Override
	public boolean needSyncToServer(Context context) {
		return true;
	}

	@Override
	protected String getModRequestUrl(String id, boolean isFav) {
		// For id "42" and isFav true this gives "/api/news/42/favor/?deviceId=" followed by the
		// device id; with isFav false the path ends in "unfavor/" instead.
		return isFav ? String.format("/api/news/%s/favor/?deviceId=%s", id, mDeviceToken) : 
			String.format("/api/news/%s/unfavor/?deviceId=%s", id, mDeviceToken);
	}

	@Override
	protected WebOperation syncFavorOperation(final String id, boolean isFav, OnOperateFavorListener listener) {
		String oprUrl = getModRequestUrl(id, isFav);
		// Sent as a POST with no result class, with the base class's defaultOperationCallback
		// handling the outcome for this id.
		SimpleOperation operation = new SimpleOperation(oprUrl, null, getModRequestParams(), 
				G7HttpMethod.POST, defaultOperationCallback(id, listener));
		return operation;
	}
	
	@Override
	protected G7HttpMethod getFetchListMethod(boolean isLogin) {
		return G7HttpMethod.POST;
	}

	@Override
	protected String[] getModRequestParams() {
		// Alternating keys and values: device_id is paired with the device id, and platform with
		// "android".
		return new String[] { "device_id", mDeviceToken, "platform", "android" };
	}

	@Override
	protected String getFetchListUrl(int startNum, int size, boolean isLogin) {
		// startNum 20 and size 10 produce "&start_num=20&count=10" after the device id.
		return String.format("/api/news/favors/?deviceId=%s&start_num=%d&count=%d", 
				mDeviceToken, startNum, size);
	}


	@Override
	protected String[] getFetchListParams(boolean isLogin) {
		return new String[] { };
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected Class<?> getItemClass() {
		return FavoredNews.class;
	}

	@Override
	protected boolean needForceLoad() {
		return false;
	}

	@Override
	protected int getCacheDuration() {
		return 30;
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void processRemoteList(List list) {
		// A null list adds nothing; the elements are taken as FavoredNews, matching getItemClass.
		if ( list != null ) {
			List<FavoredNews> newsList = list;
			List<String> idList = new ArrayList<String>();
			for ( FavoredNews news : newsList ) {
				idList.add(String.valueOf(news.getNewsId()));
			}
			addFavord(idList);
		}
	}
	
}

/*
 * Favourites or unfavourites a media-centre news item with a POST. The isFavor flag picks both the
 * URL and the body: favouring passes the device id in the query and sends no body, while
 * unfavouring sends the device id and platform as POST fields. The reply is ignored.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import me.garsavio.cyutil.os.DeviceUtils;

public class FavorMediaCenterNewsOperation extends WebPostOperation {

	private int newsId;		// 新闻id
	private boolean isFavor;	// 收藏还是取消收藏
	
	public FavorMediaCenterNewsOperation(int newsId, boolean favor, WebOperationCallback callback) {
		super(callback);
		this.newsId = newsId;
		this.isFavor = favor;
	}
	
	@Override
	public String buildUrlQuery() {
		if (isFavor) {
			// For example, news 42 gives /api/news/42/favor/?deviceId=<device id>. The unfavor URL
			// has no query.
			return String.format("/api/news/%d/favor/?deviceId=%s", newsId, DeviceUtils.getInstance(context).getDeviceId());
		} else {
			return String.format("/api/news/%d/unfavor/", newsId);
		}
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context, String string) {

		return null;
	}

	// Utility methods
	@Override
	protected String[] getPostData() {
		// Only the unfavor request carries a body. The favor request has already put the device id
		// in its URL.
		if (!isFavor) {
			String[] postData = {
				"device_id", DeviceUtils.getInstance(context).getDeviceId(),
				"platform","android"
			};
			return postData;
		} else {
			return null;
		}
	}

}

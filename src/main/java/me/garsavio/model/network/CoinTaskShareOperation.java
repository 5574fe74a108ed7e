/*
 * A GET operation that reports a share event; the name, usually one of the Name constants, is
 * appended to the query as given.
 */
package me.garsavio.model.network;

import me.garsavio.model.network.weboperations.WebGetOperation;

public class CoinTaskShareOperation extends WebGetOperation {

	public static class Name {
		public static final String YUER = "yuer";
		public static final String JIANFEI = "jianfei"; // 分享“减肥”
		public static final String PASSOMOTER = "passometer"; // 分享“微计步”
		public static final String NEWS = "news"; // 分享“健康快讯”
	}

	private String name;

	public CoinTaskShareOperation(String shareName, WebOperation.WebOperationCallback callback) {
		super(callback);
		name = shareName;
	}
	
	@Override
	public String buildUrlQuery() {
		// The name is concatenated without URL encoding.
		return "/api/sns/share?name=" + name;
	}
}

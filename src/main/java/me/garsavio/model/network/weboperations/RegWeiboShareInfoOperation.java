/*
 * Registers a Weibo token with the server for a given news item. getPostData sends the news id,
 * token and prefixed user id, and the reply is not parsed.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

public class RegWeiboShareInfoOperation extends WebPostOperation {
    public RegWeiboShareInfoOperation(int newsId, String weiboToken, String userid,
            WebOperationCallback callback) {
        super(callback);

        this.newsId = newsId;
        this.weiboToken = weiboToken;
        this.userid = userid;
    }

    @Override
    public String buildUrlQuery() {
        return "/api/news/reg_weibo_info/";
    }

    @Override
    protected String[] getPostData() {
        // The user id is sent with an "@sina@" prefix: "123" becomes "@sina@123".
        return new String[] { "news_id", "" + newsId, "sina_token", weiboToken, "user_id",
                "@sina@" + userid };
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String string) {
        // Callers receive a null result whatever the server returns.
        return null;
    }

    private int newsId;
    private String weiboToken;
    private String userid;
}

/*
 * Reports a share of a news item to the server. The request is an explicit POST to a path carrying
 * the news id, with no post data, and the reply is not parsed.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;

public class NewsShareOperation extends WebPostOperation {
    private int mNewsId;

    public NewsShareOperation(int newsId, WebOperationCallback callback) {
        super(callback);

        mNewsId = newsId;
    }
    
    @Override
    public G7HttpMethod getMethod() {
        return G7HttpMethod.POST;
    }

    @Override
    public String buildUrlQuery() {
        // Example: news id 42 gives "/api/news/42/share/".
        return String.format("/api/news/%d/share/", mNewsId);
    }
    
    @Override
    protected WebOperationRequestResult parseResponseString(Context context,
            String string) {
        // Callers receive a null result whatever the server returns.
        return null;
    }

    @Override
    protected String[] getPostData() {
        return null;
    }
}

/*
 * Sends user feedback: a rating, the text, contact details and a source tag. getPostData adds
 * fixed client, app id and build fields plus the API version from VersionInfo, and the reply is
 * not parsed.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import me.garsavio.model.app.VersionInfo;

public class SendSuggestionOperation extends WebPostOperation {
    private String content;
    private String contact;
    private int rate;
    private String from;

    public SendSuggestionOperation(int rate, String content, String contact, String from,
            WebOperationCallback callback) {
        super(callback);
        this.content = content;
        this.contact = contact;
        this.rate = rate;
        this.from = from;
    }

    @Override
    public String buildUrlQuery() {
        return "/feedback";
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context,
            String string) {
        return null;
    }

    @Override
    protected String[] getPostData() {
        // The rate goes out as decimal text and the build as a fixed number; the values are key
        // and value pairs in order.
        return new String[] { "source", from, "rate", "" + rate, "contact",
                contact, "content", content, "client", "android", "appid",
                "SymptomChecker", "build", String.format("%d", 150228),
                "version", VersionInfo.getApiVersion() };
    }
}

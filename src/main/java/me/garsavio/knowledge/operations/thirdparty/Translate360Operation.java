/*
 * Posts a title and body as form fields to a remote suggestion service and reads the JSON reply
 * into a TranslateResult. The subclass hooks give WebPostOperation the host, the path, the form
 * pairs and the empty result object to fill, and the callback given to the constructor is passed
 * to the base class.
 */
package me.garsavio.knowledge.operations.thirdparty;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebPostOperation;

public class Translate360Operation extends WebPostOperation {

    /**
     * Shape of the reply: the JSON "content" key fills content and "errno" fills errorNo.
     */
    public static class TranslateResult extends JSONableObject {

        @JSONDict(key = "content")
        public String content;

        @JSONDict(key = "errno")
        public int errorNo;
    }

    private String mContent;
    private String mTitle;

    public Translate360Operation(String title, String content, WebOperation.WebOperationCallback callback) {
        super(callback);
        mContent = content;
        mTitle = title;
    }

    @Override
    protected String getServerAddress() {
        return "http://sug.m.so.com";
    }

    @Override
    public String buildUrlQuery() {
        return "/suggest/news_tag";
    }

    @Override
    protected String[] getPostData() {
        // Laid out as name, value, name, value, so every field name is followed by its value;
        // title and content are the constructor arguments as given.
        return new String[] {
                "title", mTitle,
                "content", mContent,
                "site", "medsite.example",
                "uid", "YOUR_360_UID"
        };
    }

    @Override
    protected JSONableObject prepareResultObject() {
        // A new, empty instance on each call, so each reply is parsed into its own object.
        return new TranslateResult();
    }
}

/*
 * Runs the same keyword search as the plain search operation, with an extra integer
 * pro_keyword_mark in the query string. The reply is parsed as a JSON array into a
 * KnowledgeSearchResult.
 */
package me.garsavio.knowledge.operations;

import android.content.Context;

import java.net.URLEncoder;

import me.garsavio.knowledge.data.KnowledgeSearchResult;
import me.garsavio.model.network.weboperations.WebGetOperation;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchKnowledgeOperation361 extends WebGetOperation {

    private String type;
    private String keyword;
    private int proKeywordMark;

    public SearchKnowledgeOperation361(String type, String keyword, int proKeywordMark, WebOperationCallback callback) {
        super(callback);
        this.type = type;
        this.keyword = keyword;
        this.proKeywordMark = proKeywordMark;
    }

    @Override
    public String buildUrlQuery() {
        // E.g. keyword "back pain" and mark 1 give q=back+pain&pro_keyword_mark=1; type is
        // inserted unencoded.
        return String.format("/api/search/?type=%s&q=%s&pro_keyword_mark=%d", this.type,
                URLEncoder.encode(this.keyword), this.proKeywordMark);
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context,
                                                            final String string) {
        final KnowledgeSearchResult content = new KnowledgeSearchResult();

        try {
            JSONArray jsonArray = new JSONArray(string);
            // Parse errors are ignored and the possibly empty result is still returned.
            content.fromJSONArray(jsonArray);
        } catch (JSONException e) {

        }
        return new WebOperationRequestResult(content);
    }

}

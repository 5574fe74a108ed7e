/*
 * Runs a keyword search of the given type as a GET request and parses the reply, which is expected
 * to be a JSON array, into a KnowledgeSearchResult.
 */
package me.garsavio.knowledge.operations;

import android.content.Context;

import java.net.URLEncoder;

import me.garsavio.knowledge.data.KnowledgeSearchResult;
import me.garsavio.model.network.weboperations.WebGetOperation;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchKnowledgeOperation extends WebGetOperation {

	private String type;
	private String keyword;
	
	public SearchKnowledgeOperation(String type, String keyword, WebOperationCallback callback) {
		super(callback);
		this.type = type;
		this.keyword = keyword;
	}

	@Override
	public String buildUrlQuery() {
		
		// Only the keyword is URL-encoded, using the platform default charset. A space becomes +,
		// and a null keyword makes encode throw.
		return String.format("/api/search/?type=%s&q=%s", this.type,
				URLEncoder.encode(this.keyword));
	}
	
	@Override
	protected WebOperationRequestResult parseResponseString(Context context,
			final String string) {
		final KnowledgeSearchResult content = new KnowledgeSearchResult();
		
		try {
			JSONArray jsonArray = new JSONArray(string);
			// A JSONException is swallowed, so the method still returns a result object, possibly
			// empty.
			content.fromJSONArray(jsonArray);
		} catch (JSONException e) {

		}
		return new WebOperationRequestResult(content);
	}

}

/*
 * Posts a search query and splits the JSON array it returns into typed result items.
 * parseResponseString reads each element's type field and builds the matching item. List-style
 * types get a SmartSearchResultListItem seeded with an empty instance of their element class, and
 * other types get their own item class. Each recognised item is appended to the result list in
 * reply order, while an AD_INFO element is stored as the result's ad info instead.
 * Level2SearchOperation reuses this parsing and mSearchKey, changing only the URL and post data.
 */
package me.garsavio.knowledge.operations;

import android.content.Context;

import me.garsavio.knowledge.data.search.SmartSearchDisease;
import me.garsavio.knowledge.data.search.SmartSearchDoctor;
import me.garsavio.knowledge.data.search.SmartSearchPedia;
import me.garsavio.knowledge.data.search.SmartSearchProblem;
import me.garsavio.knowledge.data.search.SmartSearchResult;
import me.garsavio.knowledge.data.search.SmartSearchResultDescItem;
import me.garsavio.knowledge.data.search.SmartSearchResultItem;
import me.garsavio.knowledge.data.search.SmartSearchResultListItem;
import me.garsavio.knowledge.data.search.SmartSearchResultNearbyDocItem;
import me.garsavio.knowledge.data.search.SmartSearchResultPharmacyItem;
import me.garsavio.knowledge.data.search.SmartSearchResultQueryItem;
import me.garsavio.knowledge.data.search.SmartSearchResultToolsItem;
import me.garsavio.knowledge.data.search.SmartSearchTerm;
import me.garsavio.knowledge.data.search.SmartSearchTreat;
import me.garsavio.model.data.ad.AdInfo;
import me.garsavio.model.network.weboperations.WebPostOperation;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmartSearchOperation extends WebPostOperation {

	/**
	 * Protected so subclasses such as Level2SearchOperation can put it into their own post data.
	 */
	protected String mSearchKey;
	
	public SmartSearchOperation(String key, WebOperationCallback callback) {
		super(callback);
		mSearchKey = key;
	}

	@Override
	public String buildUrlQuery() {
		return "/api/v4/problem_search/";
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context, String string) {
		final SmartSearchResult result = new SmartSearchResult();
		
		try {
			JSONArray jsonArray = new JSONArray(string);
			
			for (int i = 0; i < jsonArray.length(); i++) {
				// optJSONObject returns null for an element that is not an object, and the next
				// line then throws; the catch below ends the loop but keeps the items already
				// added.
				JSONObject jsonObj = jsonArray.optJSONObject(i);
				
				// A missing type defaults to the empty string, which matches no branch, so that
				// element is skipped, as is any unrecognised type.
				String type = jsonObj.optString("type", "");
				if(type.equals("DISEASE_PREDICT")) {
					SmartSearchResultListItem<SmartSearchDisease> item = new SmartSearchResultListItem<SmartSearchDisease>();
					item.setSeed(new SmartSearchDisease());
					result.getResultList().add(item.fromJSONObject(jsonObj));
				} else if(type.equals("PEDIA_TOOL")) {
					result.getResultList().add((SmartSearchResultItem) new SmartSearchResultToolsItem().fromJSONObject(jsonObj));
				} else if(type.equals("TREAT_INFO")) {
					SmartSearchResultListItem<SmartSearchTreat> item = new SmartSearchResultListItem<SmartSearchTreat>();
					item.setSeed(new SmartSearchTreat());
					result.getResultList().add(item.fromJSONObject(jsonObj));
				} else if(type.equals("PEDIA_INFO")) {
					SmartSearchResultListItem<SmartSearchPedia> item = new SmartSearchResultListItem<SmartSearchPedia>();
					item.setSeed(new SmartSearchPedia());
					result.getResultList().add(item.fromJSONObject(jsonObj));
				} else if(type.equals("SIMILAR_PRO")) {
					SmartSearchResultListItem<SmartSearchProblem> item = new SmartSearchResultListItem<SmartSearchProblem>();
					item.setSeed(new SmartSearchProblem());
					result.getResultList().add(item.fromJSONObject(jsonObj));
				} else if(type.equals("DISEASE_DESC")
                 		|| type.equals("DRUG_DESC")
                 		|| type.equals("CHECKUP_DESC")) {
					// All three description types share one item class.
					result.getResultList().add((SmartSearchResultItem) new SmartSearchResultDescItem().fromJSONObject(jsonObj));
				} else if(type.equals("NEARBY_DOC")) {
					result.getResultList().add((SmartSearchResultItem) new SmartSearchResultNearbyDocItem().fromJSONObject(jsonObj));
				} else if(type.equals("NEARBY_DRUG_STORE")) {
					result.getResultList().add((SmartSearchResultItem) new SmartSearchResultPharmacyItem().fromJSONObject(jsonObj));
				} else if(type.equals("TERM_LINK")) {
					SmartSearchResultListItem<SmartSearchTerm> item = new SmartSearchResultListItem<SmartSearchTerm>();
					item.setSeed(new SmartSearchTerm());
					result.getResultList().add(item.fromJSONObject(jsonObj));
				} else if(type.equals("DOCTOR_LIST")) {
					SmartSearchResultListItem<SmartSearchDoctor> item = new SmartSearchResultListItem<SmartSearchDoctor>();
					item.setSeed(new SmartSearchDoctor());
					result.getResultList().add(item.fromJSONObject(jsonObj));
				} else if(type.equals("SIMILAR_PROBLEM_QUERY")) {
					result.getResultList().add((SmartSearchResultItem) new SmartSearchResultQueryItem().fromJSONObject(jsonObj));
                } else if(type.equals("AD_INFO")) {
                    // The ad is read from the element's nested result object rather than from the
                    // element itself.
                    result.setAdInfo((AdInfo)new AdInfo().fromJSONObject(jsonObj.optJSONObject("result")));
                }
			}
		} catch (Exception e) {
			// Any exception stops parsing; the result built so far is still returned, never null.
			e.printStackTrace();
		}
		
		return new WebOperationRequestResult(result);
	}

	@Override
	protected String[] getPostData() {
		// The only post field is query, which carries the search key.
		return new String[] {"query", mSearchKey};
	}
}

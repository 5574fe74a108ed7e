/*
 * Groups search results by type key, keeping one result bucket per type. The constructor fills the
 * map with nine buckets, each holding a seed object that acts as a prototype for parsing its
 * entries. fromJSONArray sends each incoming JSON object to the bucket named by its "type" field.
 * That bucket records the reported "count" and appends the parsed "result_set" items. Callers then
 * read a bucket through getSearchResult or ask hasResult whether any bucket reported hits.
 * SEARCH_TYPE_ALL is declared but has no bucket, so looking it up yields null.
 */
package me.garsavio.knowledge.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.garsavio.knowledge.data.searchresult.SearchCheckup;
import me.garsavio.knowledge.data.searchresult.SearchDisease;
import me.garsavio.knowledge.data.searchresult.SearchDoctor;
import me.garsavio.knowledge.data.searchresult.SearchDrug;
import me.garsavio.knowledge.data.searchresult.SearchHospital;
import me.garsavio.knowledge.data.searchresult.SearchNews;
import me.garsavio.knowledge.data.searchresult.SearchProblem;
import me.garsavio.knowledge.data.searchresult.SearchRecommend;
import me.garsavio.knowledge.data.searchresult.SearchResult;
import me.garsavio.knowledge.data.searchresult.SearchSymptom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowledgeSearchResult {

	public static final String SEARCH_TYPE_DISEASE = "disease";
	
	public static final String SEARCH_TYPE_DOCTOR = "doctor";
	
	public static final String SEARCH_TYPE_SYMPTOM = "symptom";
	
	public static final String SEARCH_TYPE_PROBLEM = "problem";
	
	public static final String SEARCH_TYPE_NEWS = "news";
	
	public static final String SEARCH_TYPE_HOSPITAL = "hospital";
	
	public static final String SEARCH_TYPE_CHECKUP = "checkup";
	
	public static final String SEARCH_TYPE_DRUG = "drug";
	
	public static final String SEARCH_TYPE_ALL = "all";
	
	public static final String SEARCH_TYPE_RECOMMEND = "doctor_recommends";
	
	private HashMap<String, TypeSearchResult> mSearchResultMap = null;
	
	/**
	 * Returns true as soon as any bucket reports a positive count. It looks only at the count, not
	 * the list size, unlike TypeSearchResult.hasResult. It returns false when every count is zero.
	 */
	public boolean hasResult() {
		Set<Map.Entry<String, TypeSearchResult>> set = mSearchResultMap.entrySet();
		for (Iterator<Map.Entry<String, TypeSearchResult>> it = set.iterator(); it.hasNext();) {
			Map.Entry<String, TypeSearchResult> entry = it.next();
			TypeSearchResult result = entry.getValue();
			if (result.getResultCount() > 0) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Registers a bucket for each of the nine type keys except SEARCH_TYPE_ALL. The shown code
	 * never adds or removes keys afterwards, so the set of types is fixed here.
	 */
	public KnowledgeSearchResult() {
		mSearchResultMap = new HashMap<String, TypeSearchResult>();
		mSearchResultMap.put(SEARCH_TYPE_DOCTOR, new TypeSearchResult<SearchDoctor>().setSeed(new SearchDoctor()));
		mSearchResultMap.put(SEARCH_TYPE_DISEASE, new TypeSearchResult<SearchDisease>().setSeed(new SearchDisease()));
		mSearchResultMap.put(SEARCH_TYPE_SYMPTOM, new TypeSearchResult<SearchSymptom>().setSeed(new SearchSymptom()));
		mSearchResultMap.put(SEARCH_TYPE_PROBLEM, new TypeSearchResult<SearchProblem>().setSeed(new SearchProblem()));
		mSearchResultMap.put(SEARCH_TYPE_NEWS, new TypeSearchResult<SearchNews>().setSeed(new SearchNews()));
		mSearchResultMap.put(SEARCH_TYPE_HOSPITAL, new TypeSearchResult<SearchHospital>().setSeed(new SearchHospital()));
		mSearchResultMap.put(SEARCH_TYPE_CHECKUP, new TypeSearchResult<SearchCheckup>().setSeed(new SearchCheckup()));
		mSearchResultMap.put(SEARCH_TYPE_DRUG, new TypeSearchResult<SearchDrug>().setSeed(new SearchDrug()));
		mSearchResultMap.put(SEARCH_TYPE_RECOMMEND, new TypeSearchResult<SearchRecommend>().setSeed(new SearchRecommend()));
	}
	
	/**
	 * Returns null for any key not registered in the constructor, including "all".
	 */
	public TypeSearchResult getSearchResult(String type) {
		return mSearchResultMap.get(type);
	}

	/**
	 * Each element is expected to be a JSON object with a "type" field. Unknown types are skipped.
	 * Parsing appends to the existing lists, so feeding a second array adds more entries while
	 * each matched bucket's count is replaced.
	 */
	public KnowledgeSearchResult fromJSONArray(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject obj = jsonArray.optJSONObject(i);
			String type = obj.optString("type");
			TypeSearchResult result = mSearchResultMap.get(type);
			if (result != null)
				result.fromJSONObject(obj);
		}
		return this;
	}
	
	/**
	 * Each bucket holds one result type. The seed must be set before fromJSONObject, because every
	 * entry is produced by calling cloneFromJSONObject on the seed.
	 */
	public static class TypeSearchResult<T extends SearchResult> {

		private int mResultCount = 0;
		
		private T mSeed;
		
		public TypeSearchResult<T> setSeed(T seed) {
			mSeed = seed;
			return this;
		}
		
		private ArrayList<T> mResultList = new ArrayList<T>();
		
		public int getResultCount() {
			return mResultCount;
		}
		
		public List<T> getResultList() {
			return mResultList;
		}
		
		/**
		 * True if either the count or the parsed list is non-empty; for example, a count of 0 with
		 * two parsed items still gives true.
		 */
		public boolean hasResult() {
			return mResultCount > 0 || mResultList.size() > 0;
		}
		
		
		@SuppressWarnings("unchecked")
		public TypeSearchResult<T> fromJSONObject(JSONObject obj) {
			// The "count" field becomes 0 when absent. It is the reported total and need not match
			// the number of parsed items.
			mResultCount = obj.optInt("count");
			JSONArray array = obj.optJSONArray("result_set");
			// A missing "result_set" leaves the list unchanged.
			for (int i = 0; array != null && i < array.length(); i++) {
				// The value returned by the seed is cast to T without a check, which is why the
				// warning is suppressed.
				mResultList.add((T)mSeed.cloneFromJSONObject(array.optJSONObject(i)));
			}
			return this;
		}
		
		public JSONObject toJSONObject() {
			JSONObject object = new JSONObject();
			JSONArray array = new JSONArray();
			for (T result : mResultList) {
				array.put(result.toJSONObject());
			}
			// A JSONException here is swallowed, so the returned object may lack these keys.
			try {
				object.put("result_set", array);
				object.put("count", mResultCount);
			} catch (JSONException e) {
			}
			return object;
		}
		
		@Override
		public String toString() {
			return toJSONObject().toString();
		}
	}
}

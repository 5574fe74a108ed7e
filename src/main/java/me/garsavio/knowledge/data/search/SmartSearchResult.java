/*
 * Gathers one smart search response: an ordered list of result items plus an optional ad. The
 * class also defines the named string tags and integer codes for search areas and result kinds.
 * Callers fill the list through the live reference returned by getResultList, since there is no
 * setter or add method. The ad is kept apart from the list.
 */
package me.garsavio.knowledge.data.search;

import java.util.LinkedList;

import me.garsavio.model.data.ad.AdInfo;

public class SmartSearchResult {

    /**
     * These L2 tags are plain string values. "drug" and "checkup" match SmartSearchTreat.TYPE_DRUG
     * and TYPE_CHECKUP, and "disease" matches the default type declared in SmartSearchDisease.
     */
    public static final String L2_SEARCH_DISEASE = "disease";
    public static final String L2_SEARCH_NORMAL = "normal";
    public static final String L2_SEARCH_DRUG = "drug";
    public static final String L2_SEARCH_CHECKUP = "checkup";
    public static final String L2_SEARCH_RELATED = "related_content";
    public static final String L2_SEARCH_SELF_DISEASE = "self_disease";
    public static final String L2_SEARCH_SELF_DRUG = "self_drug";

    /**
     * These result-kind tags are upper-case strings. Nothing in this class reads them; they sit
     * beside the "type" string that SmartSearchResultItem reads from JSON.
     */
    public static final String RESULT_TYPE_PEDIA = "PEDIA_INFO";
    public static final String RESULT_TYPE_PROBLEM = "SIMILAR_PRO";
    public static final String RESULT_TYPE_TOOL = "PEDIA_TOOL";
    public static final String RESULT_TYPE_TREAT = "TREAT_INFO";
    public static final String RESULT_TYPE_DISEASE = "DISEASE_PREDICT";
    public static final String RESULT_TYPE_DOCTOR_LIST = "DOCTOR_LIST";
    public static final String RESULT_TYPE_QUERY = "SIMILAR_PROBLEM_QUERY";
    public static final String RESULT_TYPE_DRUG_DESC = "DRUG_DESC";
    public static final String RESULT_TYPE_TERM_LINK = "TERM_LINK";
    public static final String RESULT_TYPE_NEARBY_DRUGSTORE = "NEARBY_DRUG_STORE";
    public static final String RESULT_TYPE_NEARBY_DOC = "NEARBY_DOC";
    public static final String RESULT_TYPE_DISEASE_DESC = "DISEASE_DESC";
    public static final String RESULT_TYPE_CHECKUP_DESC = "CHECKUP_DESC";
    public static final String RESULT_TYPE_AD_INFO = "AD_INFO";

    /**
     * These integer codes are not consecutive (5, 8, 10), so a new code must not be assumed to
     * follow the last.
     */
    public static final int SEARCH_FROM_DRUGS = 5;
    public static final int SEARCH_FROM_DISEASES = 8;
    public static final int SEARCH_FROM_RELATED_PROB = 10;

    /**
     * A LinkedList keeps items in insertion order; the getter hands out this same instance, so
     * changes by callers show up here.
     */
    private LinkedList<SmartSearchResultItem> mResultList = new LinkedList<SmartSearchResultItem>();

    public LinkedList<SmartSearchResultItem> getResultList() {
        return mResultList;
    }

    /**
     * This field is null until setAdInfo is called.
     */
    private AdInfo mAdInfo;

    public void setAdInfo(AdInfo value) {
        this.mAdInfo = value;
    }

    public AdInfo getAdInfo() {
        return this.mAdInfo;
    }
}

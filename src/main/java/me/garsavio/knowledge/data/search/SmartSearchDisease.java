/*
 * Holds one disease entry of a smart search result. The fields are bound to JSON keys by @JSONDict
 * annotations and read or written through plain getters and setters. As a SmartSearchSubItem it
 * can be cloned and used as the seed that SmartSearchResultListItem copies for each element of a
 * "result" array.
 */
package me.garsavio.knowledge.data.search;

import me.garsavio.G7Annotation.Annotation.JSONDict;

public class SmartSearchDisease extends SmartSearchSubItem {

    @JSONDict(key = "id", defValue = "")
    private String mDiseaseId;

    @JSONDict(key = "name", defValue = "")
    private String mDiseaseName;

    @JSONDict(key = "msg", defValue = "")
    private String mMessge;

    /**
     * Unlike the string fields, neither the rate nor the count field declares a defValue; note
     * that "msg" is read into the field spelled mMessge.
     */
    @JSONDict(key = "rate")
    private double mRate;

    @JSONDict(key = "count")
    private int mCount;

    /**
     * This is the only field here whose declared default is not empty: its defValue is "disease",
     * the same text as SmartSearchResult.L2_SEARCH_DISEASE.
     */
    @JSONDict(key = "type", defValue = "disease")
    private String mDiseaseType;

    private static final long serialVersionUID = -3289961456585142746L;

    public String getMessge() {
        return this.mMessge;
    }

    public void setMessge(String messge) {
        this.mMessge = messge;
    }

    public double getRate() {
        return this.mRate;
    }

    public void setRate(double rate) {
        this.mRate = rate;
    }

    public String getDiseaseType() {
        return this.mDiseaseType;
    }

    public void setDiseaseType(String type) {
        this.mDiseaseType = type;
    }

    public String getDiseaseId() {
        return this.mDiseaseId;
    }

    public void setDiseaseId(String diseaseId) {
        this.mDiseaseId = diseaseId;
    }

    public String getDiseaseName() {
        return this.mDiseaseName;
    }

    public void setDiseaseName(String diseaseName) {
        this.mDiseaseName = diseaseName;
    }

    public int getCount() {
        return this.mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }
}

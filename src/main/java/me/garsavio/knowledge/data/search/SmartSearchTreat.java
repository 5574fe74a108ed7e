/*
 * Holds one treatment entry of a smart search result: id, info text, type and name, each bound by
 * @JSONDict. The two constants name the type strings the class defines, and the inherited clone
 * lets the entry act as a list seed.
 */
package me.garsavio.knowledge.data.search;

import me.garsavio.G7Annotation.Annotation.JSONDict;

public class SmartSearchTreat extends SmartSearchSubItem {

    /**
     * These are the same strings as SmartSearchResult.L2_SEARCH_DRUG and L2_SEARCH_CHECKUP.
     */
    public static final String TYPE_DRUG = "drug";
    public static final String TYPE_CHECKUP = "checkup";

    @JSONDict(key = "id", defValue = "")
    private String mTreatId;

    /**
     * The key "info" fills the field spelled mInfomation.
     */
    @JSONDict(key = "info", defValue = "")
    private String mInfomation;

    /**
     * The type declares no defValue, unlike the other three fields, and it is a free string;
     * nothing here limits it to the two constants.
     */
    @JSONDict(key = "type")
    private String mType;

    @JSONDict(key = "name", defValue = "")
    private String mTreatName;
    private static final long serialVersionUID = -2393544574279954362L;

    public String getInfomation() {
        return this.mInfomation;
    }

    public void setInfomation(String infomation) {
        this.mInfomation = infomation;
    }

    public String getType() {
        return this.mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getTreatId() {
        return this.mTreatId;
    }

    public void setTreatId(String treatId) {
        this.mTreatId = treatId;
    }

    public String getTreatName() {
        return this.mTreatName;
    }

    public void setTreatName(String treatName) {
        this.mTreatName = treatName;
    }
}

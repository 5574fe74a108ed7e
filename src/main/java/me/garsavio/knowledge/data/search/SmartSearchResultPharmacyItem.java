/*
 * Holds a pharmacy result item that adds one description, read from "desc" with an empty defValue.
 */
package me.garsavio.knowledge.data.search;

import me.garsavio.G7Annotation.Annotation.JSONDict;

public class SmartSearchResultPharmacyItem extends SmartSearchResultItem {

    @JSONDict(key = "desc", defValue = "")
    private String mDescription;

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String mDesc) {
        this.mDescription = mDesc;
    }
}

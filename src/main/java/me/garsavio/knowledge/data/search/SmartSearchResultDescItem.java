/*
 * Holds a result item that adds an id and a description, read from the keys "id" and "desc", to
 * the type and name inherited from SmartSearchResultItem. Neither added field declares a defValue.
 */
package me.garsavio.knowledge.data.search;

import me.garsavio.G7Annotation.Annotation.JSONDict;

public class SmartSearchResultDescItem extends SmartSearchResultItem {

    @JSONDict(key = "id")
    private String mItemId;

    @JSONDict(key = "desc")
    private String mItemDesc;
    private static final long serialVersionUID = 719343845539078148L;

    public String getItemId() {
        return this.mItemId;
    }

    public void setItemId(String itemId) {
        this.mItemId = itemId;
    }

    public String getItemDesc() {
        return this.mItemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.mItemDesc = itemDesc;
    }
}

package me.garsavio.knowledge.data.search;

import me.garsavio.G7Annotation.Annotation.JSONDict;

/**
 * Linked term of a TERM_LINK block: a drug or a disease, opened by id.
 */
public class SmartSearchTerm extends SmartSearchSubItem {

    private static final long serialVersionUID = 1L;

    /**
     * "drug" or "disease".
     */
    @JSONDict(key = "type", defValue = "")
    private String mTermType;

    @JSONDict(key = "name", defValue = "")
    private String mTermName;

    @JSONDict(key = "id", defValue = "")
    private String mTermId;

    public String getTermType() {
        return mTermType;
    }

    public String getTermName() {
        return mTermName;
    }

    public String getTermId() {
        return mTermId;
    }
}

package me.garsavio.knowledge.data.search;

import me.garsavio.G7Annotation.Annotation.JSONDict;

/**
 * PEDIA_TOOL block: one tool, shown by its title and opened as a web page.
 */
public class SmartSearchResultToolsItem extends SmartSearchResultItem {

    private static final long serialVersionUID = 1L;

    @JSONDict(key = "url", defValue = "")
    private String mUrl;

    public String getUrl() {
        return mUrl;
    }
}

/*
 * Groups a clinic's pricing: a selected price text, an idea price and its rate, and a list of
 * ClinicPriceInfo options. Each is bound to its JSON key and read through a getter.
 */
package me.garsavio.model.data;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class ClinicSupportPrices extends JSONableObject {
    
    /* JSON key */
    private static final String SELECT_PRICE_INFO = "select_price_info";
    private static final String IDEA_PRICE = "idea_price";
    private static final String IDEA_PRICE_RATE = "idea_price_rate";
    private static final String PRICE_LIST = "price_list";

    @JSONDict(key = SELECT_PRICE_INFO)
    private String mSelectedPriceInfo = "";

    @JSONDict(key = IDEA_PRICE)
    private int mIdeaPrice = 0;

    @JSONDict(key = IDEA_PRICE_RATE)
    private int mIdeaPriceRate = 0;
    
    /**
     * Unlike the other fields it has no initializer, so getPriceList returns null until the list
     * is filled.
     */
    @JSONDict(key = PRICE_LIST)
    private ArrayList<ClinicPriceInfo> mPriceList;
    
    public String getSelectedPriceInfo() {
        return mSelectedPriceInfo;
    }
    
    public int getIdeaPrice() {
        return mIdeaPrice;
    }
    
    public int getIdeaPriceRate() {
        return mIdeaPriceRate;
    }
    
    public ArrayList<ClinicPriceInfo> getPriceList() {
        return mPriceList;
    }

}

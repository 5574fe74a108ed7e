/*
 * A titled list of DrugAdInfo entries, keyed "title" and "drug_list". The list starts as an empty
 * ArrayList rather than null.
 */
package me.garsavio.model.data;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class DrugPromotion extends JSONableObject {
    @JSONDict(key = "title")
    private String mTitle = null;

    @JSONDict(key = "drug_list")
    private ArrayList<DrugAdInfo> mDrugList = new ArrayList<DrugAdInfo>();

    public ArrayList<DrugAdInfo> getDrugList() {
        return mDrugList;
    }

    public String getTitle() {
        return mTitle;
    }
}

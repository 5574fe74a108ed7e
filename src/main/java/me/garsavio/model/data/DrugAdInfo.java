package me.garsavio.model.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

/**
 * One promoted drug of DrugPromotion's "drug_list"; its name is what the drug list shows and
 * searches for.
 */
public class DrugAdInfo extends JSONableObject {
    @JSONDict(key = "name")
    private String mName;

    public String getName() {
        return mName;
    }
}

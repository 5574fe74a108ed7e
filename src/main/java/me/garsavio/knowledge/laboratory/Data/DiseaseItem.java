/*
 * Pairs a disease name with an id string for JSON mapping. The test fragments build one per
 * finding and append it to a report's disease list.
 */
package me.garsavio.knowledge.laboratory.Data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class DiseaseItem extends JSONableObject {
    
    public DiseaseItem() {
    }
    
    public DiseaseItem(String name, String id) {
        super();
        this.name = name;
        this.id = id;
    }
    
    @JSONDict(key = "name")
    public String name;
    @JSONDict(key = "id")
    public String id;
}

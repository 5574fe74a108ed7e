/*
 * Collects one report: a name, the test items, the diseases derived from them and the request
 * details. Both lists start empty, so fragments can append to them directly without null checks.
 */
package me.garsavio.knowledge.laboratory.Data;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class ReportContent extends JSONableObject {
    
    public ReportContent(){
        
    }
    
    @JSONDict(key = "name")
    public String name;
    @JSONDict(key = "items")
    public ArrayList<LaboratoryItem> items = new ArrayList<LaboratoryItem>();
    @JSONDict(key = "diseases")
    public ArrayList<DiseaseItem> diseases = new ArrayList<DiseaseItem>();
    @JSONDict(key = "content")
    public AskContent content;
}

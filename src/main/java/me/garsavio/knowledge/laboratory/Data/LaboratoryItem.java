/*
 * Describes one measured test item as JSON-mapped fields: its names, the entered value, the unit
 * and a verdict. The fragments fill one item per input and set healthy to one of the five
 * constants.
 */
package me.garsavio.knowledge.laboratory.Data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class LaboratoryItem extends JSONableObject {
    
    public static final String HIGH = "偏高";
    public static final String LOW = "偏低";
    public static final String NORMAL = "正常";
    public static final String POSITIVE = "阳性";
    public static final String NEGATIVE = "阴性";
    
    public LaboratoryItem() {
    }
    
    @JSONDict(key = "englishName")
    public String englishName;
    @JSONDict(key = "chineseName")
    public String chineseName;
    @JSONDict(key = "value", defValue = "-")
    public String value;
    /**
     * Starts as NORMAL, so an item that is left empty or falls within range keeps this verdict
     * unless a fragment overwrites it.
     */
    @JSONDict(key = "healthy")
    public String healthy = NORMAL;
    @JSONDict(key = "unit")
    public String unit;
}

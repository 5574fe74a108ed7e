/*
 * Pairs a category string with a list of name strings, read from the "category" and "name_list"
 * JSON keys.
 */
package me.garsavio.model.data;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class DocGoodAt extends JSONableObject{
    @JSONDict(key = "category")
    public String category;
    
    @JSONDict(key = "name_list")
    public ArrayList<String> nameList;
}

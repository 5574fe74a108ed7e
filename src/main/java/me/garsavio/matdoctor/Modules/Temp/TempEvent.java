/*
 * Plain record whose title, content and success flag are each filled from the JSON key of the same
 * name.
 */
package me.garsavio.matdoctor.Modules.Temp;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class TempEvent extends JSONableObject {
    @JSONDict(key = "title") public String title;
    @JSONDict(key = "content") public String content;
    @JSONDict(key = "success") public boolean success;
}

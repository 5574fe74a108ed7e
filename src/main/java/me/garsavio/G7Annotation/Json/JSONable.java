package me.garsavio.G7Annotation.Json;

import org.json.JSONObject;

/**
 * An object that reads itself from and writes itself to a JSONObject.
 */
public interface JSONable {
    Object fromJSONObject(JSONObject jsonObj);

    JSONObject toJSONObject();
}

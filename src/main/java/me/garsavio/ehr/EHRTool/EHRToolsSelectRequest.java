/*
 * Request body for a user's health tool choices, serialized to JSON: an EHR id plus a list of tool
 * type and flag pairs, each stored under its KEY_ constant.
 */
package me.garsavio.ehr.EHRTool;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

/**
 * 更新用户健康工具选择
 */

public class EHRToolsSelectRequest extends JSONableObject {
    public static final String KEY_EHR_ID = "ehr_id";
    public static final String KEY_EHR_TOOLS = "health_tools";

    @JSONDict(key = KEY_EHR_ID)
    public int ehrID;

    /**
     * Serialized under "health_tools", with one entry per tool type being sent.
     */
    @JSONDict(key = KEY_EHR_TOOLS)
    public ArrayList<HealthToolSelection> toolSelections;

    public static class HealthToolSelection extends JSONableObject {
        public static final String KEY_TYPE = "type";
        public static final String KEY_FLAG = "flag";

        @JSONDict(key = KEY_TYPE)
        public String type;

        @JSONDict(key = KEY_FLAG)
        public int flag; //'0'：不添加 '1'：添加
    }
}

package me.garsavio.matdoctor.Modules.CoinModule;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

/**
 * 用户的等级和金币数（/api/gold/user_info）。
 */
public class CoinInfo extends JSONableObject {

    @JSONDict(key = "level")
    public int level;

    /**
     * Same key as the coin count of /api/gold/user_privilege.
     */
    @JSONDict(key = "gold_num")
    public int golds;
}

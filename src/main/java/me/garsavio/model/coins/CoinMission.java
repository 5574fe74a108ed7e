package me.garsavio.model.coins;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

/**
 * Level, experience and coin totals parsed from the server's coin task JSON.
 */
public class CoinMission extends JSONableObject {
    /**
     * One entry per level; LevelUpActivity reads entry level - 1.
     */
    public static class Privilege extends JSONableObject {
        @JSONDict(key = "required_experience")
        public int experience;
        @JSONDict(key = "introduction")
        public String introduction;
    }

    @JSONDict(key = "name")
    public String name;
    @JSONDict(key = "total_experience")
    public int totalExperience;
    /**
     * The field is named in golds but read from the total_coin key.
     */
    @JSONDict(key = "total_coin")
    public int totalGolds;
    @JSONDict(key = "experience")
    public int experience;
    @JSONDict(key = "gold_coin")
    public int golds;
    @JSONDict(key = "level")
    public int level;
    @JSONDict(key = "privilege")
    public ArrayList<Privilege> privilege;
}

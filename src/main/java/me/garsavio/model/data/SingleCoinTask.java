/*
 * Wraps the CoinMission object read from the "gold_task" key of a JSON response.
 */
package me.garsavio.model.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.coins.CoinMission;

/**
 * 单次任务
 */
public class SingleCoinTask extends JSONableObject {
    @JSONDict(key="gold_task")
    public CoinMission coinTask;
}

/*
 * Reports a finished local coin task to the server as a GET request with the given name and info,
 * and parses the reply into a CoinMission.
 */
package me.garsavio.model.network;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.coins.CoinMission;
import me.garsavio.model.network.weboperations.WebGetOperation;

public class TakeCoinOperation extends WebGetOperation {

    public static final String DAILY_STEPS_AWARD = "daily_steps_award";

    private String name;
    private String info;

    public TakeCoinOperation(String name, String info, WebOperation.WebOperationCallback callback) {
        super(callback);
        this.name = name;
        this.info = info;
    }

    @Override
    public String buildUrlQuery() {
        return String.format("/api/gold/task/local/finish?name=%s&info=%s", name, info);
    }

    @Override
    protected JSONableObject prepareResultObject() {
        // A new instance is returned on each call, since parseResponseString asks for one per
        // parsed element.
        return  new CoinMission();
    }
}

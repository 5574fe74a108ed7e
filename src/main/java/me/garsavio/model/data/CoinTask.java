/*
 * Describes a gold-coin task: id, name, coin reward, attribute code, and flags for current and
 * past completion. A nested FinishStatus records completion separately for sms and weixin.
 * Attribute holds the known attribute strings to compare against the attribute field.
 */
package me.garsavio.model.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class CoinTask extends JSONableObject {

    public static class Attribute {

        public static final String INVITE_VIP = "INVITE_VIP";
        public static final String INSTALL_APP = "INSTALL_APP";
        public static final String SUBSCRIBE_HEALTH_PROGRAM = "SUBSCRIBE_HEALTH_PROGRAM";
    }

    @JSONDict(key = "id")
    public String id;

    @JSONDict(key = "name")
    public String name;

    @JSONDict(key = "gold_coin")
    public int coinNum;

    @JSONDict(key = "task_attribute")
    public String attribute;

    @JSONDict(key = "is_finished")
    public boolean isFinished;

    @JSONDict(key = "ever_finished")
    public boolean everFinished;

    @JSONDict(key = "is_finished_list")
    private FinishStatus finishStatus;

    public void setFinishStatus(FinishStatus status) {
        finishStatus = status;
    }

    public FinishStatus getFinishStatus() {
        return finishStatus;
    }

    /**
     * Filled from the nested JSON object under "is_finished_list"; each flag records completion
     * through one channel.
     */
    public static class FinishStatus extends JSONableObject {

        @JSONDict(key = "sms")
        public boolean isFinishedSMS;

        @JSONDict(key = "weixin")
        public boolean isFinishedWX;
    }
}

/*
 * Holds the home screen's badge counts as four integer counters, each tied by its @JSONDict key to
 * a JSON field and each starting at 0 before any value is assigned.
 */
package me.garsavio.model.data;

import java.io.Serializable;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

@SuppressWarnings("serial")
public class BadgeData extends JSONableObject implements Serializable{// 主页get badge接口返回数据类
    @JSONDict(key = "reply_num")
    private int mReplyNum = 0;

    @JSONDict(key = "inquiry_num")
    private int mInquiryNum = 0;

    @JSONDict(key = "info_channel_num")
    private int mInfoChannelNum = 0;

    @JSONDict(key = "alert_news_num")
    private int mAlertNewsNum = 0;

    
    /**
     * Only the reply and inquiry counts decide the result; info channel and alert news counts are
     * ignored. So reply 0 and inquiry 2 gives true, while reply 0, inquiry 0 and alert news 5
     * gives false.
     */
    public boolean hasBadges() {
        return (mReplyNum + mInquiryNum) > 0;
    }

    public int getReplyNum() {
        return mReplyNum;
    }

    public void setReplyNum(int replyNum) {
        this.mReplyNum = replyNum;
    }

    public int getInquiryNum() {
        return mInquiryNum;
    }

    public void setInquiryNum(int inquiryNum) {
        this.mInquiryNum = inquiryNum;
    }

    public int getInfoChannelNum() {
        return mInfoChannelNum;
    }

    public void setInfoChannelNum(int infoChannelNum) {
        this.mInfoChannelNum = infoChannelNum;
    }

    public int getAlertNewsNum() {
        return mAlertNewsNum;
    }

    public void setAlertNewsNum(int alertNewsNum) {
        this.mAlertNewsNum = alertNewsNum;
    }
}

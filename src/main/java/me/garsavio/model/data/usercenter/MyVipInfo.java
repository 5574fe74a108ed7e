/*
 * Holds the user's membership state as parsed from JSON: title, banner image, benefit
 * descriptions, status, bound phone, renewal and subscription texts, and service counters. It
 * reuses VipIntro.VipDesc for the vip_desc list items and shares the problem, subsidy, delay and
 * service counter keys with VipIntro. Getters expose the parsed values, and setters for title,
 * banner and wear binding let callers change them after parsing.
 */
package me.garsavio.model.data.usercenter;

import java.util.List;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

/**
 * 获取会员信息
 */
public class MyVipInfo extends JSONableObject {
    @JSONDict(key = "vip_title")
    private String mVipTitle;
    @JSONDict(key = "banner_image")
    private SpecialVip mVipBanner = new SpecialVip();
    @JSONDict(key = "vip_desc")
    private List<VipIntro.VipDesc> mDescList;
    @JSONDict(key = "vip_status")
    private String mVipStatus;
    @JSONDict(key = "bind_phone")
    private String mBindPhone;
    @JSONDict(key = "vip_type")
    private String mVipType;
    @JSONDict(key = "vip_autorenew")
    private boolean mAutoRenew = true;
    @JSONDict(key = "subscribe_time_info")
    private String mSubscribeTimeInfo;
    @JSONDict(key = "unsubscribe_info")
    private String mUnsubscribeInfo;
    @JSONDict(key = "service_phone")
    private String mServicePhone;
    @JSONDict(key = "problem_num")
    private int mProblemNum;
    @JSONDict(key = "problem_subsidy")
    private int mProblemSubsidy;
    @JSONDict(key = "delay_time")
    private int mDelayTime;
    @JSONDict(key = "service_num")
    private int mServiceNum;
    @JSONDict(key = "is_wear_binding")
    private boolean mIsWearBinding;
    @JSONDict(key = "service_info")
    private String mServiceInfo;

    public String getVipTitle() {
        return mVipTitle;
    }

    public void setVipTitle(String vipTitle) {
        mVipTitle = vipTitle;
    }

    public SpecialVip getVipBanner() {
        return mVipBanner;
    }

    public void setVipBanner(SpecialVip vipBanner) {
        this.mVipBanner = vipBanner;
    }

    public String getVipType() {
        return mVipType;
    }


    public String getVipStatus() {
        return mVipStatus;
    }

    public String getBindPhone() {
        return mBindPhone;
    }

    public String getSubscribeTimeInfo() {
        return mSubscribeTimeInfo;
    }

    public String getUnsubscribeInfo() {
        return mUnsubscribeInfo;
    }

    public String getServicePhone() {
        return mServicePhone;
    }

    public String getServiceInfo() {
        return mServiceInfo;
    }

    public boolean getAutoRenew() {
        return mAutoRenew;
    }

    public List<VipIntro.VipDesc> getDescList() {
        return mDescList;
    }

    public int getProblemNum() {
        return mProblemNum;
    }

    public int getProblemSubsidy() {
        return mProblemSubsidy;
    }

    public int getDelayTime() {
        return mDelayTime;
    }

    public int getServiceNum() {
        return mServiceNum;
    }

    public boolean isWearBinding() {
        return mIsWearBinding;
    }

    /**
     * Overrides the parsed is_wear_binding value in this object only; nothing in this class sends
     * it anywhere.
     */
    public void setWearBinding(boolean iswear) {
        mIsWearBinding = iswear;
    }

    /**
     * Banner image description: its url plus the height and width given in the JSON.
     */
    public static class SpecialVip extends JSONableObject {
        @JSONDict(key = "url")
        public String url;

        @JSONDict(key = "height")
        public int height;

        @JSONDict(key = "width")
        public int width;

    }
}

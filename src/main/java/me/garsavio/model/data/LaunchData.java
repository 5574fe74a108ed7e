/*
 * Start-up configuration held under @JSONDict keys: a forced daily request flag, an activity
 * event, start and drug image strings, a VIP switch, a self banner and a drug promotion. Only the
 * activity, the force flag and the VIP switch have setters; the rest are read-only.
 */
package me.garsavio.model.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class LaunchData extends JSONableObject
{
    /**
     * Both boolean flags start false, so isForceDailyRequest and isVipEnabled return false until
     * they are set true.
     */
    @JSONDict(key = "force_daily_request")
    private boolean mForceDailyRequest = false;
    @JSONDict(key = "activity")
    private CYEvent mGarsavioAct;
    @JSONDict(key = "start_image")
    private String mStartImage;
    @JSONDict(key = "online_vip")
    private boolean mVipEnabled = false;
    @JSONDict(key = "drug_image")
    private String mDrugImage;
    /**
     * The banner and promotion start as null, so callers of getSelfBanner and getDrugPromotion
     * must handle a null result.
     */
    @JSONDict(key = "self_banner")
    private SelfBanner mSelfBanner = null;

    @JSONDict(key = "drug_promotion")
    private DrugPromotion mDrugPromotion = null;

    /**
     * @return the garsavioAct
     */
    public CYEvent getGarsavioAct() {
        return mGarsavioAct;
    }
    /**
     * @param garsavioAct the garsavioAct to set
     */
    public void setGarsavioAct(CYEvent garsavioAct) {
        this.mGarsavioAct = garsavioAct;
    }
    /**
     * @return the forceDailyRequest
     */
    public boolean isForceDailyRequest() {
        return mForceDailyRequest;
    }
    /**
     * @param forceDailyRequest the forceDailyRequest to set
     */
    public void setForceDailyRequest(boolean forceDailyRequest) {
        this.mForceDailyRequest = forceDailyRequest;
    }

    public boolean isVipEnabled() {
        return this.mVipEnabled;
    }

    public void setVipEnabled(boolean vipEnabled) {
        this.mVipEnabled = vipEnabled;
    }

    public String getStartImage() {
        return mStartImage ;
    }

    public String getDrugImage() {
        return mDrugImage ;
    }

    public SelfBanner getSelfBanner() {
        return mSelfBanner;
    }

    public DrugPromotion getDrugPromotion() {
        return mDrugPromotion;
    }
}

/*
 * Holds one reward post read from JSON. Each annotated field is filled from the key named in its
 * JSONDict through the JSONableObject base, and is exposed only by getters; there are no setters.
 * The nested RewardUser carries just a username. RewardPublishActivity reads a new reward's id to
 * open its detail page, and RewardListViewHolder reads price, content, doctor count and created
 * time to draw a list row.
 */
package me.garsavio.askdoc.DoctorService.Reward.Data;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class Reward extends JSONableObject {

    /**
     * These are fixed codes for the check, reject and pass states. They are plain one-letter
     * strings, so compare them with equals and not with ==.
     */
    public static final String STATUS_CHECK = "c";
    public static final String STATUS_REJECT = "r";
    public static final String STATUS_PASS = "p";

    @JSONDict(key = "id")
    private int mRewardId;

    @JSONDict(key = "cellphone")
    private String mCellphone;

    @JSONDict(key = "status")
    private String mStatus;

    @JSONDict(key = "check_status")
    private String mCheckStatus;

    @JSONDict(key = "user")
    private RewardUser mUser;

    @JSONDict(key = "image_list")
    private ArrayList<String> mImagesList;

    public RewardUser getUser() {
        return mUser;
    }

    public ArrayList<String> getImagesList() {
        return mImagesList;
    }

    public int getPrice() {
        return mPrice;
    }

    public int getRewardId() {
        return mRewardId;
    }

    public String getCreatedTime() {
        return mCreatedTime;
    }

    public int getDoctorNum() {
        return mDoctorNum;
    }

    public String getContent() {
        return mContent;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getCellphone() {
        return mCellphone;
    }

    public String getCheckStatus() {
        return mCheckStatus;
    }

    /**
     * Filled from the JSON key "prize". The list row treats a value of zero or less as having no
     * amount.
     */
    @JSONDict(key = "prize")
    private int mPrice;

    @JSONDict(key = "created_time")
    private String mCreatedTime;

    @JSONDict(key = "doctor_num")
    private int mDoctorNum;

    @JSONDict(key = "content")
    private String mContent;

    public static class RewardUser extends JSONableObject {
        @JSONDict(key="username")
        public String username;
    }
}

/*
 * Models the data for the thank-doctor header: a nested doctor object (avatar, name, id) and a
 * list of reward options, each with a display text and an integer price, all mapped from JSON keys
 * by the annotations.
 */
package me.garsavio.askdoc.DoctorService.ThankDoctor;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class ThankDoctorDetail extends JSONableObject {

    public static class DoctorInfo extends JSONableObject {
        @JSONDict(key = "image")
        public String mAvatarUrl;
        @JSONDict(key = "name")
        public String mDoctorName;
        @JSONDict(key = "id")
        public String mDoctorId;
    }

    /**
     * One selectable reward; the list fragment shows mRewardInfoDesc on a button and pays the
     * mRewardInfoPrice at the same index.
     */
    public static class RewardInfo extends JSONableObject {
        @JSONDict(key = "desc")
        public String mRewardInfoDesc;
        @JSONDict(key = "price")
        public int mRewardInfoPrice;
    }

    @JSONDict(key = "doctor")
    public DoctorInfo mDoctorInfo;
    @JSONDict(key = "reward_info")
    public ArrayList<RewardInfo> mRewardInfos;
}

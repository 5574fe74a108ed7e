/*
 * Response model for the doctor-service home request, with each field bound to the JSON key named
 * in its @JSONDict annotation. It nests the banner entries, a promotion object that holds two
 * lists of promotion items, and a list of recommended doctors.
 */
package me.garsavio.askdoc.DoctorService;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class DoctorServiceHome extends JSONableObject {
    @JSONDict(key = "banner_list")
    public ArrayList<DocServiceBannerInfo> bannerList;

    @JSONDict(key = "topic_promotion")
    public Promotion promotionList;

    @JSONDict(key = "good_doctor")
    public ArrayList<GoodDoctorItem> goodDoctorList;

    public static class GoodDoctorItem extends JSONableObject {

        @JSONDict(key = "name")
        public String doctorName;

        @JSONDict(key = "image")
        public String imageUrl;

        @JSONDict(key = "level_title")
        public String levelTitle;

        @JSONDict(key = "title")
        public String doctorTitle;

        @JSONDict(key = "clinic")
        public String clinicName;

        @JSONDict(key = "hospital")
        public String hospital;

        @JSONDict(key = "id")
        public String doctorId;
    }

    public static class Promotion extends JSONableObject {
        @JSONDict(key = "list_1")
        public ArrayList<PromotionItem> doctorGatherList1;

        @JSONDict(key = "list_2")
        public ArrayList<PromotionItem> doctorGatherList2;

        public static class PromotionItem extends JSONableObject {

            @JSONDict(key = "title")
            public String promotionTitle;

            @JSONDict(key = "tips")
            public String promotionTips;

            @JSONDict(key = "mini_image")
            public String promotionImageUrl;

            @JSONDict(key = "url")
            public String promotionUrl;

            /**
             * This uses the same "share_key" name that a banner uses for its share key.
             */
            @JSONDict(key = "share_key")
            public String promotionShareKey;
        }
    }

}

package me.garsavio.matdoctor.Modules.HealthPlan.Data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

/**
 * 健康计划简介（/api/v4/health_program/{id}/intro）。
 */
public class HealthPlanPreview extends JSONableObject {

    /**
     * An int, because the subscribe screens read "z0" as an int.
     */
    @JSONDict(key = "id")
    private int mPlanId;

    /**
     * "yuer" or "jianfei", as HealthProgram.Consts.
     */
    @JSONDict(key = "type")
    private String mType;

    @JSONDict(key = "title")
    private String mTitle;

    @JSONDict(key = "image")
    private String mImageUrl;

    /**
     * 订阅人数等说明
     */
    @JSONDict(key = "message")
    private String mMessage;

    @JSONDict(key = "author")
    private Author mAuthor;

    public int getPlanId() {
        return mPlanId;
    }

    public String getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public String getMessage() {
        return mMessage;
    }

    public Author getAuthor() {
        return mAuthor;
    }

    /**
     * 作者：名字和医院等介绍。
     */
    public static class Author extends JSONableObject {
        @JSONDict(key = "name")
        private String mName;

        @JSONDict(key = "description")
        private String mDescription;

        public String getName() {
            return mName;
        }

        public String getDescription() {
            return mDescription;
        }
    }
}

/*
 * Asks the server to build a shareable ranking image and link for a health program and tip. The
 * program id goes in the path, and the device, tip, comparison value and type go in the form body.
 * Rather than parsing the reply itself, this class supplies a fresh LoseWeightRankingShareResult
 * through prepareResultObject, which holds the share image and link.
 */
package me.garsavio.mediacenter.healthprogram.loseweight.operations;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebPostOperation;

public class LoseWeightRankingShareOperation extends WebPostOperation {

    Integer programId;
    String deviceId;
    String tipId;
    Integer shareCompare;
    String type;

    /**
     * These values match the ranking result's type strings and are meant for the type argument.
     */
    public static String TYPE_NORMAL = "normal";
    public static String TYPE_FINAL = "final";

    public LoseWeightRankingShareOperation(int programId, String deviceId, String tipId, int shareCompare, String type, WebOperationCallback callback) {
        super(callback);
        this.programId = programId;
        this.deviceId = deviceId;
        this.tipId = tipId;
        this.shareCompare = shareCompare;
        this.type = type;
    }

    @Override
    public String buildUrlQuery() {
        // %s formats the boxed Integer with toString, so 5 yields
        // /api/v4/health_program/5/share_rank/.
        return String.format("/api/v4/health_program/%s/share_rank/", this.programId);
    }

    @Override
    protected String[] getPostData() {
        return new String[]{
                "device_id", this.deviceId,
                "tip_id", this.tipId,
                "share_compare", this.shareCompare.toString(),
                "type", this.type
        };
    }

    @Override
    protected JSONableObject prepareResultObject() {
        // A new instance is returned on each call, so results from separate calls do not share
        // state.
        return new LoseWeightRankingShareResult();
    }

    public static class LoseWeightRankingShareResult extends JSONableObject {
        @JSONDict(key = {"share_image"})
        public String shareImage;

        @JSONDict(key = {"share_link"})
        public String shareLink;
    }
}

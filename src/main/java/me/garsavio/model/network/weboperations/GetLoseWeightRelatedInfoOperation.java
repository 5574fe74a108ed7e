/*
 * Fetches share content related to a health program. The program id goes into the GET path.
 * prepareResultObject hands the base class an empty RelatedInfo, whose JSONDict annotations map
 * share_info onto a nested ShareInfo.
 */
package me.garsavio.model.network.weboperations;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class GetLoseWeightRelatedInfoOperation extends WebGetOperation {

    private Integer programId;

    public GetLoseWeightRelatedInfoOperation(Integer programId, WebOperationCallback callback) {
        super(callback);
        this.programId = programId;
    }

    @Override
    public String buildUrlQuery() {
        // %d takes the Integer; e.g. 9 gives /api/v4/health_program/9/related_info/.
        return String.format("/api/v4/health_program/%d/related_info/", programId);
    }

    public static class RelatedInfo extends JSONableObject {
        @JSONDict(key = "share_info")
        public ShareInfo shareInfo;
    }

    public static class ShareInfo extends JSONableObject {
        @JSONDict(key = "content")
        public String content;
        @JSONDict(key = "image")
        public String image;
        @JSONDict(key = "min_image")
        public String minImage;
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new RelatedInfo();
    }
}

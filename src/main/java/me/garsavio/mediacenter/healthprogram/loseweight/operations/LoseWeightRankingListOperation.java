/*
 * Fetches the ranking list for one tip of a health program and parses the JSON reply into a
 * LoseWeightRankingResult tree. The program id goes in the path, and the tip and device ids go in
 * the query string. The nested static classes map the reply: the result holds the rank change, the
 * final image pair and the list of ranking items. Each field is bound to the JSON key named in its
 * @JSONDict annotation.
 */
package me.garsavio.mediacenter.healthprogram.loseweight.operations;

import android.content.Context;
import android.util.Log;

import java.util.List;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebGetOperation;

public class LoseWeightRankingListOperation extends WebGetOperation {

    private Integer programId;
    private Integer tipId;
    private String deviceId;

    /**
     * The int arguments are boxed into the Integer fields, so they are never null here.
     */
    public LoseWeightRankingListOperation(int programId, int tipId, String deviceId, WebOperationCallback callback) {
        super(callback);
        this.programId = programId;
        this.tipId = tipId;
        this.deviceId = deviceId;
    }

    @Override
    public String buildUrlQuery() {
        // GET /api/v4/health_program/:id/rank_list/
        return String.format("/api/v4/health_program/%d/rank_list/?tip_id=%d&device_id=%s",
                this.programId, this.tipId, this.deviceId);
    }

    @Override
    protected WebOperation.WebOperationRequestResult parseResponseString(Context context, String responseData) {
        // The whole response body is written to the log at error level under the tag "url".
        Log.e("url", "response " + responseData);
        return new WebOperation.WebOperationRequestResult(new LoseWeightRankingResult().fromJSONString(responseData));
    }

    /**
     * The type field can be compared against TYPE_NORMAL and TYPE_FINAL. rank and rankTitle
     * describe the caller's own position, and rankList holds the other entries.
     */
    public static class LoseWeightRankingResult extends JSONableObject {

        public static String TYPE_NORMAL = "normal";
        public static String TYPE_FINAL = "final";

        @JSONDict(key = {"type"})
        public String type;

        @JSONDict(key = {"rank_change"})
        public LoseWeightRankChange rankChange;

        @JSONDict(key = {"image"})
        public LoseWeightRankingFinalImage image;

        @JSONDict(key = {"rank_list"})
        public List<LoseWeightRankingItem> rankList;

        @JSONDict(key = {"rank"})
        public Integer rank;

        @JSONDict(key = {"rank_title"})
        public String rankTitle;

        @JSONDict(key = {"show_msg"})
        public String showMsg;
    }

    public static class LoseWeightRankChange extends JSONableObject {
        @JSONDict(key = {"msg"})
        public String msg;

        /**
         * change is a signed number kept in an Integer, so it stays null if the key is absent.
         */
        @JSONDict(key = {"change"})
        public Integer change;
    }

    public static class LoseWeightRankingFinalImage extends JSONableObject {
        @JSONDict(key = {"has_image"})
        public boolean hasImage = false;

        @JSONDict(key = {"pre_image"})
        public String preImageUrl;

        @JSONDict(key = {"after_image"})
        public String postImageUrl;
    }

    public static class LoseWeightRankingItem extends JSONableObject {

        public boolean isMe = false;

        @JSONDict(key = {"nickname"})
        public String nickname;

        @JSONDict(key = {"rank"})
        public Integer rank;

        /**
         * The amount of weight lost is kept as text, exactly as the server sends it.
         */
        @JSONDict(key = {"lose_weight"})
        public String lostWeight;

        @JSONDict(key = {"image"})
        public String iconUrl;
    }
}

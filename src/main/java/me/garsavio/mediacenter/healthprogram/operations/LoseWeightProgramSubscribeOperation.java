/*
 * Subscribes to or unsubscribes from a lose-weight program with a POST, sending a starting image,
 * an initial weight and a nickname, and parses the reply into a HealthProgram. The constructor
 * normalises the weight before getPostData builds the form body. Both the request payload and the
 * response are logged.
 */
package me.garsavio.mediacenter.healthprogram.operations;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import me.garsavio.mediacenter.healthprogram.data.HealthProgram;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebPostOperation;

public class LoseWeightProgramSubscribeOperation extends WebPostOperation {

    /**
     * The subscribe argument is passed through unchanged, so callers should pass one of these two
     * values.
     */
    public static final String SUB = "1";
    public static final String UNSUB = "0";

    private String subscribe;
    private String programId;
    private String imgUrl;
    private String weight;
    private String nickname;

    public LoseWeightProgramSubscribeOperation(String subscribe, String programId, String imgUrl, String weight,
                                               String nickname, WebOperation.WebOperationCallback callback) {
        super(callback);
        this.subscribe = subscribe;
        this.programId = programId;
        this.imgUrl = imgUrl;
        this.weight = weight;

        // The kilogram unit suffix is removed, so "65.5公斤" becomes "65.5". The weight argument
        // must not be null, because contains is called on it.
        if (this.weight.contains("公斤")) {
            this.weight = this.weight.replace("公斤", "");
        }

        this.nickname = nickname;
    }

    @Override
    public String buildUrlQuery() {
        return String.format("/api/v4/health_program/%s/subscribe/", programId);
    }

    @Override
    protected String[] getPostData() {
        // The initial weight is sent under init_weight, and the image is sent under pre_image.
        String[] strings = new String[]{
                "subscribe", subscribe, "pre_image", imgUrl,
                "init_weight", weight, "nickname", nickname
        };
        // The payload is logged as the name and value strings joined by semicolons, for example
        // "subscribe;1;pre_image;...".
        Log.e("url", TextUtils.join(";", strings));
        return strings;
    }

    @Override
    protected WebOperation.WebOperationRequestResult parseResponseString(Context context, String data) {
        Log.e("url", "response: " + data);
        // The raw response is logged before it is parsed into a HealthProgram.
        return new WebOperation.WebOperationRequestResult(new HealthProgram().fromJSONString(data));
    }
}

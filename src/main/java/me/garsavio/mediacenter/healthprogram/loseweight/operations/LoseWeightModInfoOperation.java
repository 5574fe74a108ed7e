/*
 * Sends a POST to a health program's personal_info endpoint with two image values and hands back
 * the server's reply as an unparsed string. The program id fills the path, and the images go in
 * the form body.
 */
package me.garsavio.mediacenter.healthprogram.loseweight.operations;

import android.content.Context;

import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebPostOperation;

public class LoseWeightModInfoOperation extends WebPostOperation {

    private String programId;
    private String afterImage;
    private String image;

    public LoseWeightModInfoOperation(String programId, String afterImage, String image, WebOperation.WebOperationCallback callback) {
        super(callback);
        this.programId = programId;
        this.afterImage = afterImage;
        this.image = image;
    }

    @Override
    public String buildUrlQuery() {
        // The id is put into the path as given, so "12" becomes
        // /api/v4/health_program/12/personal_info/.
        return String.format("/api/v4/health_program/%s/personal_info/", this.programId);
    }

    @Override
    protected String[] getPostData() {
        // The array holds name and value pairs in turn: even slots are form field names and odd
        // slots are their values.
        return new String[]{
                "after_image", this.afterImage,
                "image", this.image,
        };
    }

    @Override
    protected WebOperation.WebOperationRequestResult parseResponseString(Context context, String responseData) {
        // The response is not parsed here; callers receive the raw body string.
        return new WebOperation.WebOperationRequestResult(responseData);
    }
}

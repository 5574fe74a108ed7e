/*
 * Posts a new image to a health program's personal_info endpoint and parses the reply into a
 * HealthProgramPersonalInfo. Params carries the program id for the path and the image value for
 * the form body.
 */
package me.garsavio.mediacenter.healthprogram.operations;

import android.content.Context;

import me.garsavio.model.data.mediacenter.HealthProgramPersonalInfo;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebPostOperation;

/**
 * 更改(POST)个人信息
 */
public class HealthProgramPersonalInfoSaveOperation extends WebPostOperation {

    public static class Params {
        public final int mProgramId;
        public final String mImage;

        public Params(int programId, String image) {
            mProgramId = programId;
            mImage = image;
        }
    }

    private Params mParams;

    public HealthProgramPersonalInfoSaveOperation(Params params, WebOperationCallback callback) {
        super(callback);
        mParams = params;
    }

    @Override
    public String buildUrlQuery() {
        // This is the same path that LoseWeightModInfoOperation posts to, but only the "image"
        // field is sent.
        return String.format("/api/v4/health_program/%s/personal_info/", mParams.mProgramId);
    }

    @Override
    protected String[] getPostData() {
        // Only one name and value pair is sent.
        return new String[]{"image", mParams.mImage};
    }

    @Override
    protected WebOperation.WebOperationRequestResult parseResponseString(Context context, String data) {
        return new WebOperation.WebOperationRequestResult(new HealthProgramPersonalInfo().fromJSONString(data));
    }
}

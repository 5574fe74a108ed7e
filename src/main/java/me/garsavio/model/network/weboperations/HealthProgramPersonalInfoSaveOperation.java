/*
 * Saves a personal-info image for one health program by POSTing it to a path built from the
 * program id, then parses the reply into a HealthProgramPersonalInfo. Params bundles the two
 * inputs in final fields, and the operation reads them when the URL and body are built.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import me.garsavio.model.data.mediacenter.HealthProgramPersonalInfo;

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
        // %s prints the int id as decimal text, e.g. programId 12 gives
        // /api/v4/health_program/12/personal_info/.
        return String.format("/api/v4/health_program/%s/personal_info/", mParams.mProgramId);
    }

    @Override
    protected String[] getPostData() {
        // Alternating key and value: a single form field named image.
        return new String[]{"image", mParams.mImage};
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String content) {
        return new WebOperationRequestResult(new HealthProgramPersonalInfo().fromJSONString(content));
    }
}

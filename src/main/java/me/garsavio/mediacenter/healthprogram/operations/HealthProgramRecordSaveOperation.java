/*
 * Saves a weight record for one tip of a health program and parses the reply into a
 * HealthProgramDailyRecord. Params carries the program id for the path, plus the tip id and the
 * weight text for the form body.
 */
package me.garsavio.mediacenter.healthprogram.operations;

import android.content.Context;

import me.garsavio.model.data.mediacenter.HealthProgramDailyRecord;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebPostOperation;

public class HealthProgramRecordSaveOperation extends WebPostOperation {

    public static class Params {
        public final int mProgramId;
        public final String mWeight;
        public final int mTipId;

        /**
         * The argument order is program, tip, then weight, which differs from the order of the
         * fields.
         */
        public Params(int programId, int tipId, String weight) {
            mProgramId = programId;
            mWeight = weight;
            mTipId = tipId;
        }
    }

    private Params mParams;

    public HealthProgramRecordSaveOperation(Params params, WebOperationCallback callback) {
        super(callback);
        mParams = params;
    }

    @Override
    public String buildUrlQuery() {
        return String.format("/api/v4/health_program/%s/record/", mParams.mProgramId);
    }

    @Override
    protected String[] getPostData() {
        // The type field is fixed to "weight", and the weight string is sent as given, so "70.2"
        // is posted as value=70.2.
        return new String[]{"tip_id", String.valueOf(mParams.mTipId),
                "type", "weight", "value", mParams.mWeight};
    }

    @Override
    protected WebOperation.WebOperationRequestResult parseResponseString(Context context, String data) {
        // The reply is parsed into a daily record rather than into the HealthProgram type used by
        // the subscribe operations.
        return new WebOperation.WebOperationRequestResult(new HealthProgramDailyRecord().fromJSONString(data));
    }

}

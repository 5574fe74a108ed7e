/*
 * Records one weight value for a tip of a health program and parses the reply into a Result
 * holding the stored weight and a change description. The program id goes in the path, and the tip
 * id and value go in the form body under the fixed type "weight".
 */
package me.garsavio.mediacenter.healthprogram.loseweight.operations;

import android.content.Context;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebPostOperation;

public class LoseWeightRecordOperation extends WebPostOperation {

    private Integer programId;
    private Integer tipId;
    private String weightValue;

    /**
     * Unlike similar operations, this constructor takes boxed Integers. tipId must not be null,
     * because getPostData calls toString on it.
     */
    public LoseWeightRecordOperation(Integer programId, Integer tipId, String weightValue, WebOperationCallback callback) {
        super(callback);
        this.programId = programId;
        this.tipId = tipId;
        this.weightValue = weightValue;
    }

    @Override
    public String buildUrlQuery() {
        // With programId 4, the path is /api/v4/health_program/4/record/.
        return String.format("/api/v4/health_program/%d/record/", this.programId);
    }

    @Override
    protected String[] getPostData() {
        return new String[]{
                "tip_id", this.tipId.toString(),
                "type", "weight",
                "value", this.weightValue
        };
    }

    @Override
    protected WebOperation.WebOperationRequestResult parseResponseString(Context context, String responseData) {
        // The cast assumes fromJSONString returns the same Result instance it was called on, or at
        // least one of that type.
        Result result = (Result) new Result().fromJSONString(responseData);
        return new WebOperation.WebOperationRequestResult(result);
    }

    public static class Result extends JSONableObject {
        public Result() {
        }

        @JSONDict(key = {"weight"})
        public String weight;

        @JSONDict(key = {"change_str"})
        public String changeStr;
    }
}

/*
 * Requests a user's spread code from the MAT service with MSG_QUERY_SPREADCODE_REQ keyed by
 * userName. The reply is parsed into MATGetInviteCodeRspObject, whose spreadCode field is filled
 * from the "spreadCode" key. parseResponseString hands the MatOperation result back unchanged.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class MatGetInviteCodeOperation extends MatOperation {
    private final String MSG_TYPE = "MSG_QUERY_SPREADCODE_REQ";
    public String userName;

    public MatGetInviteCodeOperation(String userName, WebOperationCallback callbacks) {
        super(callbacks);

        this.userName = userName;
    }

    @Override
    public String getRequestData(){
        String requestData = format2MatJsonString(MSG_TYPE,
                new Object[]{"userName", userName});

        return requestData;
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String content) {

        WebOperationRequestResult result = super.parseResponseString(context, content);
        // The cast needs the data to be a MATGetInviteCodeRspObject or null, which is the type
        // prepareResultObject supplies.
        MATGetInviteCodeRspObject data = (MATGetInviteCodeRspObject) result.getData();

        return result;
    }

    public static class MATGetInviteCodeRspObject extends MatResonseJsonObject {
        @JSONDict(key = "spreadCode") public String spreadCode;

        public final static String KEY_USERNAME = "spreadCode";
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new MATGetInviteCodeRspObject();
    }
}

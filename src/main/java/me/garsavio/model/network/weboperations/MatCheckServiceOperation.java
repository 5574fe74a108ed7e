/*
 * Asks the MAT service whether a service code can be used by sending MSG_CHECK_CANUSESERVICE_REQ,
 * and parses the reply into CheckServiceResult.
 */
package me.garsavio.model.network.weboperations;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class MatCheckServiceOperation extends MatOperation {

    private String serviceCode;

    public MatCheckServiceOperation(String serviceCode, WebOperationCallback callback) {
        super(callback);
        this.serviceCode = serviceCode;
    }

    @Override
    protected String getRequestData() {
        String requestData = format2MatJsonString("MSG_CHECK_CANUSESERVICE_REQ",
                new Object[]{"serviceCode", serviceCode});
        return requestData;
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new CheckServiceResult();
    }

    public static class CheckServiceResult extends MatResonseJsonObject {
        @JSONDict(key = "isAvailable") private int isAvailable;

        public boolean getIsAvailable() {
            // The server sends an int; only 1 counts as available, so 0, 2 or an unfilled field
            // left at 0 all give false.
            return isAvailable == 1;
        }
    }
}

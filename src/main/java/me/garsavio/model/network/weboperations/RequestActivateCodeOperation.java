/*
 * Asks the server to send an activation code. The stored user name is posted under the key
 * "phone", and the reply is not parsed.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

public class RequestActivateCodeOperation extends WebPostOperation {

    private String username;

    public RequestActivateCodeOperation(String username, WebOperationCallback callback) {
        super(callback);
        this.username = username;
    }

    @Override
    public String buildUrlQuery() {
        return "/api/accounts/send_activate_code/";
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String string) {
        return null;
    }

    @Override
    protected String[] getPostData() {
        return new String[] { "phone", username };
    }
}

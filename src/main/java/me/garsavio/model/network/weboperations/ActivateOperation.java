/*
 * Posts the username and activation number to the account activation endpoint as form pairs.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

public class ActivateOperation extends WebPostOperation {

    private String username;

    private String activateCode;

    public ActivateOperation(String username, String activeCode, WebOperationCallback callback) {
        super(callback);
        this.username = username;
        this.activateCode = activeCode;
    }

    @Override
    public String buildUrlQuery() {
        return "/api/accounts/activate/";
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String responseString) {
        return null;
    }

    @Override
    protected String[] getPostData() {
        // Pairs are laid out as alternating keys and values, so the array length stays even.
        return new String[] { "username", username, "activation_num", activateCode };
    }

}

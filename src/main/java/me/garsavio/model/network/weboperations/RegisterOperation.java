/*
 * Posts a new account registration with a user name and password. The reply is not parsed, so
 * callers receive a null result.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

public class RegisterOperation extends WebPostOperation {
    private String username;
    private String password;

    public RegisterOperation(String username, String password, WebOperationCallback callback) {
        super(callback);
        this.username = username;
        this.password = password;
    }

    /**
     * Leaves username and password null, so getPostData then sends null values.
     */
    public RegisterOperation(WebOperationCallback callback) {
        super(callback);
    }

    @Override
    public String buildUrlQuery() {
        return "/api/accounts/register_ex/";
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String string) {
        return null;
    }

    @Override
    protected String[] getPostData() {
        // The one password fills both password1 and password2, so the two always match.
        return new String[] { "username", username, "password1", password, "password2", password };
    }
}

/*
 * Logs a user in by POSTing credentials and a push token to the SSL host, then builds a
 * LoginResult from the JSON reply. onRequestStart empties the default cookie store before the
 * request is sent. updateCookie joins the response cookies into the User record.
 * parseResponseString copies cookies from the request URL to the online host and records the login
 * time before parsing. The manual flag goes in both the query and the form body, and it decides
 * whether has_free comes from the reply or from the stored user.
 */
package me.garsavio.model.network.weboperations;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import me.garsavio.G7Annotation.Network.Http.HttpRequest.G7CookieStore;
import me.garsavio.G7Annotation.Network.Http.HttpRequest.G7CookieStore22;
import me.garsavio.cyutil.os.TimeUtils;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.data.usercenter.MyVipInfo;
import me.garsavio.model.user.User;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginOperation extends WebPostOperation {

    /**
     * Result data handed to the callback; the int wait-time fields hold -1 when the reply omits
     * them.
     */
    public static class LoginResult {
        public String username;
        public String displayName;
        public String cookie;
        public String image;
        public int dailyQuota;
        public int nextAskTime;
        public int nextClinicAskTime;
        public int problemLeft;
        public boolean problemAvailable;
        public String welcomeText;
        public String userCurrentProblem;
        public String newVersion;
        public String newUpdates;
        public String nick;
        public boolean showWearableEquip;
        public boolean mHasFree;
        public boolean mHasBindPhone;
        public MyVipInfo mVipInfo;
    }

    private String username;
    private String password;
    private String pushToken;
    private boolean manual = true;

    public LoginOperation(String username, String password, String pushToken,
            WebOperationCallback callback) {
        this(username, password, pushToken, true, callback);
    }

    public LoginOperation(String username, String password, String pushToken, boolean manual,
            WebOperationCallback callback) {
        super(callback);

        this.username = username;
        this.password = password;
        this.pushToken = pushToken;
        this.manual = manual;
    }

    @Override
    public String buildUrlQuery() {
        StringBuilder queryBuilder = new StringBuilder("/ssl/api/accounts/login/");
        queryBuilder.append("?manual=").append(manual ? "1" : "0");
        return queryBuilder.toString();
    }

    @Override
    protected String getServerAddress() {
        return NetworkConfig.getInstance(this.context).sslHost();
    }

    @Override
    public WebOperationRequestResult parseResponseString(Context context, String content) {
        try {
            // Cookies are synced whether or not the body is valid JSON, and a malformed URI is
            // ignored so parsing still goes on. Below API level 9 the G7CookieStore22 variant is
            // used, matching the store cleared in onRequestStart.
            if (Build.VERSION.SDK_INT < 9) {
                G7CookieStore22.syncFromURIs(new URI(this.getUrl()),
                        new URI(NetworkConfig.getInstance(context).onlineHost()));
            } else {
                G7CookieStore.syncFromURIs(new URI(this.getUrl()),
                        new URI(NetworkConfig.getInstance(context).onlineHost()));
            }
        } catch (URISyntaxException e) {
        }

        // Committed synchronously on every parsed response, even when the JSON below fails.
        context.getSharedPreferences("autologin", Context.MODE_PRIVATE).edit()
                .putLong("last_login_time", TimeUtils.getCurrentTimeMillis()).commit();

        LoginResult loginResult = new LoginResult();
        // The opt calls fall back to empty or false when a key is absent. getString on available,
        // text, problem_left and user_current_problem throws JSONException instead, and the catch
        // then returns the partly filled result.
        try {
            JSONObject username_info = new JSONObject(content);
            loginResult.username = username;
            loginResult.displayName = username_info.optString("display_name");
            loginResult.image = username_info.optString("image");
            loginResult.mHasBindPhone = username_info.optBoolean("has_bind_phone");
            // Only a manual login takes has_free from the server; an automatic one keeps the value
            // User already holds.
            loginResult.mHasFree = manual ? username_info.optBoolean("has_free")
                    : User.getUser(context).isHasFree();
            JSONObject vipInfoObj = username_info.optJSONObject("vip_info");
            if (vipInfoObj != null) {
                loginResult.mVipInfo = (MyVipInfo) new MyVipInfo().fromJSONObject(vipInfoObj);
            }
            String available = username_info.getString("available");
            // parseBoolean gives true only for "true" in any case, so text such as "1" gives
            // false.
            loginResult.problemAvailable = Boolean.parseBoolean(available);
            loginResult.welcomeText = username_info.getString("text");
            // A non-numeric value throws NumberFormatException, which this catch does not handle.
            loginResult.problemLeft = Integer.parseInt(username_info.getString("problem_left"));
            loginResult.userCurrentProblem = username_info.getString("user_current_problem");
            if (username_info.has("seconds")) {
                loginResult.nextAskTime = Integer
                        .parseInt(username_info.getString("seconds"));
            } else {
                loginResult.nextAskTime = -1;
            }

            if (username_info.has("clinic_seconds")) {
                loginResult.nextClinicAskTime = Integer.parseInt(username_info.getString("clinic_seconds"));
            } else {
                loginResult.nextClinicAskTime = -1;
            }

            if (username_info.has("new_version")) {
                loginResult.newVersion = username_info.getString("new_version");
            } else {
                loginResult.newVersion = "1.0.0";
            }
            if (username_info.has("new_updateds")) {
                loginResult.newUpdates = username_info.getString("new_updateds");
            } else {
                loginResult.newUpdates = "";
            }

            if (username_info.has("user_name")) {
                loginResult.nick = username_info.getString("user_name");
            } else {
                loginResult.nick = "";
            }

            if (username_info.has("show_wearable_equip")) {
                loginResult.showWearableEquip = username_info
                        .getBoolean("show_wearable_equip");
            } else {
                loginResult.showWearableEquip = false;
            }

        } catch (JSONException e) {
        }
        return new WebOperationRequestResult(loginResult);
    }

    @Override
    protected String[] getPostData() {
        // Alternating key and value pairs; a null or empty push token is sent as the literal
        // "empty", so the field is never blank.
        return new String[] {
                "username", username,
                "password", password,
                "manual", manual ? "1" : "0",
                "androidDeviceToken", TextUtils.isEmpty(pushToken) ? "empty" : pushToken
        };
    }

    @Override
    protected int getConnectionTimeout() {
        return 15000;
    }

    @Override
    protected void updateCookie(List<String> cookies) {
        // Each cookie gets a trailing semicolon, e.g. ["a=1","b=2"] becomes "a=1;b=2;", and the
        // result replaces the user's stored cookie; an empty list stores "".
        StringBuilder cookieStr = new StringBuilder();
        for (String cookie : cookies) {
            cookieStr.append(cookie).append(";");
        }
        User.getUser(context).setCookie(cookieStr.toString());
    }

    @Override
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void onRequestStart() {
        super.onRequestStart();

        // Clears every cookie so the login starts without old session cookies. The casts require
        // the default handler to be a CookieManager backed by the G7 store for this API level, or
        // a ClassCastException is thrown.
        if (Build.VERSION.SDK_INT < 9) {
            CookieManager cookieManager_22 = (CookieManager) CookieHandler.getDefault();
            G7CookieStore22 store_22 = (G7CookieStore22) cookieManager_22.getCookieStore();
            store_22.removeAll();
        } else {
            CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
            G7CookieStore store = (G7CookieStore) cookieManager.getCookieStore();
            store.removeAll();
        }
    }
}

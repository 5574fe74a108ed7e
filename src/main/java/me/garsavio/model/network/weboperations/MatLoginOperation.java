/*
 * Logs in to the MAT service with a phone number. It uses either a password with a message code or
 * a quick login with an SMS code. getRequestData picks the message fields by loginType, and
 * MatOperation parses the reply into MatLoginResult. parseResponseString then records the login
 * time in the "autologin" preferences and sets displayName to the returned phone number.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.cyutil.os.TimeUtils;
import me.garsavio.model.app.NetworkConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class MatLoginOperation extends MatOperation {

    private String phoneNo;
    private String password;
    private String pushToken;
    private String msgCode;
    private String smsCode;
    /**
     * Stays "PhoneNo" unless the eight-argument constructor sets it; the other constructors also
     * leave smsCode null.
     */
    public String loginType = "PhoneNo";
    private boolean manual = true;
    public MatLoginOperation(String phoneNo, String password, String msgCode,String pushToken,
                             boolean manual, String loginType, String smsCode,
                             WebOperationCallback callback) {
        super(callback);
        this.phoneNo = phoneNo;
        this.password = password;
        this.pushToken = pushToken;
        this.manual = manual;
        this.msgCode = msgCode;
        this.loginType = loginType;
        this.smsCode = smsCode;
    }

    public MatLoginOperation(String phoneNo, String password, String pushToken,
            WebOperationCallback callback) {
        // Chains to the five-argument constructor with manual true, which then calls the
        // six-argument one with an empty msgCode.
        this(phoneNo, password, pushToken, true, callback);
    }

    public MatLoginOperation(String phoneNo, String password,String pushToken, boolean manual,
            WebOperationCallback callback) {
        this(phoneNo, password, "", pushToken, manual, callback);
    }

    public MatLoginOperation(String phoneNo, String password,String msgCode, String pushToken, boolean manual,
                             WebOperationCallback callback) {
        super(callback);
        this.phoneNo = phoneNo;
        this.password = password;
        this.pushToken = pushToken;
        this.manual = manual;
        this.msgCode = msgCode;
    }

    @Override
    protected String getServerAddress() {
        return NetworkConfig.getInstance(this.context).rootUrlNoAuthHttps();
    }

    @Override
    public WebOperationRequestResult parseResponseString(Context context, String content) {
        // Written before parsing, so the timestamp is updated even when the reply cannot be
        // parsed.
        context.getSharedPreferences("autologin", Context.MODE_PRIVATE).edit()
                .putLong("last_login_time", TimeUtils.getCurrentTimeMillis()).commit();

        // displayName has no JSON key, so it is copied from phoneNo; a body that is not valid JSON
        // makes the JSONObject constructor throw and skips that copy.
        MatLoginResult loginResult = (MatLoginResult) super.parseResponseString(context, content).getData();
        try {
            JSONObject username_info = new JSONObject(content);
            loginResult.displayName = loginResult.phoneNo;

        } catch (JSONException e) {
        }

        WebOperationRequestResult result = new WebOperationRequestResult(loginResult);

        return result;
    }



    @Override
    protected String getRequestData() {
        String retult = "";
        // Compared ignoring case, so "quicklogin" also selects the SMS-code form; every other
        // type, including the default "PhoneNo", sends msgCode instead.
        if(loginType.equalsIgnoreCase("QuickLogin")){
            retult = format2MatJsonString("MSG_USER_LOGON_REQ", new Object[]{
                    "userName", phoneNo,
                    "phoneNo", phoneNo,
                    "password", password,
                    "osType", 1,
                    "logonType", loginType,
            "smsCode", smsCode});
        }else{
            retult = format2MatJsonString("MSG_USER_LOGON_REQ", new Object[]{
                    "userName", phoneNo,
                    "phoneNo", phoneNo,
                    "password", password,
                    "osType", 1,
                    "logonType", loginType,
                    "msgCode", msgCode});
        }
        return retult;
    }

    @Override
    protected int getConnectionTimeout() {
        return 15000;
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new MatLoginResult();
    }

    public static class MatLoginResult extends MatResonseJsonObject {
        @JSONDict(key = "userName") public String username;
        public String displayName;
        public String cookie;
        @JSONDict(key = "photo") public String image;
        @JSONDict(key = "guardians") public ArrayList<GuardianOperation.Guardian> guardians = new ArrayList<GuardianOperation.Guardian>();
        @JSONDict(key = "objects") public ArrayList<MatMonitoredObjectOperation.MATMonitoredObject> monitoredObjects = new ArrayList<MatMonitoredObjectOperation.MATMonitoredObject>();
        @JSONDict(key = "isFirstLogin") public Integer isFirstLogin;
        @JSONDict(key = "phoneNo") public String phoneNo;
        @JSONDict(key = "token") public String token;
    }
}

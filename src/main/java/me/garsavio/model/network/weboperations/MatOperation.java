/*
 * Sends one JSON request to the configured server by POST and turns the reply into callback calls.
 * The main constructor builds the body with format2MatJsonString, which writes the common header
 * fields plus the caller's key/value pairs. It picks the server with getServer; both methods read
 * context, so context is assigned first. On reply, requestResultReturned parses the common header
 * and records a failure on a nonzero errorCode. parseResponseString stores the body and builds the
 * typed result through prepareResultObject. onRequestReturn checks the sequence number and error
 * code before notifying success or failure. Each instance takes its sequence number from a counter
 * shared by the class, so a reply can be matched to its request.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.G7Annotation.Network.Http.HttpRequest.G7HttpResponse;
import me.garsavio.cyutil.os.DeviceUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.app.VersionInfo;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.user.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MatOperation extends WebOperation {
    protected String mRequestData;
    private String mServerAdd;

    /**
     * Set by parseResponseString and read by parseMatResponse(MatResonseJsonObject). It stays null
     * until a body has been parsed.
     */
    private JSONObject mResponseJson;

    public JSONObject getResponseJson() {
        return mResponseJson;
    }

    /**
     * A counter shared by the whole class, bumped once for each instance constructed.
     */
    private static int msgSeq = 0;

    public int getMsgSeq() {
        return mMsgSeq;
    }

    /**
     * When set, prepareResultObject creates this type by reflection, so it needs an accessible
     * no-argument constructor.
     */
    public Class<? extends MatResonseJsonObject> mResultClazz;

    /**
     * The field initializer runs after the super call and before any constructor body. So mMsgSeq
     * is already fixed when format2MatJsonString embeds it, and successive instances get 1, 2, 3
     * and so on.
     */
    private final int mMsgSeq = (msgSeq = msgSeq + 1) < 0 ? (msgSeq % Integer.MAX_VALUE) : msgSeq;

    /**
     * Builds a JSON object string from alternating key/value pairs.
     *
     * @param objs
     *            key, value, key, value, ...
     * @return the JSON string
     */
    public static String format2JsonString(Object... objs) {

        StringBuilder builder = new StringBuilder(); // construct StringBuilder
                                                     // to store the returned
                                                     // str

        builder.append("{");
        // Walks the items in key/value pairs. With four items, i takes 0 and 2, and a comma
        // follows a pair only while i < length-3, so no comma trails the last pair. An odd
        // trailing item is ignored.
        for (int i = 0; i < objs.length - 1; i += 2) {
            builder.append(JSONObject.quote(String.valueOf(objs[i])));
            builder.append(":");
            // The value goes through the single-object overload, so JSONObjects and JSONable
            // objects are written as nested JSON.
            builder.append(format2JsonString(objs[i + 1]));

            if (i < objs.length - 3) {
                builder.append(",");
            }
        }

        builder.append("}");

        return builder.toString();
    }

    public static String format2JsonString(Object obj) {
        String res = "";
        // null is written as an empty JSON string literal rather than as JSON null.
        if (obj == null) {
            res = "\"\"";
        } else {
            Class<?> clz = obj.getClass();
            if (clz.equals(String.class)) {
                res = JSONObject.quote((String) obj);
            } else {
                if (clz.equals(int.class)
                        || clz.equals(Integer.class)
                        || clz.equals(long.class)
                        || clz.equals(Long.class)
                        || clz.equals(float.class)
                        || clz.equals(Float.class)
                        || clz.equals(double.class)
                        || clz.equals(Double.class)
                        || clz.equals(boolean.class)
                        || clz.equals(Boolean.class)) {
                    res = obj.toString();
                } else {
                    if (obj instanceof JSONObject) {
                        res = obj.toString();
                    } else {
                        if (JSONableObject.class.isAssignableFrom(clz)) {
                            res = ((JSONableObject) obj).toJSONObject().toString();
                        } else {
                            // Any other type yields an empty string, so nothing is written after
                            // the colon.
                            res = "";
                        }
                    }
                }
            }
        }
        return res;
    }

    public static class MatOperationException extends RuntimeException {

        /**
         * Stays -1 unless the two-argument constructor supplies the server's code.
         */
        private int errorCode = -1;

        public MatOperationException() {
            super();
        }

        public MatOperationException(String str) {
            super(str);
        }

        public MatOperationException(String str, int errorCode) {
            super(str);
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

        @Override
        public String toString() {
            // Returns only the message, without the class name, so printing the exception shows
            // just the server's description.
            return getMessage();
        }
    }

    /**
     * MAT JSON回包通用结构
     */
    public static class MatResonseJsonObject extends JSONableObject {

        public static final String KEY_VERSION = "version";
        public static final String KEY_MSGTYPE = "msgType";
        public static final String KEY_MSGSEQ = "msgSeq";
        public static final String KEY_ERRORCODE = "errorCode";
        public static final String KEY_DESC = "description";

        public MatResonseJsonObject() {
            super();
        }

        @JSONDict(key = KEY_VERSION)
        public int version;

        @JSONDict(key = KEY_MSGTYPE)
        public String msgType;

        @JSONDict(key = KEY_MSGSEQ)
        public int msgSeq;

        @JSONDict(key = KEY_ERRORCODE)
        public int errorCode;

        @JSONDict(key = KEY_DESC)
        public String description;

        /**
         * Not annotated, so it is outside the JSON mapping; parseResponseString fills it with the
         * raw body.
         */
        public String responseJsonStr;
    }

    public MatOperation(Context context, String msgType, Object[] objects,
            boolean needAuth, boolean needHTTPS,
            WebOperationCallback... callbacks) {
        super(callbacks);
        this.context = context;
        // context must be assigned before this line, because both format2MatJsonString and
        // getServer read it.
        mRequestData = format2MatJsonString(msgType, objects);
        mServerAdd = getServer(needAuth, needHTTPS);
    }

    public MatOperation(Context context, String msgType, Object[] objects,
            boolean needAuth, WebOperationCallback... callbacks) {
        this(context, msgType, objects, needAuth, false, callbacks);
    }

    public MatOperation(Context context, String msgType, Object[] objects,
                        WebOperationCallback... callbacks) {
        // Defaults to the authenticated, non-HTTPS server.
        this(context, msgType, objects, true, false, callbacks);
    }

    public MatOperation(Context context, String msgType, Object[] objects,
            boolean needAuth, boolean needHTTPS,
            Class<? extends MatResonseJsonObject> resultClass,
            WebOperationCallback... callbacks) {
        this(context, msgType, objects, needAuth, needHTTPS, callbacks);
        // Set after the delegated constructor, which does not use it.
        mResultClazz = resultClass;
    }

    /**
     * Leaves mRequestData and mServerAdd unset; subclasses supply the body, and getServerAddress
     * falls back to rootUrlAuth.
     */
    public MatOperation(WebOperationCallback... callbacks) {
        super(callbacks);
    }

    public MatOperation() {
    }

    @Deprecated
    @Override
    public String buildUrlQuery() {
        // Returns nothing; every request of this kind carries its content in the JSON body
        // returned by getRequestData.
        return "";
    }

    @Deprecated
    @Override
    protected String[] getPostData() {
        return new String[] {};
    }

    public String format2MatJsonString(String msgType, Object[] objs) {

        // The token stays empty when the user is not logged in, so the header still has a token
        // key.
        String token = "";
        if (User.getUser(context).isLoggedIn()) {
            token = User.getUser(context).getToken();
        }

        DeviceUtils utility = DeviceUtils.getInstance(context);

        // The header fields in a fixed order; a null msgType is sent as an empty string.
        Object[] commArr = new Object[] {
                "version", VersionInfo.getMatVersion(context),
                "token", token,
                "msgType", msgType == null ? "" : msgType,
                "msgSeq", mMsgSeq,
                "appType", context.getResources().getInteger(R.integer.apptype_garsavio),
                "IMEI", utility.getDeviceId()
        };

        StringBuilder builder = new StringBuilder(); // construct StringBuilder
                                                     // to store the returned
                                                     // str

        builder.append("{");

        // The header has six pairs, so a comma is written after each of the first five and none
        // after IMEI.
        for (int i = 0; i < commArr.length - 1; i += 2) {
            builder.append(JSONObject.quote(String.valueOf(commArr[i])));
            builder.append(":");
            builder.append(format2JsonString(commArr[i + 1]));

            if (i < commArr.length - 3) {
                builder.append(",");
            }
        }

        if (objs != null) {
            // Each caller pair gets a leading comma, which is valid because the header is never
            // empty. For example, {"k", 5} appends ,"k":5.
            for (int i = 0; i < objs.length - 1; i += 2) {
                builder.append(",");

                builder.append(JSONObject.quote(String.valueOf(objs[i])));
                builder.append(":");
                builder.append(format2JsonString(objs[i + 1]));
            }
        }

        builder.append("}");
        return builder.toString();

    }

    @Override
    protected String getUrl() {
        return getServerAddress();
    }

    @Override
    protected String getRequestData() {
        return mRequestData;

    }

    @Override
    protected String getServerAddress() {
        String serverAdd;
        // A null or empty address set by a constructor falls back to the authenticated root URL.
        if (mServerAdd == null || mServerAdd.equals("")) {
            serverAdd = NetworkConfig.getInstance(context).rootUrlAuth();
        } else {
            serverAdd = mServerAdd;
        }
        return serverAdd;
    }

    @Override
    public G7HttpMethod getMethod() {
        return G7HttpMethod.POST;
    }

    @Override
    protected int getConnectionTimeout() {
        return 15000;
    }

    @Override
    public void onRequestReturn(G7HttpResponse response) {
        // Logs the raw response content to standard output.
        System.out.println("matapp response = [" + response.getContent() + "]");
        if (response.isSuccess()) {
            // Validate msgseq
            final MatResonseJsonObject result = new MatResonseJsonObject();
            try {
                // Only the common header is parsed here. A body that is not a JSON object is
                // reported as the 504 connection failure.
                parseMatResponse(new JSONObject(response.getContent()), result);
            } catch (JSONException e) {
                e.printStackTrace();
                notifyExecutedFailed(new WebOperationHttpException(
                        504,
                        "暂时无法连接到服务器"));
                return;
            }

            // Fails when the reply's msgSeq differs from this request's, or when errorCode is not
            // the app's configured success code. The server's description and code are passed in a
            // MatOperationException.
            if (result.msgSeq != mMsgSeq ||
                    result.errorCode != context.getResources().getInteger(R.integer.responsecode_success)) {
                Exception ex = new MatOperationException(
                        result.description, result.errorCode);
                notifyExecutedFailed(ex);
                return;
            }

            // The cast needs getData() to hold a WebOperationRequestResult.
            notifyExecutedSuccess((WebOperationRequestResult) response.getData());
        } else {
            Exception ex = response.getException();
            // Other exceptions are replaced by the 504 connection failure, so callbacks only see
            // one of the two expected exception types.
            if (!(ex instanceof WebOperationHttpException)) {
                ex = new WebOperationHttpException(
                        504,
                        "暂时无法连接到服务器");
            }
            notifyExecutedFailed(ex);
        }
    }

    @Override
    protected void requestResultReturned(G7HttpResponse requestResult,
            int returnCode, String bodyString) {
        try {
            // An exception from the base class is printed and swallowed, so the header check below
            // still runs.
            super.requestResultReturned(requestResult, returnCode, bodyString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failure already recorded is kept, and the header is not parsed over it.
        if (requestResult.getException() != null) {
            return;
        }

        final MatResonseJsonObject result = new MatResonseJsonObject();
        try {
            parseMatResponse(new JSONObject(bodyString), result);
        } catch (JSONException e) {
            e.printStackTrace();
            requestResult
                    .setException(new WebOperationHttpException(
                            504,
                            "暂时无法连接到服务器"));
            return;
        }

        // Here success means errorCode 0. Because optInt is used, a missing errorCode also reads
        // as 0.
        if (result.errorCode != 0) {
            // Code 4 clears the local logged-in flag, except on the logoff reply itself. msgType
            // comes from optString, so it is never null.
            if (result.errorCode == 4 // not logged in
                    && !result.msgType.equals("MSG_USER_LOGOFF_RSP")) {
                User.getUser(context).setIsLoggedIn(false);
            }

            requestResult.setException(new MatOperationException(
                    result.description, result.errorCode));
        }
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context,
            String bodyString) {

        WebOperationRequestResult ret = null;

        try {
            // Kept for parseMatResponse(MatResonseJsonObject). If parsing fails, the field keeps
            // its earlier value.
            mResponseJson = new JSONObject(bodyString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONTokener jsonParser = null;

        Object result = null;

        try {
            jsonParser = new JSONTokener(bodyString);
            // nextValue reads only the first JSON value, which lets the branch below tell an
            // object from an array. A parse error gives a result with null data.
            result = jsonParser.nextValue();
        } catch (JSONException e) {
            e.printStackTrace();
            return new WebOperationRequestResult(null);
        }

        if (result instanceof JSONObject) {
            // parse single object
            Object obj = prepareResultObject().fromJSONString(bodyString);
            try {
                ((MatResonseJsonObject) obj).responseJsonStr = bodyString;
            } catch (ClassCastException e) {
                // result object is not a MatResonseJsonObject
            }
            ret = new WebOperationRequestResult(obj);
        } else if (result instanceof JSONArray) {
            // parse a list
            try {
                JSONArray arr = new JSONArray(bodyString);

                ArrayList<Object> objs = new ArrayList<Object>();
                for (int i = 0; i < arr.length(); i++) {
                    // Each array element is read back as text and mapped to a new result object;
                    // the list keeps the array's order.
                    objs.add(prepareResultObject().fromJSONString(arr.getString(i)));
                }

                ret = new WebOperationRequestResult(objs);
            } catch (JSONException e) {
                e.printStackTrace();
                ret = new WebOperationRequestResult(null);
            }
        } else {
            // A bare number, string or other primitive at the top level gives a result with null
            // data.
            ret = new WebOperationRequestResult(null);
        }

        return ret;
    }

    protected void parseMatResponse(JSONObject dataObject,
            MatResonseJsonObject responseObj) {

        // The opt getters return 0 or "" for a missing key instead of throwing, so a body without
        // a header parses as version 0 and errorCode 0.
        responseObj.version = dataObject.optInt(MatResonseJsonObject.KEY_VERSION);
        responseObj.msgType = dataObject.optString(MatResonseJsonObject.KEY_MSGTYPE);
        responseObj.msgSeq = dataObject.optInt(MatResonseJsonObject.KEY_MSGSEQ);
        responseObj.errorCode = dataObject.optInt(MatResonseJsonObject.KEY_ERRORCODE);
        responseObj.description = dataObject.optString(MatResonseJsonObject.KEY_DESC);
    }

    protected void parseMatResponse(MatResonseJsonObject response) {
        parseMatResponse(mResponseJson, response);
    }

    @Override
    protected void notifyExecutedFailed(Exception e) {
        // With no callbacks, nothing is built or reported.
        if (callbacks.isEmpty()) {
            return;
        }

        // A null exception, or any type other than the two known ones, is reported as the 504
        // connection failure.
        if (e == null
                || (!(e instanceof WebOperationHttpException)
                        && !(e instanceof MatOperationException))) {
            e = new WebOperationHttpException(
                    504,
                    "暂时无法连接到服务器");
        }

        // The try wraps the whole loop, so if one callback throws, the exception is printed and
        // the remaining callbacks are not called.
        try {
            for (WebOperationCallback callback : callbacks) {
                if (callback != null) {
                    callback.operationExecutedFailed(this, e);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called in constructor to prepare mServerAdd.
     *
     * @param needAuth
     * @param needHTTPS
     * @return server address String
     */
    public String getServer(boolean needAuth, boolean needHTTPS) {
        String ret = "";
        // The two flags pick one of four root URLs from NetworkConfig.
        if (needHTTPS) {
            if (needAuth) {
                ret = NetworkConfig.getInstance(context).rootUrlAuthHttps();
            } else {
                ret = NetworkConfig.getInstance(context).rootUrlNoAuthHttps();
            }
        } else {
            if (needAuth) {
                ret = NetworkConfig.getInstance(context).rootUrlAuth();
            } else {
                ret = NetworkConfig.getInstance(context).rootUrlNoAuth();
            }
        }
        return ret;
    }

    @Override
    protected JSONableObject prepareResultObject() {

        if (mResultClazz != null) {
            try {
                // newInstance needs an accessible no-argument constructor. If it fails, the
                // exception is printed and a plain MatResonseJsonObject is returned instead.
                return mResultClazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

        }
        return new MatResonseJsonObject();
    }

}

/*
 * The MAT JSON channel of the backend stand-in (part of stubs/server, see BackendServer): one
 * JSON object per POST under /mat/auth, /mat/noauth, /mat/auth_s or /mat/noauth_s, dispatched on
 * msgType; the reply echoes version and msgSeq and carries errorCode (0 = ok) and description.
 * The auth roots need a live token (errorCode 4 otherwise).
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import standin.BackendServer.Request;
import standin.BackendServer.Response;
import standin.State.Account;

public class MatChannel {
    /** One msgType's handler, as the area classes register it with on(). */
    interface Handler {
        void handle(JSONObject in, JSONObject out, Account me) throws MatError, JSONException;
    }

    private final BackendServer server;
    private final State state;
    private final Map<String, Handler> handlers = new HashMap<>();

    MatChannel(BackendServer server) {
        this.server = server;
        this.state = server.state;
    }

    /** A failed call: its errorCode and the description the app shows. */
    static class MatError extends Exception {
        final int code;

        MatError(int code, String description) {
            super(description);
            this.code = code;
        }
    }

    Response handle(Request req) throws JSONException {
        JSONObject in;
        try {
            in = new JSONObject(req.bodyText());
        } catch (JSONException e) {
            return Response.json(new JSONObject().put("errorCode", 1).put("description", "请求格式错误"));
        }
        String type = in.optString("msgType");
        JSONObject out = new JSONObject()
                .put("version", in.opt("version"))
                .put("msgType", type.replaceAll("_REQ$", "_RSP"))
                .put("msgSeq", in.optInt("msgSeq"))
                .put("errorCode", 0)
                .put("description", "");
        Account me = state.accountOfToken(in.optString("token"));
        try {
            if (req.path.startsWith("/mat/auth") && me == null) {
                throw new MatError(4, "登录已过期，请重新登录");
            }
            dispatch(type, in, out, me);
        } catch (MatError e) {
            out.put("errorCode", e.code).put("description", e.getMessage());
        }
        return Response.json(out);
    }

    private void dispatch(String type, JSONObject in, JSONObject out, Account me) throws MatError, JSONException {
        String phone = in.optString("phoneNo");
        switch (type) {
            case "MSG_IS_PHONENO_REGISTERED_REQ":
                out.put("isRegistered", state.accounts.containsKey(requirePhone(phone)) ? 1 : 0);
                break;
            case "MSG_GET_SMS_VCODE_REQ":
                state.newSmsCode(requirePhone(phone));
                break;
            case "MSG_USER_REGISTER_REQ": {
                requirePhone(phone);
                if (state.accounts.containsKey(phone)) {
                    throw new MatError(1001, "手机号码已注册");
                }
                requirePassword(in.optString("password"));
                requireSmsCode(phone, in.optString("msgCode"));
                state.addAccount(phone, in.optString("password"));
                break;
            }
            case "MSG_USER_LOGON_REQ": {
                Account a = phone.startsWith("@") ? server.accounts.thirdPartySignIn(phone, in.optString("password"))
                        : state.accounts.get(phone);
                if ("QuickLogin".equalsIgnoreCase(in.optString("logonType"))) {
                    if (a == null) {
                        throw new MatError(1002, "该手机号码尚未注册");
                    }
                    requireSmsCode(phone, in.optString("smsCode"));
                } else if (a == null || !a.password.equals(in.optString("password"))) {
                    throw new MatError(1004, "手机号码或密码错误");
                }
                out.put("userName", a.phoneNo).put("phoneNo", a.phoneNo).put("photo", a.photo)
                        .put("token", state.newToken(a.phoneNo))
                        .put("isFirstLogin", a.logins++ == 0 ? 0 : 1)
                        .put("guardians", new JSONArray()).put("objects", new JSONArray());
                break;
            }
            case "MSG_USER_LOGOFF_REQ":
                state.tokens.remove(in.optString("token"));
                break;
            case "MSG_RESET_PASSWORD_REQ": {
                Account a = state.accounts.get(requirePhone(phone));
                if (a == null) {
                    throw new MatError(1002, "该手机号码尚未注册");
                }
                requirePassword(in.optString("password"));
                requireSmsCode(phone, in.optString("msgCode"));
                a.password = in.optString("password");
                break;
            }
            case "MSG_UPDATE_PASSWORD_REQ":
                if (!me.password.equals(in.optString("oldPassword"))) {
                    throw new MatError(1004, "原密码错误");
                }
                requirePassword(in.optString("newPassword"));
                me.password = in.optString("newPassword");
                break;
            case "MSG_CHECK_UPDATES_REQ": {
                JSONObject update = server.accounts.update;
                for (java.util.Iterator<String> it = update.keys(); it.hasNext(); ) {
                    String k = it.next();
                    out.put(k, update.get(k));
                }
                break;
            }
            case "MSG_QUERY_SPREAD_INFO_REQ": {
                String where = in.optString("infoLocation");
                JSONArray list = new JSONArray();
                JSONArray all = server.data.array("spread_info");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject info = all.getJSONObject(i);
                    if (where.isEmpty() || where.equals(info.optString("infoLocation"))) {
                        list.put(info);
                    }
                }
                out.put("spreadInfoList", list);
                break;
            }
            default:
                Handler h = handlers.get(type);
                if (h == null) {
                    throw new MatError(9, "不支持的请求：" + type);
                }
                h.handle(in, out, me);
        }
    }

    void on(String msgType, Handler handler) {
        handlers.put(msgType, handler);
    }

    static String requirePhone(String phone) throws MatError {
        if (!phone.matches("1\\d{10}")) {
            throw new MatError(1005, "请输入正确的手机号码");
        }
        return phone;
    }

    static void requirePassword(String password) throws MatError {
        if (password.length() < 6 || password.length() > 18) {
            throw new MatError(1006, "密码长度应为6-18位");
        }
    }

    void requireSmsCode(String phone, String code) throws MatError {
        if (!state.useSmsCode(phone, code)) {
            throw new MatError(1003, "验证码错误");
        }
    }
}

/*
 * Part of the backend stand-in (stubs/server, see BackendServer): the rest of the account jobs: SMS registration, quick and third-party login, bind phone, profile, settings, test settings.
 * Registers its REST routes and MAT types with the server and keeps its own state.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import standin.BackendServer.Request;
import standin.BackendServer.Response;
import standin.State.Account;

public class AccountsApi {
    private final BackendServer server;
    private final State state;
    private final Random random = new Random();

    /**
     * One-tap SMS registration: the "reg://<token>" SMS that reached the service number, by token,
     * with the phone number it came from. Tests put what the phone sent here.
     */
    public final Map<String, String> regSms = new ConcurrentHashMap<>();
    /** The account each registration token made, so asking again gives the same answer. */
    public final Map<String, Account> regAccounts = new ConcurrentHashMap<>();

    /**
     * Phones bound to third-party accounts ("@qq@", "@sina@", "@wx@" names), by account name.
     * Accounts named by their phone number need none.
     */
    public final Map<String, String> boundPhones = new ConcurrentHashMap<>();
    /** WeChat's side of the sign-in: the user each access token was issued for. */
    public final Map<String, JSONObject> wechatTokens = new ConcurrentHashMap<>();

    /**
     * The newest version of the app that MSG_CHECK_UPDATES_REQ tells of (data/update.json):
     * versionID, forceID, versionName, desc, dlUrl, updateDate. Tests may put a newer one.
     */
    public JSONObject update;

    AccountsApi(BackendServer server) {
        this.server = server;
        this.state = server.state;
        try {
            update = server.data.object("update");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        server.rest.route("GET", "/api/v4/register/quick/([^/]+)", this::quickRegister);
        server.rest.route("POST", "/api/vip/bind_phone", this::bindPhone);
        server.rest.route("GET", "/sns/oauth2/access_token", this::wechatAccessToken);
        server.rest.route("GET", "/sns/userinfo", this::wechatUserInfo);
        // Profile: the avatar (MAT), the personal info of the coin centre, the comment nickname.
        server.mat.on("MSG_UPDATE_USER_REQ", (in, out, me) -> {
            if (in.optString("photo").isEmpty()) {
                throw new MatChannel.MatError(1007, "请选择头像");
            }
            me.photo = in.optString("photo");
        });
        server.rest.route("POST", "/api/accounts/3d/update_userinfo", (req, m) -> {
            // A QQ account's nickname and figure, as QQ gave them to the app.
            Account me = sessionAccount(req);
            if (me == null) {
                return sessionExpired();
            }
            me.nick = req.param("nickname") == null ? me.nick : req.param("nickname");
            me.photo = req.param("figure") == null ? me.photo : req.param("figure");
            return Response.json(new JSONObject().put("success", true));
        });
        server.rest.route("POST", "/api/v4/personal_info", this::personalInfo);
        server.rest.route("POST", "/api/v4/alter_personal_info", this::alterNickname);
        server.rest.route("GET", "/api/v4/get_nick_name", (req, m) -> {
            Account me = sessionAccount(req);
            return me == null ? sessionExpired() : Response.json(new JSONObject().put("nick_name", me.nick));
        });
        // Test settings: the REST username of the session.
        server.rest.route("GET", "/api/test/username", (req, m) -> req.sessionUser == null ? sessionExpired()
                : Response.json(new JSONObject().put("username", req.sessionUser)));
        // Settings: the help, team and statement pages (data/accounts/<page>.html).
        server.rest.route("GET", "/webapp/(help|team|statement)", (req, m) -> {
            Response res = new Response();
            res.body = Data.file("accounts/" + m.group(1) + ".html");
            res.contentType = "text/html; charset=utf-8";
            return res;
        });
    }

    /** A request without a live session: 302, on which the app logs in again by itself. */
    public static Response sessionExpired() throws JSONException {
        Response res = Response.json(new JSONObject().put("error_msg", "登录已过期，请重新登录"));
        res.status = 302;
        return res;
    }

    /** The account a REST session belongs to ("@mat@<name>"), or null. */
    public Account sessionAccount(Request req) {
        return req.sessionUser == null ? null : state.accounts.get(req.sessionUser.substring("@mat@".length()));
    }

    /** True when the account is a phone number or a third-party account with a bound phone. */
    public boolean hasPhone(Account a) {
        return a.phoneNo.matches("1\\d{10}") || boundPhones.containsKey(a.phoneNo);
    }

    /**
     * A MAT login by a third-party account: QQ and Weibo sign in with "OAuth2.0@@<token>",
     * WeChat with the JSON of a user WeChat (wechatTokens) gave the app. The account is made on
     * its first sign-in; the credential of the last sign-in is its password. Null when the name is
     * no third-party name or the credential does not fit.
     */
    public Account thirdPartySignIn(String name, String credential) {
        boolean oauth = (name.startsWith("@qq@") || name.startsWith("@sina@"))
                && credential.startsWith("OAuth2.0@@") && credential.length() > "OAuth2.0@@".length();
        boolean wechat = false;
        if (name.startsWith("@wx@")) {
            for (JSONObject user : wechatTokens.values()) {
                wechat |= name.substring(4).equals(user.optString("unionid"));
            }
            try {
                new JSONObject(credential);
            } catch (JSONException e) {
                wechat = false;
            }
        }
        if (!oauth && !wechat) {
            return null;
        }
        Account a = state.accounts.get(name);
        if (a == null) {
            a = state.addAccount(name, credential);
        }
        a.password = credential;
        return a;
    }

    /** The number the registration SMS goes to: the daily request's system_sms_number. */
    public String smsServiceNumber() throws JSONException {
        return server.data.object("daily_request").optString("system_sms_number");
    }

    /**
     * The SMS registration poll (GetSmsRegResultOperation): a wrong receiver number gets the right
     * one; a token whose SMS has not arrived is not found (the app polls again); a token from an already registered phone is a repeat (first_reg false); otherwise the phone
     * gets an account with a new password, handed back as username and password.
     */
    private Response quickRegister(Request req, Matcher m) throws JSONException {
        String token = m.group(1);
        JSONObject out = new JSONObject().put("first_reg", true);
        if (!smsServiceNumber().equals(req.query.get("number"))) {
            return Response.json(out.put("correct_channel_number", smsServiceNumber()));
        }
        Account made = regAccounts.get(token);
        String phone = regSms.get(token);
        if (made == null && phone != null) {
            if (state.accounts.containsKey(phone)) {
                return Response.json(out.put("first_reg", false));
            }
            made = state.addAccount(phone, String.format("%08d", random.nextInt(100000000)));
            regAccounts.put(token, made);
        }
        if (made == null) {
            return Response.error(404, "尚未收到注册短信");
        }
        return Response.json(out.put("username", made.phoneNo).put("password", made.password));
    }

    /**
     * Binding a phone to the logged-in account: with the phone alone a code is sent to it; with
     * the phone and that code ("code") the phone is bound. success and msg either way.
     */
    private Response bindPhone(Request req, Matcher m) throws JSONException {
        Account me = sessionAccount(req);
        if (me == null) {
            return Response.error(401, "请先登录");
        }
        String phone = req.param("phone") == null ? "" : req.param("phone");
        JSONObject out = new JSONObject().put("success", false);
        if (!phone.matches("1\\d{10}")) {
            return Response.json(out.put("msg", "请输入正确的手机号码"));
        }
        if (state.accounts.containsKey(phone) || (boundPhones.containsValue(phone)
                && !phone.equals(boundPhones.get(me.phoneNo)))) {
            return Response.json(out.put("msg", "该手机号已绑定其他账号"));
        }
        String code = req.param("code");
        if (code == null) {
            state.newSmsCode(phone);
            return Response.json(out.put("success", true).put("msg", "验证码已发送"));
        }
        if (!state.useSmsCode(phone, code)) {
            return Response.json(out.put("msg", "验证码错误"));
        }
        boundPhones.put(me.phoneNo, phone);
        return Response.json(out.put("success", true).put("msg", "手机号绑定成功"));
    }

    /** nick_name and/or image of the logged-in account; both are given back. */
    private Response personalInfo(Request req, Matcher m) throws JSONException {
        Account me = sessionAccount(req);
        if (me == null) {
            return sessionExpired();
        }
        String nick = req.param("nick_name");
        String image = req.param("image");
        if (nick == null && image == null) {
            return Response.error(400, "没有要修改的信息");
        }
        if (nick != null) {
            me.nick = nick.trim();
        }
        if (image != null) {
            me.photo = image;
        }
        return Response.json(new JSONObject().put("success", true).put("nick_name", me.nick).put("image", me.photo));
    }

    /** The nickname shown with the user's comments: 1 to 12 characters. */
    private Response alterNickname(Request req, Matcher m) throws JSONException {
        Account me = sessionAccount(req);
        if (me == null) {
            return sessionExpired();
        }
        String nick = req.param("nick_name") == null ? "" : req.param("nick_name").trim();
        JSONObject out = new JSONObject().put("nick_name", me.nick);
        if (nick.isEmpty() || nick.length() > 12) {
            return Response.json(out.put("success", false).put("msg", "昵称应为1-12个字"));
        }
        me.nick = nick;
        return Response.json(out.put("success", true).put("nick_name", nick).put("msg", "昵称修改成功"));
    }

    /**
     * WeChat's token exchange: any code the WeChat client granted gives an access token for the
     * WeChat user of that code.
     */
    private Response wechatAccessToken(Request req, Matcher m) throws Exception {
        String code = req.param("code");
        if (code == null || code.isEmpty() || req.param("appid") == null) {
            return Response.json(new JSONObject().put("errcode", 40029).put("errmsg", "invalid code"));
        }
        String id = RestApi.md5(code).substring(0, 16);
        JSONObject user = new JSONObject().put("openid", "wxopen" + id).put("unionid", "wxunion" + id)
                .put("nickname", "微信用户" + id.substring(0, 4))
                .put("headimgurl", BackendServer.HOST + "/media/banner/self1.png");
        String token = "wxat" + java.util.UUID.randomUUID().toString().replace("-", "");
        wechatTokens.put(token, user);
        return Response.json(new JSONObject().put("access_token", token).put("expires_in", 7200)
                .put("refresh_token", "wxrt" + id).put("openid", user.getString("openid"))
                .put("scope", "snsapi_userinfo"));
    }

    private Response wechatUserInfo(Request req, Matcher m) throws JSONException {
        JSONObject user = req.param("access_token") == null ? null : wechatTokens.get(req.param("access_token"));
        if (user == null || !user.getString("openid").equals(req.param("openid"))) {
            return Response.json(new JSONObject().put("errcode", 40014).put("errmsg", "invalid access_token"));
        }
        return Response.json(new JSONObject(user.toString()));
    }
}

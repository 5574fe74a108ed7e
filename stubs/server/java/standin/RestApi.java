/*
 * The REST side of the backend stand-in (part of stubs/server, see BackendServer): a route table
 * of method + path pattern, form bodies in, JSON out; errors as 4xx {"error_msg": ...}. Paths are
 * matched without their trailing slash.
 */
package standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.BackendServer.Request;
import standin.BackendServer.Response;
import standin.State.Account;

public class RestApi {
    interface Handler {
        Response handle(Request req, Matcher path) throws Exception;
    }

    private static class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(pattern);
            this.handler = handler;
        }
    }

    private final BackendServer server;
    private final State state;
    private final List<Route> routes = new ArrayList<>();

    RestApi(BackendServer server) {
        this.server = server;
        this.state = server.state;
        route("GET", "/api/launch_request", (r, m) -> Response.json(server.data.object("launch_request")));
        route("GET", "/api/daily_request", (r, m) -> Response.json(server.data.object("daily_request")));
        route("GET", "/api/user_push_info", (r, m) -> pushInfo(r.param("device_id"), null, 0));
        route("POST", "/api/user_push_info", (r, m) -> pushInfo(r.param("device_id"), r.param("type"),
                Integer.parseInt(r.param("push"))));
        route("POST", "/ssl/api/accounts/login", this::login);
        route("POST", ".*/files/upload", this::upload);
        route("GET", "/media/(.+)", this::media);
    }

    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    Response handle(Request req) throws Exception {
        String path = req.path.length() > 1 && req.path.endsWith("/")
                ? req.path.substring(0, req.path.length() - 1) : req.path;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (route.method.equals(req.method) && m.matches()) {
                return route.handler.handle(req, m);
            }
        }
        return Response.error(404, "没有这个接口：" + req.method + " " + path);
    }

    /** type "d" doctor replies, "n" news, "s" health tips; push 1 on, 0 off. */
    private Response pushInfo(String deviceId, String type, int push) throws JSONException {
        boolean[] flags = state.pushFlagsOf(deviceId);
        int index = "d".equals(type) ? 0 : "n".equals(type) ? 1 : "s".equals(type) ? 2 : -1;
        if (index >= 0) {
            flags[index] = push != 0;
        }
        return Response.json(new JSONObject().put("doctor_push", flags[0]).put("news_push", flags[1])
                .put("short_news_push", flags[2]));
    }

    /** The second login: "@mat@<phone>" with md5("mat_<phone>_examplecorp"); sets the session cookie. */
    private Response login(Request req, Matcher m) throws Exception {
        String username = req.param("username");
        Account a = username != null && username.startsWith("@mat@")
                ? state.accounts.get(username.substring(5)) : null;
        if (a == null || !md5("mat_" + a.phoneNo + "_examplecorp").equals(req.param("password"))) {
            return Response.error(401, "用户名或密码错误");
        }
        Response res = Response.json(new JSONObject()
                .put("display_name", a.nick.isEmpty() ? a.phoneNo : a.nick)
                .put("image", a.photo)
                .put("has_bind_phone", true)
                .put("has_free", false)
                .put("available", "true")
                .put("text", "欢迎您，" + a.phoneNo)
                .put("problem_left", "0")
                .put("user_current_problem", "")
                .put("user_name", a.nick));
        res.setCookie = "sessionid=" + state.newSession(username) + "; Path=/";
        return res;
    }

    /** Multipart "file" (+ "type"): stored under /media/upload/, answered with its absolute URL. */
    private Response upload(Request req, Matcher m) throws Exception {
        String ct = req.contentType == null ? "" : req.contentType;
        int b = ct.indexOf("boundary=");
        if (b < 0) {
            return Response.error(400, "需要 multipart/form-data");
        }
        String boundary = "--" + ct.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String raw = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String part : raw.split(Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0 || !part.contains("name=\"file\"")) {
                continue;
            }
            Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, headEnd));
            String name = fn.find() ? fn.group(1) : "";
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String path = "upload/" + UUID.randomUUID().toString().replace("-", "") + ext;
            state.media.put(path, content.getBytes(StandardCharsets.ISO_8859_1));
            return Response.json(new JSONObject().put("file", BackendServer.HOST + "/media/" + path));
        }
        return Response.error(400, "没有上传文件");
    }

    private Response media(Request req, Matcher m) throws Exception {
        String path = m.group(1);
        byte[] bytes = state.media.containsKey(path) ? state.media.get(path) : Data.file("media/" + path);
        if (bytes == null) {
            return Response.error(404, "文件不存在");
        }
        Response res = new Response();
        res.body = bytes;
        String lower = path.toLowerCase();
        res.contentType = lower.endsWith(".png") ? "image/png" : lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                ? "image/jpeg" : lower.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream";
        return res;
    }

    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }
}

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
        // Payment (askdoc J7/J11/J12, VIP; app_shell J21): pay info, order creation, order status.
        route("GET", "/api/v4/to_doc_problem/payment_info",
                (r, m) -> payInfo(r, r.param("type") + ":" + r.param("doctor_id")));
        route("GET", "/api/vip/paid_problem/payment_info", (r, m) -> payInfo(r, "problem"));
        route("POST", "/api/v4/to_doc_problem/create", (r, m) -> chargeProblem(r, "graph", "doctor_id"));
        route("POST", "/api/vip/paid_problem/create", (r, m) -> chargeProblem(r, "problem", "clinic_no"));
        // A queued question is paid for with a GET of the same path (AccelerateQueuedProblemOperation).
        route("GET", "/api/vip/paid_problem/create", (r, m) -> chargeProblem(r, "problem", "queued_problem_id"));
        route("POST", "/api/v4/to_doc_inquiry/create", this::inquiryOrder);
        route("POST", "/api/vip/subscribe_order/create", this::vipOrder);
        route("GET", "/api/v4/order_info/([^/]+)", this::orderInfo);
        // Alipay's web pay: billing is not played, so no token is handed out and the order stays unpaid.
        route("POST", "/api/alipay/wap_token", (r, m) -> Response.error(403, "暂不支持支付宝网页支付，订单未支付"));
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
                .put("has_bind_phone", server.accounts.hasPhone(a))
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

    // ---- Payment (askdoc J7/J11/J12, VIP; app_shell J21); see State.Order ----

    /** The price of a service key, or null when it is not offered. */
    private Integer priceOf(String key) {
        Integer price = state.prices.get(key);
        return price == null || price < 0 ? null : price;
    }

    /**
     * cost, need_pay (0 when the balance covers it; it is not used in part), pay_by_balance and
     * vip_cost (no member discount here).
     */
    private Response payInfo(Request req, String key) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        Integer cost = priceOf(key);
        if (cost == null) {
            return Response.error(404, "暂不提供此服务");
        }
        boolean byBalance = state.balanceCovers(req.sessionUser, cost);
        return Response.json(new JSONObject().put("cost", cost).put("need_pay", byBalance ? 0 : cost)
                .put("pay_by_balance", byBalance).put("vip_cost", cost)
                .put("balance", state.balanceOf(req.sessionUser)));
    }

    /** The order reply the create routes share (ChargeProblem, OrderInfo, VipOrder). */
    private JSONObject orderReply(State.Order o) throws JSONException {
        return new JSONObject().put("order_id", o.id).put("problem_id", o.problemId).put("cost", o.cost)
                .put("need_pay", o.paidByBalance ? 0 : o.cost).put("paid_by_balance", o.paidByBalance)
                .put("balance", state.balanceOf(o.user));
    }

    /** A paid question to a doctor ("graph", doctor_id) or to a clinic ("problem", clinic_no optional). */
    private Response chargeProblem(Request req, String kind, String target) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        String id = req.query.get(target);
        Integer cost = priceOf(kind.equals("graph") ? kind + ":" + id : kind);
        if (cost == null) {
            return Response.error(404, "暂不提供此服务");
        }
        State.Order o = state.newOrder(req.sessionUser, kind, cost, true);
        o.details.put(target, id == null ? "" : id);
        o.details.put("pay_method", String.valueOf(req.param("order_type")));
        return Response.json(orderReply(o));
    }

    /** A phone consultation: doctor_id, inquiry_time "date time", tel_no; "error" 0 when made. */
    private Response inquiryOrder(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        String doctorId = req.query.get("doctor_id");
        Integer cost = priceOf("inquiry:" + doctorId);
        if (cost == null) {
            return Response.error(404, "暂不提供此服务");
        }
        String phone = req.param("tel_no");
        String time = req.param("inquiry_time");
        if (phone == null || phone.trim().isEmpty() || time == null || time.trim().isEmpty()) {
            return Response.json(new JSONObject().put("error", 1).put("error_msg", "请填写正确的电话号码和时间"));
        }
        State.Order o = state.newOrder(req.sessionUser, "inquiry", cost, true);
        o.details.put("doctor_id", doctorId);
        o.details.put("inquiry_time", time);
        o.details.put("tel_no", phone);
        o.details.put("pay_method", String.valueOf(req.param("order_type")));
        return Response.json(orderReply(o).put("error", 0));
    }

    /** A VIP subscription of month_num months (of a promote_type; 0: the goods by count) at the price the app was shown. */
    private Response vipOrder(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        String months = req.param("month_num");
        // A promotion has its own price: "vip:<months>:<promote_type>".
        String promote = req.param("promote_type");
        boolean promoted = promote != null && !promote.isEmpty() && !promote.equals("null");
        Integer cost = priceOf("0".equals(months) ? "vip_by_count" : "vip:" + months + (promoted ? ":" + promote : ""));
        if (cost == null) {
            return Response.error(404, "暂不提供此服务");
        }
        double price;
        try {
            price = Double.parseDouble(req.param("price"));
        } catch (NumberFormatException | NullPointerException e) {
            price = -1;
        }
        if (Math.round(price) != cost) {
            return Response.error(400, "价格已变化，请刷新后重试");
        }
        State.Order o = state.newOrder(req.sessionUser, "vip", cost, false);
        o.details.put("month_num", months);
        o.details.put("promote_type", promoted ? promote : "");
        o.details.put("pay_method", String.valueOf(req.param("order_type")));
        return Response.json(orderReply(o));
    }

    /** is_paid of the user's order of the kind order_type names; another kind is not found. */
    private Response orderInfo(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        State.Order o = state.orders.get(m.group(1));
        if (o == null || !o.user.equals(req.sessionUser) || !o.kind.equals(req.query.get("order_type"))) {
            return Response.error(404, "订单不存在");
        }
        return Response.json(new JSONObject().put("order_id", o.id).put("order_type", o.kind).put("is_paid", o.paid));
    }

    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", x));
        }
        return hex.toString();
    }
}

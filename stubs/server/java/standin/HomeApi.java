/*
 * Part of the backend stand-in (stubs/server, see BackendServer): the home: user centre, message centre, notifications.
 * Registers its REST routes and MAT types with the server and keeps its own state.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.BackendServer.Request;
import standin.BackendServer.Response;
import standin.MatChannel.MatError;

public class HomeApi {
    private final BackendServer server;

    /** A comment someone left on one of the user's comments (news, programme tips, topics). */
    public static class Comment {
        public String user;
        public String nickname;
        public String text;
        public long time = System.currentTimeMillis();
    }

    /** Comments received, by the phone of the user they were left for. */
    public final List<Comment> comments = new CopyOnWriteArrayList<>();
    /** The services each user (phone) bought, as MSG_QUERY_USABLE_SERVICE_REQ lists them; none unless a test grants one. */
    public final Map<String, List<JSONObject>> usableServices = new ConcurrentHashMap<>();
    /** Each user's invite code (phone to code), made on the first ask. */
    public final Map<String, String> inviteCodes = new ConcurrentHashMap<>();
    /** When the stand-in first saw each order paid: the order's change the message centre tells of. */
    public final Map<String, Long> ordersPaidAt = new ConcurrentHashMap<>();
    /**
     * Pushes queued for the news pull ({type, body} as PushResult reads them: 16 a programme tip,
     * 31 an activity); each device gets each one once.
     */
    public final List<JSONObject> alerts = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> alertsDelivered = new ConcurrentHashMap<>();
    private final Random random = new Random();

    HomeApi(BackendServer server) {
        this.server = server;
        server.mat.on("MSG_QUERY_USABLE_SERVICE_REQ", (in, out, me) -> {
            JSONArray list = new JSONArray();
            String type = in.optString("chargeType");
            for (JSONObject s : usableServices.getOrDefault(me.phoneNo, new ArrayList<>())) {
                if (type.isEmpty() || type.equals(s.optString("chargeType"))) {
                    list.put(s);
                }
            }
            out.put("serviceList", list);
        });
        server.mat.on("MSG_QUERY_PRODUCT_REQ", (in, out, me) -> out.put("goodsList", server.data.array("home/products")));
        server.mat.on("MSG_QUERY_SPREADCODE_REQ", (in, out, me) -> {
            if (!me.phoneNo.equals(in.optString("userName"))) {
                throw new MatError(1007, "用户名不符");
            }
            out.put("spreadCode", inviteCodes.computeIfAbsent(me.phoneNo, k -> newInviteCode()));
        });
        server.rest.route("GET", "/partner/mat/doctor/recommend", (req, m) ->
                Response.json(recommendedDoctors(req.param("province"), req.param("clinic"))));
        server.rest.route("GET", "/api/v6/message_badge", (req, m) -> {
            String phone = phoneOf(req);
            if (phone == null) {
                return Response.error(401, "请先登录");
            }
            return Response.json(new JSONObject().put("have_new_messages",
                    messagesAfter(phone, req.param("last_message_time")).length() > 0));
        });
        server.rest.route("GET", "/api/v6/message_center", (req, m) -> {
            String phone = phoneOf(req);
            if (phone == null) {
                return Response.error(401, "请先登录");
            }
            return Response.json(messagesAfter(phone, req.param("last_message_time")));
        });
        server.rest.route("GET", "/api/alert/android_push/problem_reply", (req, m) ->
                Response.json(repliesAfter(req.param("username"), req.param("last_time"))));
        server.rest.route("GET", "/api/alert/android_push", (req, m) -> {
            String device = String.valueOf(req.param("device_id"));
            int next = alertsDelivered.getOrDefault(device, 0);
            if (next >= alerts.size()) {
                return Response.json(new JSONObject().put("type", 0).put("body", new JSONObject()));
            }
            alertsDelivered.put(device, next + 1);
            return Response.json(alerts.get(next));
        });
    }

    /** A comment for a user from another user: a reply to a programme tip comment, or one a test adds. */
    public void comment(String phone, String nickname, String text) {
        Comment c = new Comment();
        c.user = phone;
        c.nickname = nickname;
        c.text = text;
        comments.add(c);
    }

    private synchronized String newInviteCode() {
        String code;
        do {
            code = String.format("%06d", random.nextInt(1000000));
        } while (inviteCodes.containsValue(code));
        return code;
    }

    /**
     * The doctors of the doctors' data in a province (the location's name may carry its "省"/"市",
     * as "北京市" for the data's "北京") and of the given clinics (comma-separated numbers); an
     * empty filter takes all.
     */
    private JSONArray recommendedDoctors(String province, String clinics) throws JSONException {
        String p = province == null ? "" : province.trim();
        String c = clinics == null ? "" : clinics.replace(" ", "");
        JSONArray out = new JSONArray();
        JSONArray all = server.doctors.all();
        for (int i = 0; i < all.length(); i++) {
            JSONObject d = all.getJSONObject(i);
            String dp = d.optString("province");
            String dc = d.optString("clinic_no");
            if ((p.isEmpty() || (!dp.isEmpty() && p.startsWith(dp)))
                    && (c.isEmpty() || ("," + c + ",").contains("," + dc + ","))) {
                out.put(new JSONObject().put("id", d.optString("id")).put("name", d.optString("name"))
                        .put("title", d.optString("title")).put("image", d.optString("image"))
                        .put("clinic_no", dc));
            }
        }
        return out;
    }

    /** The phone of the REST session's user ("@mat@<phone>"), or null. */
    private static String phoneOf(Request req) {
        String user = req.sessionUser;
        return user != null && user.startsWith("@mat@") ? user.substring(5) : null;
    }

    private static String format(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    /**
     * The user's messages newer than the given time ("yyyy-MM-dd HH:mm:ss", empty for all), newest
     * first: each doctor's answer to one of the user's questions, each of the user's orders once
     * it is paid, and each comment left for the user.
     */
    private JSONArray messagesAfter(String phone, String after) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (AskApi.Question q : server.ask.questions.values()) {
            if (!q.user.equals(phone)) {
                continue;
            }
            List<JSONObject> answers;
            synchronized (q) {
                answers = new ArrayList<>(q.answers);
            }
            for (JSONObject a : answers) {
                list.add(message(a.optLong("time"), "graph",
                        a.optString("answerPersonName") + "医生回复了您的问题：" + a.optString("text"),
                        new JSONObject().put("problem_id", q.id).put("doctor_id", a.optString("answerPersonId"))
                                .put("doctor_name", a.optString("answerPersonName"))));
            }
        }
        for (State.Order o : server.state.orders.values()) {
            if (!o.paid || !("@mat@" + phone).equals(o.user)) {
                continue;
            }
            long at = ordersPaidAt.computeIfAbsent(o.id, k -> System.currentTimeMillis());
            boolean tel = "inquiry".equals(o.kind);
            list.add(message(at, tel ? "tel" : "message",
                    (tel ? "您的电话咨询订单" : "您的订单") + o.id + "已支付成功",
                    new JSONObject().put("problem_id", o.problemId)));
        }
        for (Comment c : comments) {
            if (c.user.equals(phone)) {
                list.add(message(c.time, "comment", c.nickname + "回复了您的评论：" + c.text, new JSONObject()));
            }
        }
        list.sort((a, b) -> b.optString("time").compareTo(a.optString("time")));
        JSONArray out = new JSONArray();
        for (JSONObject msg : list) {
            if (after == null || after.isEmpty() || msg.optString("time").compareTo(after) > 0) {
                out.put(msg);
            }
        }
        return out;
    }

    private static JSONObject message(long time, String type, String text, JSONObject extra) throws JSONException {
        return new JSONObject().put("time", format(time)).put("type", type).put("message", text)
                .put("md5_hash", md5(type + "|" + time + "|" + text)).put("extra_info", extra);
    }

    /**
     * The doctors' answers to the user's questions after last_time (ms; empty for all): one entry
     * per answer (its problem and its number in the thread), and the time to ask from next.
     */
    private JSONObject repliesAfter(String phone, String lastTime) throws JSONException {
        long after;
        try {
            after = Long.parseLong(lastTime);
        } catch (NumberFormatException | NullPointerException e) {
            after = 0;
        }
        long newest = after;
        JSONArray replies = new JSONArray();
        for (AskApi.Question q : server.ask.questions.values()) {
            if (!q.user.equals(phone)) {
                continue;
            }
            List<JSONObject> answers;
            synchronized (q) {
                answers = new ArrayList<>(q.answers);
            }
            for (int i = 0; i < answers.size(); i++) {
                long time = answers.get(i).optLong("time");
                if (time > after) {
                    replies.put(new JSONObject().put("problem_id", Integer.parseInt(q.id)).put("content_id", i + 1));
                    newest = Math.max(newest, time);
                }
            }
        }
        return new JSONObject().put("time", String.valueOf(newest)).put("replies", replies);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

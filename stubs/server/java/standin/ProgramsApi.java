/*
 * Part of the backend stand-in (stubs/server, see BackendServer): health programmes: programmes, subscriptions, tips, comments, records, rankings.
 * Registers its REST routes and MAT types with the server and keeps its own state.
 *
 * The programmes and their tips are reference data (programs/programs.json). A subscription
 * belongs to the REST user, or to the device when nobody is logged in. The programme's day counts
 * from the baby's birthday (baby care) or from the day of subscribing (lose weight); today's tip is
 * the last tip whose day has come. Records, comments and the lose-weight ranking are computed from
 * the stored subscriptions.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

import standin.BackendServer.Request;
import standin.BackendServer.Response;

public class ProgramsApi {
    private static final long DAY = 24L * 3600 * 1000;

    /** One user's (or device's) subscription to a programme, with what the subscribe screen sent. */
    public static class Subscription {
        /** The REST username, or "device:<device_id>" for a guest. */
        public String user;
        public int programId;
        /** When it was made; a test moves it back to reach a later day of the programme. */
        public volatile long subscribedAt = System.currentTimeMillis();
        public String birthday = "";
        public String sex = "";
        public String nickname = "";
        public String initWeight = "";
        public String preImage = "";
        public String afterImage = "";
        public String image = "";
        /** Recorded values (weights) by the programme's day. */
        public final Map<Integer, String> records = new ConcurrentSkipListMap<>();
        /** The rank the user was last shown, to tell the change. */
        public Integer lastRank;
    }

    /** A comment on a tip; replyTo is the comment it answers, or 0. */
    public static class Comment {
        public int id;
        public int programId;
        public int tipId;
        public String user;
        public String commentator;
        public String content;
        public int replyTo;
        public long time = System.currentTimeMillis();
    }

    private final BackendServer server;
    public final List<Subscription> subscriptions = new CopyOnWriteArrayList<>();
    public final List<Comment> comments = new CopyOnWriteArrayList<>();
    private final AtomicInteger lastCommentId = new AtomicInteger(5000);

    ProgramsApi(BackendServer server) {
        this.server = server;
        String p = "/api/v4/health_program/(\\d+)";
        server.rest.route("GET", "/api/v4/health_program/list", this::list);
        server.rest.route("GET", "/api/v4/health_program/push_messages", this::pushMessages);
        server.rest.route("POST", p + "/subscribe", this::subscribe);
        server.rest.route("GET", p + "/subscribe_info", this::subscribeInfo);
        server.rest.route("POST", p + "/record", this::record);
        server.rest.route("POST", p + "/comment", this::comment);
        server.rest.route("POST", p + "/personal_info", this::personalInfo);
        server.rest.route("GET", p + "/rank_list", this::rankList);
        server.rest.route("POST", p + "/share_rank", this::shareRank);
        server.rest.route("GET", p + "/related_info", this::relatedInfo);
        server.rest.route("GET", "/webapp/health_program/(\\d+)/tip/(\\d+)", this::tipPage);
        server.rest.route("GET", "/webapp/health_program/(\\d+)/(?:index|history|v5/index)", this::programPage);
    }

    // ---- Programmes, days and tips ----

    public JSONObject program(int id) throws JSONException {
        JSONArray all = server.data.array("programs/programs");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == id) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** Who asks: the REST user, else the device the stat info names. */
    static String who(Request req) {
        return req.sessionUser != null ? req.sessionUser : "device:" + req.query.get("device_id");
    }

    public Subscription subscription(String user, int programId) {
        for (Subscription s : subscriptions) {
            if (s.user.equals(user) && s.programId == programId) {
                return s;
            }
        }
        return null;
    }

    private static long dayStart(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static long parseDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }

    /** The programme's day on the given time: from the birthday (baby care) or the subscription. */
    private static int dayOf(JSONObject program, Subscription s, long time) {
        long start = "birthday".equals(program.optString("start")) ? parseDate(s.birthday) : s.subscribedAt;
        return (int) Math.max(0, Math.round((dayStart(time) - dayStart(start)) / (double) DAY));
    }

    public int today(JSONObject program, Subscription s) {
        return dayOf(program, s, System.currentTimeMillis());
    }

    /** The last tip whose day has come (the first tip before any). */
    private static JSONObject tipOfDay(JSONObject program, int day) throws JSONException {
        JSONArray tips = program.getJSONArray("tips");
        JSONObject found = tips.getJSONObject(0);
        for (int i = 0; i < tips.length(); i++) {
            if (tips.getJSONObject(i).getInt("day") <= day) {
                found = tips.getJSONObject(i);
            }
        }
        return found;
    }

    private static JSONObject tip(JSONObject program, int tipId) throws JSONException {
        JSONArray tips = program.getJSONArray("tips");
        for (int i = 0; i < tips.length(); i++) {
            if (tips.getJSONObject(i).getInt("id") == tipId) {
                return tips.getJSONObject(i);
            }
        }
        return null;
    }

    private static String tipUrl(int programId, int tipId) {
        return BackendServer.HOST + "/webapp/health_program/" + programId + "/tip/" + tipId + "/";
    }

    /** The programme as the app reads it (HealthProgram), with today's tip for a subscriber. */
    private JSONObject programJson(JSONObject program, Subscription s) throws JSONException {
        int id = program.getInt("id");
        JSONObject out = new JSONObject().put("id", id).put("type", program.getString("type"))
                .put("title", program.getString("title")).put("desc", program.getString("desc"))
                .put("subscribe_info", program.getString("subscribe_info"))
                .put("desc_url", BackendServer.HOST + "/webapp/health_program/" + id + "/index/")
                .put("tip_list_url", BackendServer.HOST + "/webapp/health_program/" + id + "/history/");
        JSONObject doctor = server.doctors.doctor(program.getString("doctor_id"));
        if (doctor != null) {
            out.put("doctor", doctor);
        }
        if (s != null) {
            int day = today(program, s);
            JSONObject tip = tipOfDay(program, day);
            out.put("tip", new JSONObject().put("id", tip.getInt("id")).put("title", tip.getString("title"))
                    .put("content", tip.getString("content")).put("url", tipUrl(id, tip.getInt("id")))
                    .put("day_info", dayInfo(program, day)));
        }
        return out;
    }

    private static String dayInfo(JSONObject program, int day) {
        return "yuer".equals(program.optString("type")) ? "宝宝出生第" + (day + 1) + "天" : "第" + (day + 1) + "天";
    }

    private Response list(Request req, Matcher m) throws JSONException {
        String user = who(req);
        JSONArray subscribed = new JSONArray();
        JSONArray recommend = new JSONArray();
        JSONArray all = server.data.array("programs/programs");
        for (int i = 0; i < all.length(); i++) {
            JSONObject program = all.getJSONObject(i);
            Subscription s = subscription(user, program.getInt("id"));
            (s != null ? subscribed : recommend).put(programJson(program, s));
        }
        return Response.json(new JSONObject().put("subscribed", subscribed).put("recommend", recommend));
    }

    // ---- Subscribing ----

    private Response subscribe(Request req, Matcher m) throws JSONException {
        int id = Integer.parseInt(m.group(1));
        JSONObject program = program(id);
        if (program == null) {
            return Response.error(404, "没有这个健康计划");
        }
        String user = who(req);
        Subscription old = subscription(user, id);
        if (!"1".equals(req.param("subscribe"))) {
            if (old != null) {
                subscriptions.remove(old);
            }
            return Response.json(programJson(program, null));
        }
        Subscription s = new Subscription();
        s.user = user;
        s.programId = id;
        s.nickname = trim(req.param("nickname"));
        if (s.nickname.isEmpty()) {
            return Response.error(400, "请填写昵称");
        }
        if ("yuer".equals(program.getString("type"))) {
            s.birthday = trim(req.param("birthday"));
            s.sex = trim(req.param("sex"));
            long birthday = parseDate(s.birthday);
            if (birthday < 0 || dayStart(birthday) > System.currentTimeMillis()) {
                return Response.error(400, "请填写正确的宝宝生日");
            }
        } else {
            s.initWeight = trim(req.param("init_weight"));
            if (weight(s.initWeight) <= 0) {
                return Response.error(400, "请填写初始体重");
            }
            String pre = trim(req.param("pre_image"));
            s.preImage = pre.endsWith("/media/") ? "" : pre;
        }
        if (old != null) {
            subscriptions.remove(old);
        }
        subscriptions.add(s);
        return Response.json(programJson(program, s));
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static double weight(String value) {
        try {
            return Double.parseDouble(value.replace("公斤", "").trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    private Response subscribeInfo(Request req, Matcher m) throws JSONException {
        Subscription s = subscription(who(req), Integer.parseInt(m.group(1)));
        if (s == null) {
            return Response.error(404, "您还没有订阅该计划");
        }
        return Response.json(new JSONObject().put("nickname", s.nickname).put("sex", s.sex)
                .put("birthday", s.birthday).put("weight", s.initWeight).put("image", s.image));
    }

    /** The programmes of the asker with each tip's push day, counted from the subscription. */
    private Response pushMessages(Request req, Matcher m) throws JSONException {
        String user = who(req);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        JSONArray out = new JSONArray();
        for (Subscription s : subscriptions) {
            if (!s.user.equals(user)) {
                continue;
            }
            JSONObject program = program(s.programId);
            int startDay = dayOf(program, s, s.subscribedAt);
            JSONArray messages = new JSONArray();
            JSONArray tips = program.getJSONArray("tips");
            for (int i = 0; i < tips.length(); i++) {
                JSONObject tip = tips.getJSONObject(i);
                int offset = tip.getInt("day") - startDay;
                if (offset >= 0) {
                    messages.put(new JSONObject().put("id", tip.getInt("id")).put("offset_day", offset)
                            .put("push_message", tip.getString("push_message")));
                }
            }
            out.put(new JSONObject().put("id", s.programId).put("title", program.getString("title"))
                    .put("type", program.getString("type")).put("subscribe_date", f.format(new Date(s.subscribedAt)))
                    .put("message_list", messages));
        }
        return Response.json(out);
    }

    // ---- Records ----

    private Response record(Request req, Matcher m) throws JSONException {
        int id = Integer.parseInt(m.group(1));
        JSONObject program = program(id);
        Subscription s = program == null ? null : subscription(who(req), id);
        if (s == null) {
            return Response.error(400, "请先订阅该计划");
        }
        double value = weight(req.param("value"));
        if (value <= 0) {
            return Response.error(400, "请填写正确的体重");
        }
        int day = today(program, s);
        s.records.put(day, String.format(Locale.US, "%.1f", value));
        if ("yuer".equals(program.getString("type"))) {
            JSONArray ranges = program.getJSONArray("weight_ranges");
            JSONObject range = ranges.getJSONObject(0);
            for (int i = 0; i < ranges.length(); i++) {
                if (ranges.getJSONObject(i).getInt("month") * 30 <= day) {
                    range = ranges.getJSONObject(i);
                }
            }
            return Response.json(new JSONObject().put("episode", day + 1).put("low_value", range.getDouble("low"))
                    .put("high_value", range.getDouble("high")).put("user_value", value));
        }
        return Response.json(new JSONObject().put("weight", s.records.get(day))
                .put("change_str", changeText(value - weight(s.initWeight))));
    }

    private static String changeText(double change) {
        String amount = String.format(Locale.US, "%.1f公斤", Math.abs(change));
        return change < -0.05 ? "比初始体重减少了" + amount : change > 0.05 ? "比初始体重增加了" + amount : "与初始体重持平";
    }

    // ---- Comments ----

    private Response comment(Request req, Matcher m) throws JSONException {
        int programId = Integer.parseInt(m.group(1));
        JSONObject program = program(programId);
        String content = trim(req.param("content"));
        int tipId = parseInt(req.param("tip_id"));
        if (program == null || tip(program, tipId) == null) {
            return Response.error(404, "没有这条贴士");
        }
        if (content.isEmpty()) {
            return Response.error(400, "请填写评论内容");
        }
        int replyTo = parseInt(req.param("comment_id"));
        if (replyTo > 0 && comment(replyTo) == null) {
            return Response.error(404, "要回复的评论不存在");
        }
        Comment c = new Comment();
        c.id = lastCommentId.incrementAndGet();
        c.programId = programId;
        c.tipId = tipId;
        c.user = who(req);
        c.commentator = commentator(c.user, programId);
        c.content = content;
        c.replyTo = Math.max(replyTo, 0);
        comments.add(c);
        // A reply to another user's comment reaches that user's message centre.
        Comment to = c.replyTo > 0 ? comment(c.replyTo) : null;
        if (to != null && !to.user.equals(c.user) && to.user.startsWith("@mat@")) {
            server.home.comment(to.user.substring("@mat@".length()), c.commentator, c.content);
        }
        return Response.json(new JSONObject().put("content", c.content).put("time_str", timeText(c.time))
                .put("new_comment_id", c.id).put("commentator", c.commentator).put("is_doc", false)
                .put("program_id", programId).put("comment_id", c.replyTo).put("tip_id", tipId)
                .put("doc_avatar_url", ""));
    }

    public Comment comment(int id) {
        for (Comment c : comments) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    private static String timeText(long time) {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.US).format(new Date(time));
    }

    /** The subscription's nickname, else the account's, else the phone number. */
    private String commentator(String user, int programId) {
        Subscription s = subscription(user, programId);
        if (s != null && !s.nickname.isEmpty()) {
            return s.nickname;
        }
        State.Account a = user.startsWith("@mat@") ? server.state.accounts.get(user.substring(5)) : null;
        return a == null ? "匿名用户" : a.nick.isEmpty() ? a.phoneNo : a.nick;
    }

    // ---- Lose-weight ranking, photos and sharing ----

    private Response personalInfo(Request req, Matcher m) throws JSONException {
        Subscription s = subscription(who(req), Integer.parseInt(m.group(1)));
        if (s == null) {
            return Response.error(400, "请先订阅该计划");
        }
        if (!trim(req.param("after_image")).isEmpty()) {
            s.afterImage = trim(req.param("after_image"));
        }
        if (!trim(req.param("image")).isEmpty()) {
            s.image = trim(req.param("image"));
        }
        return Response.json(new JSONObject().put("avatar_url", s.image).put("after_image", s.afterImage));
    }

    /** The subscribers of a lose-weight programme, most weight lost first. */
    private List<Subscription> ranking(int programId) {
        List<Subscription> out = new ArrayList<>();
        for (Subscription s : subscriptions) {
            if (s.programId == programId && weight(s.initWeight) > 0) {
                out.add(s);
            }
        }
        out.sort((a, b) -> Double.compare(change(a), change(b)));
        return out;
    }

    private static double change(Subscription s) {
        String latest = null;
        for (String v : s.records.values()) {
            latest = v;
        }
        return latest == null ? 0 : weight(latest) - weight(s.initWeight);
    }

    private Response rankList(Request req, Matcher m) throws JSONException {
        int id = Integer.parseInt(m.group(1));
        JSONObject program = program(id);
        Subscription me = program == null ? null : subscription(who(req), id);
        if (me == null || weight(me.initWeight) <= 0) {
            return Response.error(400, "您还没有参加减肥计划");
        }
        List<Subscription> ranking = ranking(id);
        JSONArray list = new JSONArray();
        int rank = 0;
        for (int i = 0; i < ranking.size(); i++) {
            Subscription s = ranking.get(i);
            list.put(new JSONObject().put("nickname", s.nickname).put("rank", i + 1)
                    .put("lose_weight", String.format(Locale.US, "%+.1f公斤", change(s))).put("image", s.image));
            if (s == me) {
                rank = i + 1;
            }
        }
        JSONObject out = new JSONObject().put("rank_list", list).put("rank", rank)
                .put("type", today(program, me) >= program.getInt("days") - 1 ? "final" : "normal")
                .put("rank_title", String.format(Locale.US, "第%d名，共%d人参加", rank, ranking.size()))
                .put("show_msg", String.format(Locale.US, "我在%s中%s，排名第%d", program.getString("title"),
                        changeText(change(me)), rank))
                .put("image", new JSONObject().put("has_image", !me.image.isEmpty())
                        .put("pre_image", me.preImage).put("after_image", me.afterImage));
        if (me.lastRank != null && me.lastRank != rank) {
            int change = me.lastRank - rank;
            out.put("rank_change", new JSONObject().put("change", change)
                    .put("msg", change > 0 ? "排名上升了" + change + "位" : "排名下降了" + (-change) + "位"));
        }
        me.lastRank = rank;
        return Response.json(out);
    }

    private Response shareRank(Request req, Matcher m) throws JSONException {
        int id = Integer.parseInt(m.group(1));
        if (subscription(who(req), id) == null) {
            return Response.error(400, "您还没有参加减肥计划");
        }
        return Response.json(new JSONObject()
                .put("share_image", BackendServer.HOST + "/media/programs/rank_" + id + ".png")
                .put("share_link", BackendServer.HOST + "/webapp/health_program/" + id + "/index/"));
    }

    private Response relatedInfo(Request req, Matcher m) throws JSONException {
        JSONObject program = program(Integer.parseInt(m.group(1)));
        if (program == null) {
            return Response.error(404, "没有这个健康计划");
        }
        String image = BackendServer.HOST + "/media/programs/program_" + program.getInt("id") + ".png";
        return Response.json(new JSONObject().put("share_info", new JSONObject()
                .put("content", "我正在参加" + program.getString("title") + "，一起来吧！")
                .put("image", image).put("min_image", image)));
    }

    // ---- Web pages the tip screens load ----

    private static Response html(String title, CharSequence body) {
        Response r = new Response();
        r.contentType = "text/html; charset=utf-8";
        r.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        return r;
    }

    /** A tip with its links (record, ranking, share, comment) and its comments with reply links. */
    private Response tipPage(Request req, Matcher m) throws JSONException {
        int programId = Integer.parseInt(m.group(1));
        int tipId = Integer.parseInt(m.group(2));
        JSONObject program = program(programId);
        JSONObject tip = program == null ? null : tip(program, tipId);
        if (tip == null) {
            return Response.error(404, "没有这条贴士");
        }
        String base = "/webapp/health_program/" + programId + "/tip/" + tipId + "/";
        StringBuilder b = new StringBuilder();
        b.append("<h1>").append(tip.getString("title")).append("</h1><div>").append(tip.getString("content"))
                .append("</div><a href=\"").append(base).append("record/\">记录今天的体重</a>");
        if ("jianfei".equals(program.getString("type"))) {
            b.append("<a href=\"").append(base).append("rank_list/\">查看排名</a><a href=\"/webapp/health_program/")
                    .append(programId).append("/share_program/\">分享</a>");
        }
        b.append("<a href=\"").append(base).append("comment/\">写评论</a><ul>");
        for (Comment c : comments) {
            if (c.programId == programId && c.tipId == tipId) {
                Comment to = c.replyTo > 0 ? comment(c.replyTo) : null;
                b.append("<li>").append(escape(c.commentator)).append(to == null ? "" : " 回复 " + escape(to.commentator))
                        .append("：").append(escape(c.content)).append(" <a href=\"").append(base).append("comment/")
                        .append(c.id).append("/reply/\">回复</a></li>");
            }
        }
        return html(tip.getString("title"), b.append("</ul>"));
    }

    /** The programme's introduction and its tips. */
    private Response programPage(Request req, Matcher m) throws JSONException {
        int programId = Integer.parseInt(m.group(1));
        JSONObject program = program(programId);
        if (program == null) {
            return Response.error(404, "没有这个健康计划");
        }
        StringBuilder b = new StringBuilder("<h1>").append(program.getString("title")).append("</h1><p>")
                .append(program.getString("desc")).append("</p><ul>");
        JSONArray tips = program.getJSONArray("tips");
        for (int i = 0; i < tips.length(); i++) {
            JSONObject tip = tips.getJSONObject(i);
            b.append("<li><a href=\"/webapp/health_program/").append(programId).append("/tip/").append(tip.getInt("id"))
                    .append("/\">").append(tip.getString("title")).append("</a></li>");
        }
        return html(program.getString("title"), b.append("</ul>"));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

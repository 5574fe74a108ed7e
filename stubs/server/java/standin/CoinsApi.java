/*
 * Part of the backend stand-in (stubs/server, see BackendServer): coins: level, privileges, tasks, apps for coins, invites, reply board.
 * Registers its REST routes and MAT types with the server and keeps its own state.
 *
 * Levels, tasks and apps are reference data (coins/levels.json, tasks.json, apps.json). Each REST
 * user has a wallet (coins and experience); finishing a task adds its coins and experience once
 * (an invite once per channel, and only after an invite card of that channel was made), and a
 * reply whose experience crosses a level carries the new level and the privileges. The reply board
 * lists the programme comments of ProgramsApi: the replies others made to the user's comments, and
 * the user's own comments.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

import standin.BackendServer.Request;
import standin.BackendServer.Response;

public class CoinsApi {
    /** Rows of a reply board page, as the app's lists ask for (RemoteDataList2Fragment's batch). */
    public static final int PAGE_SIZE = 20;

    /** A user's coins and experience, and what has been done for them. */
    public static class Wallet {
        public volatile int golds;
        public volatile int experience;
        /** Finished tasks by attribute ("INVITE_VIP:sms" per invite channel). */
        public final Set<String> finished = ConcurrentHashMap.newKeySet();
        /** Apps whose coins were taken, by package. */
        public final Set<String> appsTaken = ConcurrentHashMap.newKeySet();
        /** Invite cards made, by channel, not yet rewarded. */
        public final Map<String, String> cards = new ConcurrentHashMap<>();
    }

    private final BackendServer server;
    public final Map<String, Wallet> wallets = new ConcurrentHashMap<>();
    private final AtomicInteger lastCard = new AtomicInteger(880000);

    CoinsApi(BackendServer server) {
        this.server = server;
        server.rest.route("GET", "/api/gold/user_info", this::userInfo);
        server.rest.route("GET", "/api/gold/user_privilege", this::userPrivilege);
        server.rest.route("GET", "/api/gold/task/list", this::taskList);
        server.rest.route("GET", "/api/gold/task/local/finish", this::finishTask);
        server.rest.route("GET", "/api/gold/apps", this::apps);
        server.rest.route("GET", "/api/app_download/gold", this::takeAppCoins);
        server.rest.route("GET", "/api/v4/invite_vip/card", this::inviteCard);
        server.rest.route("GET", "/api/v5/comment_board/(received|send)", this::commentBoard);
        server.rest.route("GET", "/webapp/(gold_system_rule|gold_task_rule/install_app)", this::rulesPage);
    }

    public Wallet wallet(String user) {
        return wallets.computeIfAbsent(user, k -> new Wallet());
    }

    // ---- Levels and privileges ----

    /** The level the experience reaches (1 at least). */
    public int levelOf(int experience) throws JSONException {
        JSONArray levels = server.data.array("coins/levels");
        int level = 1;
        for (int i = 0; i < levels.length(); i++) {
            if (levels.getJSONObject(i).getInt("required_experience") <= experience) {
                level = levels.getJSONObject(i).getInt("level");
            }
        }
        return level;
    }

    private JSONArray privileges() throws JSONException {
        JSONArray levels = server.data.array("coins/levels");
        JSONArray out = new JSONArray();
        for (int i = 0; i < levels.length(); i++) {
            JSONObject l = levels.getJSONObject(i);
            out.put(new JSONObject().put("required_experience", l.getInt("required_experience"))
                    .put("introduction", l.getString("introduction")));
        }
        return out;
    }

    private Response userInfo(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        Wallet w = wallet(req.sessionUser);
        return Response.json(new JSONObject().put("level", levelOf(w.experience)).put("gold_num", w.golds));
    }

    private Response userPrivilege(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        Wallet w = wallet(req.sessionUser);
        return Response.json(new JSONObject().put("gold_num", String.valueOf(w.golds)).put("experience", w.experience)
                .put("level", levelOf(w.experience)).put("privilege", privileges()));
    }

    // ---- Tasks ----

    private JSONObject task(String attribute) throws JSONException {
        JSONArray tasks = server.data.array("coins/tasks");
        for (int i = 0; i < tasks.length(); i++) {
            if (tasks.getJSONObject(i).getString("task_attribute").equalsIgnoreCase(attribute)) {
                return tasks.getJSONObject(i);
            }
        }
        return null;
    }

    /** The task as the app reads it (CoinTask), with the user's state. */
    private JSONObject taskJson(JSONObject task, Wallet w) throws JSONException {
        String attribute = task.getString("task_attribute");
        JSONObject out = new JSONObject().put("id", task.getString("id")).put("name", task.getString("name"))
                .put("gold_coin", task.getInt("gold_coin")).put("task_attribute", attribute);
        boolean done = w.finished.contains(attribute);
        JSONObject channels = task.optJSONObject("channels");
        if (channels != null) {
            JSONObject list = new JSONObject();
            done = true;
            for (java.util.Iterator<String> i = channels.keys(); i.hasNext(); ) {
                String channel = i.next();
                boolean one = w.finished.contains(attribute + ":" + channel);
                list.put(channel, one);
                done &= one;
            }
            out.put("is_finished_list", list);
        }
        return out.put("is_finished", done).put("ever_finished", done);
    }

    private Response taskList(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        Wallet w = wallet(req.sessionUser);
        JSONArray tasks = server.data.array("coins/tasks");
        JSONArray out = new JSONArray();
        for (int i = 0; i < tasks.length(); i++) {
            out.put(taskJson(tasks.getJSONObject(i), w));
        }
        return Response.json(new JSONObject().put("tasks", out));
    }

    /**
     * Adds coins and experience for a reason; the reply's gold_task tells what was earned and,
     * when the experience reached a new level, the level and the privileges.
     */
    public JSONObject reward(String user, String name, int golds, int experience) throws JSONException {
        Wallet w = wallet(user);
        int before = levelOf(w.experience);
        synchronized (w) {
            w.golds += golds;
            w.experience += experience;
        }
        JSONObject goldTask = new JSONObject().put("name", name).put("gold_coin", golds).put("experience", experience)
                .put("total_coin", w.golds).put("total_experience", w.experience);
        int after = levelOf(w.experience);
        if (after > before) {
            goldTask.put("level", after).put("privilege", privileges());
        }
        return goldTask;
    }

    private Response finishTask(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        JSONObject task = task(req.param("name") == null ? "" : req.param("name"));
        if (task == null) {
            return Response.error(404, "没有这个任务");
        }
        Wallet w = wallet(req.sessionUser);
        String key = task.getString("task_attribute");
        int golds = task.getInt("gold_coin");
        JSONObject channels = task.optJSONObject("channels");
        if (channels != null) {
            String channel = req.param("channel");
            if (channel == null || !channels.has(channel)) {
                return Response.error(400, "请选择邀请方式");
            }
            if (w.cards.remove(channel) == null) {
                return Response.error(400, "还没有发出邀请");
            }
            key += ":" + channel;
            golds = channels.getInt(channel);
        }
        if (!w.finished.add(key)) {
            return Response.error(400, "这个任务已经完成了");
        }
        JSONObject goldTask = reward(req.sessionUser, task.getString("name"), golds, task.getInt("experience"));
        return Response.json(taskJson(task, w).put("gold_task", goldTask));
    }

    // ---- Apps for coins ----

    private Response apps(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        Wallet w = wallet(req.sessionUser);
        JSONArray apps = server.data.array("coins/apps");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            app.put("is_install", w.appsTaken.contains(app.getString("app_id")));
        }
        return Response.json(new JSONObject().put("apps", apps));
    }

    /** Coins for an installed app, once; app_id is its package, sign the app's signature of it. */
    private Response takeAppCoins(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        String id = req.param("app_id");
        JSONObject app = null;
        JSONArray apps = server.data.array("coins/apps");
        for (int i = 0; i < apps.length(); i++) {
            if (apps.getJSONObject(i).getString("app_id").equals(id)) {
                app = apps.getJSONObject(i);
            }
        }
        if (app == null || req.param("sign") == null || req.param("sign").isEmpty()) {
            return Response.json(new JSONObject().put("success", false).put("message", "无法领取金币"));
        }
        Wallet w = wallet(req.sessionUser);
        if (!w.appsTaken.add(id)) {
            return Response.json(new JSONObject().put("success", false).put("message", "已经领取过金币了"));
        }
        JSONObject goldTask = reward(req.sessionUser, "下载" + app.getString("name"), app.getInt("gold_coin"), 10);
        return Response.json(new JSONObject().put("success", true)
                .put("message", "领取成功，获得" + app.getInt("gold_coin") + "金币").put("gold_task", goldTask));
    }

    // ---- Invites ----

    private Response inviteCard(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        String channel = req.param("channel");
        if (!"sms".equals(channel) && !"weixin".equals(channel)) {
            return Response.error(400, "请选择邀请方式");
        }
        String card = String.valueOf(lastCard.incrementAndGet());
        wallet(req.sessionUser).cards.put(channel, card);
        String url = BackendServer.HOST + "/webapp/invite_vip/" + card + "/";
        return Response.json(new JSONObject().put("card_num", card)
                .put("content", "送你一张和健康VIP体验卡，卡号" + card + "，免费向医生提问：" + url)
                .put("title", "送你一张VIP体验卡").put("image", BackendServer.HOST + "/media/coins/pedometer.png")
                .put("url", url));
    }

    // ---- Reply board ----

    private Response commentBoard(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        boolean received = m.group(1).equals("received");
        List<ProgramsApi.Comment> mine = new ArrayList<>();
        for (ProgramsApi.Comment c : server.programs.comments) {
            ProgramsApi.Comment to = c.replyTo > 0 ? server.programs.comment(c.replyTo) : null;
            if (received ? to != null && to.user.equals(req.sessionUser) && !c.user.equals(req.sessionUser)
                    : c.user.equals(req.sessionUser)) {
                mine.add(c);
            }
        }
        Collections.reverse(mine);
        int page = Math.max(1, parseInt(req.param("page")));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) {
            out.put(replyJson(mine.get(i)));
        }
        return Response.json(out);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    private static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(t));
    }

    /** A comment as the board shows it (Reply): its programme, tip and the comment it answers. */
    private JSONObject replyJson(ProgramsApi.Comment c) throws JSONException {
        JSONObject program = server.programs.program(c.programId);
        JSONObject tip = null;
        JSONArray tips = program.getJSONArray("tips");
        for (int i = 0; i < tips.length(); i++) {
            if (tips.getJSONObject(i).getInt("id") == c.tipId) {
                tip = tips.getJSONObject(i);
            }
        }
        JSONObject out = new JSONObject().put("id", c.id).put("nickname", c.commentator).put("image", "")
                .put("content", c.content).put("created_time", time(c.time)).put("type", "hp")
                .put("program", new JSONObject().put("id", c.programId).put("type", program.getString("type"))
                        .put("title", program.getString("title")))
                .put("tip", new JSONObject().put("id", c.tipId).put("title", tip.getString("title"))
                        .put("url", BackendServer.HOST + "/webapp/health_program/" + c.programId + "/tip/" + c.tipId + "/"));
        ProgramsApi.Comment to = c.replyTo > 0 ? server.programs.comment(c.replyTo) : null;
        if (to != null) {
            out.put("quote", new JSONObject().put("id", to.id).put("content", to.content)
                    .put("nickname", to.commentator).put("image", "").put("created_time", time(to.time)));
        }
        return out;
    }

    // ---- Rule pages ----

    private Response rulesPage(Request req, Matcher m) throws JSONException {
        StringBuilder b = new StringBuilder("<h1>金币规则</h1><ul>");
        JSONArray levels = server.data.array("coins/levels");
        for (int i = 0; i < levels.length(); i++) {
            JSONObject l = levels.getJSONObject(i);
            b.append("<li>Lv").append(l.getInt("level")).append("：成长值").append(l.getInt("required_experience"))
                    .append("，").append(l.getString("introduction")).append("</li>");
        }
        b.append("</ul><p>完成任务可获得金币和成长值；下载应用并打开使用1分钟可领取金币。</p>");
        Response r = new Response();
        r.contentType = "text/html; charset=utf-8";
        r.body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>金币规则</title></head><body>" + b
                + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
        return r;
    }
}

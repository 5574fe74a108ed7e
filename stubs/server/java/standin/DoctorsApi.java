/*
 * Part of the backend stand-in (stubs/server, see BackendServer): find doctors: doctors, clinics, doctor pages, reviews, follows, topics, doctor messages.
 * Registers its REST routes and MAT types with the server and keeps its own state.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

import standin.BackendServer.Request;
import standin.BackendServer.Response;

public class DoctorsApi {
    /** Rows a list page holds, as the app's lists ask for (RemoteDataList2Fragment's batch). */
    public static final int PAGE_SIZE = 20;

    private final BackendServer server;

    /** The doctors (reference data doctors/doctors.json); tests may add more. */
    public final List<JSONObject> doctors = new CopyOnWriteArrayList<>();
    /** The doctors' answered and assessed problems (doctors/problems.json, "doctor_id" each). */
    public final List<JSONObject> problems = new CopyOnWriteArrayList<>();
    /** The doctors' topics (doctors/topics.json, "doctor_id" each). */
    public final List<JSONObject> topics = new CopyOnWriteArrayList<>();
    /** The replies to topics (doctors/topic_comments.json, then the users' new ones). */
    public final List<JSONObject> comments = new CopyOnWriteArrayList<>();
    /** Followed doctor ids per REST user ("@mat@<phone>"). */
    public final Map<String, Set<String>> follows = new ConcurrentHashMap<>();
    /** Private-doctor ids per REST user, for whom a service runs (set by the services or a test). */
    public final Map<String, Set<String>> privateDoctors = new ConcurrentHashMap<>();
    /** The users who support each topic id. */
    public final Map<String, Set<String>> supports = new ConcurrentHashMap<>();
    /**
     * The messages each doctor id sent to the patients who follow them or have them as private
     * doctor: id, type ("text"), content, created_time, real_time ("yyyy-MM-dd HH:mm:ss").
     */
    public final Map<String, List<JSONObject>> messages = new ConcurrentHashMap<>();
    private final AtomicInteger lastCommentId = new AtomicInteger(8000);

    DoctorsApi(BackendServer server) {
        this.server = server;
        try {
            load("doctors/doctors", doctors);
            load("doctors/problems", problems);
            load("doctors/topics", topics);
            load("doctors/topic_comments", comments);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        server.rest.route("GET", "/api/v4/doctor_list", this::doctorList);
        server.rest.route("GET", "/api/v5/doctor_list_by_good_at", this::doctorsByGoodAt);
        server.rest.route("GET", "/api/v4/doctor_search", this::searchDoctors);
        server.rest.route("GET", "/api/v4/doctor/(\\w+)/detail", this::detail);
        server.rest.route("GET", "/api/v4/doctor/(\\w+)/extra_info", this::extraInfo);
        server.rest.route("GET", "/api/v5/doctor/(\\w+)/identified_info", this::identifiedInfo);
        server.rest.route("GET", "/api/v4/doctor/(\\w+)/problems", this::doctorProblems);
        server.rest.route("POST", "/api/v5/doctor/(\\w+)/follow", this::follow);
        server.rest.route("GET", "/api/v6/follow_doctor_list", this::followedDoctors);
        server.rest.route("GET", "/api/v5/doctor_topic/list", this::topicList);
        server.rest.route("GET", "/api/v5/doctor_topic/(\\d+)/comments", this::topicComments);
        server.rest.route("POST", "/api/v5/doctor_topic/(\\d+)/support", this::support);
        server.rest.route("POST", "/api/v5/doctor_topic/(\\d+)/add_user_comment", this::addComment);
        server.rest.route("GET", "/api/v5/doctor/(\\w+)/message_list", this::messageList);
    }

    private void load(String name, List<JSONObject> into) throws JSONException {
        JSONArray all = server.data.array(name);
        for (int i = 0; i < all.length(); i++) {
            into.add(all.getJSONObject(i));
        }
    }

    // ---- Accessors for the other areas ----

    /** A copy of the doctor with this id, or null if there is none. */
    public JSONObject doctor(String id) {
        for (JSONObject d : doctors) {
            if (d.optString("id").equals(id)) {
                return copy(d);
            }
        }
        return null;
    }

    /** Copies of all doctors, in the data's order. */
    public JSONArray all() {
        JSONArray out = new JSONArray();
        for (JSONObject d : doctors) {
            out.put(copy(d));
        }
        return out;
    }

    /** The clinics (科室) as the app knows them: the clinic_list of the daily request. */
    public JSONArray clinics() throws JSONException {
        return server.data.object("daily_request").getJSONArray("clinic_list");
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- Find doctors (askdoc J9) ----

    /** doctor_list: filtered by clinic_no, type, province; sorted; paged; with the province asked. */
    private Response doctorList(Request req, Matcher m) throws Exception {
        String province = req.param("province");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject d : doctors) {
            if (inClinic(d, req.param("clinic_no")) && ofType(d, req.param("type")) && inProvince(d, province)) {
                found.add(d);
            }
        }
        sort(found, req.param("sort"));
        return Response.json(new JSONObject().put("doctors", page(found, req))
                .put("province", province == null ? "" : province));
    }

    /** doctor_list_by_good_at: doctors whose good_at names the expertise. */
    private Response doctorsByGoodAt(Request req, Matcher m) throws Exception {
        String goodAt = req.param("good_at");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject d : doctors) {
            if (goodAt != null && !goodAt.isEmpty() && d.optString("good_at").contains(goodAt)) {
                found.add(d);
            }
        }
        sort(found, req.param("sort"));
        return Response.json(page(found, req));
    }

    /** doctor_search: the query against name, hospital, clinic and good_at; clinic_no and type narrow it. */
    private Response searchDoctors(Request req, Matcher m) throws Exception {
        String query = req.param("query") == null ? "" : req.param("query").trim();
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject d : doctors) {
            boolean match = !query.isEmpty() && (d.optString("name").contains(query)
                    || d.optString("hospital").contains(query) || d.optString("clinic_name").contains(query)
                    || d.optString("good_at").contains(query));
            if (match && inClinic(d, req.param("clinic_no")) && ofType(d, req.param("type"))) {
                found.add(d);
            }
        }
        return Response.json(page(found, req));
    }

    private static boolean inClinic(JSONObject d, String clinicNo) {
        return clinicNo == null || clinicNo.isEmpty() || clinicNo.equals("-1")
                || clinicNo.equals(String.valueOf(d.optInt("clinic_no")));
    }

    /** register: takes add-registrations; family_doc: a private doctor; volunteer: a volunteer (义诊) offer. */
    private static boolean ofType(JSONObject d, String type) {
        if (type == null || type.isEmpty()) {
            return true;
        }
        switch (type) {
            case "register":
                return d.optBoolean("is_registerable");
            case "family_doc":
                return d.optJSONObject("family_doc").optJSONObject("price").optInt("fweek_price", -1) >= 0;
            case "volunteer":
                return d.optJSONObject("graph").has("volunteer_info");
            default:
                return false;
        }
    }

    /** "全国专家" (the filter's first entry) or nothing means every province; else the short name. */
    private static boolean inProvince(JSONObject d, String province) {
        return province == null || province.isEmpty() || province.equals("全国专家")
                || province.contains(d.optString("province")) || d.optString("province").contains(province);
    }

    /** default: the data's order; grade_3a: 三甲 hospitals first; user_assess: best rated first. */
    private static void sort(List<JSONObject> list, String sort) {
        if ("grade_3a".equals(sort)) {
            list.sort(Comparator.comparing(d -> "三甲".equals(d.optString("hospital_grade")) ? 0 : 1));
        } else if ("user_assess".equals(sort)) {
            list.sort(Comparator.comparing((JSONObject d) -> rate(d)).reversed());
        }
    }

    private static double rate(JSONObject d) {
        try {
            return Double.parseDouble(d.optString("recommend_rate").replace("%", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Page "page" (from 1) of PAGE_SIZE doctors, each as the user sees it. */
    private JSONArray page(List<JSONObject> list, Request req) throws JSONException {
        List<JSONObject> shown = new ArrayList<>();
        for (JSONObject d : list) {
            shown.add(forUser(d, req.sessionUser));
        }
        return pageOf(shown, req);
    }

    // ---- Doctor page (askdoc J10) ----

    /** The doctor as this user sees it: has_followed and fans_count from the follows. */
    private JSONObject forUser(JSONObject d, String user) throws JSONException {
        String id = d.optString("id");
        int fans = 0;
        for (Set<String> followed : follows.values()) {
            fans += followed.contains(id) ? 1 : 0;
        }
        return copy(d).put("has_followed", followsDoctor(user, id)).put("fans_count", d.optInt("fans_count") + fans);
    }

    public boolean followsDoctor(String user, String doctorId) {
        return user != null && follows.getOrDefault(user, new HashSet<>()).contains(doctorId);
    }

    private Response detail(Request req, Matcher m) throws Exception {
        JSONObject d = doctor(m.group(1));
        if (d == null) {
            return Response.error(404, "没有这位医生");
        }
        return Response.json(server.services.withServices(forUser(d, req.sessionUser), req.sessionUser));
    }

    /** The first topic and the first problems the page shows: topic_list, problem_list. */
    private Response extraInfo(Request req, Matcher m) throws Exception {
        String id = m.group(1);
        if (doctor(id) == null) {
            return Response.error(404, "没有这位医生");
        }
        JSONArray topicList = new JSONArray();
        for (JSONObject t : topics) {
            if (t.optString("doctor_id").equals(id)) {
                topicList.put(topic(t));
            }
        }
        return Response.json(new JSONObject().put("topic_list", topicList)
                .put("problem_list", ofDoctor(problems, id)));
    }

    /** Credentials: the doctor's certified facts (extra_info name/value rows). */
    private Response identifiedInfo(Request req, Matcher m) throws Exception {
        JSONObject d = doctor(m.group(1));
        if (d == null) {
            return Response.error(404, "没有这位医生");
        }
        return Response.json(new JSONObject().put("id", d.optString("id")).put("name", d.optString("name"))
                .put("title", d.optString("title")).put("image", d.optString("image"))
                .put("level_title", d.optString("level_title")).put("clinic", d.optString("clinic"))
                .put("hospital", d.optString("hospital")).put("extra_info", d.optJSONArray("extra_info")));
    }

    /** Reviews: the doctor's assessed problems from start_num, count of them; star 1 only the "best". */
    private Response doctorProblems(Request req, Matcher m) throws Exception {
        int star = intParam(req, "star", 0);
        JSONArray all = ofDoctor(problems, m.group(1));
        JSONArray out = new JSONArray();
        int start = intParam(req, "start_num", 0);
        int count = intParam(req, "count", PAGE_SIZE);
        for (int i = 0, seen = 0; i < all.length() && out.length() < count; i++) {
            JSONObject p = all.getJSONObject(i);
            if (star > 0 && !"best".equals(p.getJSONObject("assess_info").optString("level"))) {
                continue;
            }
            if (seen++ >= start) {
                out.put(p);
            }
        }
        return Response.json(out);
    }

    /** follow=1 follows, follow=0 unfollows (form or query); needs the login session. */
    private Response follow(Request req, Matcher m) throws Exception {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        String id = m.group(1);
        if (doctor(id) == null) {
            return Response.error(404, "没有这位医生");
        }
        Set<String> followed = follows.computeIfAbsent(req.sessionUser, k -> ConcurrentHashMap.newKeySet());
        if ("0".equals(req.param("follow"))) {
            followed.remove(id);
        } else {
            followed.add(id);
        }
        return Response.json(new JSONObject().put("has_followed", followed.contains(id)));
    }

    /** The user's doctors: followed and private, with their last message. */
    private Response followedDoctors(Request req, Matcher m) throws Exception {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        JSONArray out = new JSONArray();
        for (JSONObject d : doctors) {
            String id = d.optString("id");
            if (isMyDoctor(req.sessionUser, id)) {
                JSONArray msgs = doctorMessages(id, null);
                out.put(new JSONObject().put("doctor_id", id).put("doctor_name", d.optString("name"))
                        .put("clinic_no", d.optInt("clinic_no")).put("image", d.optString("image"))
                        .put("msg", msgs.length() == 0 ? "" : msgs.getJSONObject(msgs.length() - 1).optString("content")));
            }
        }
        return Response.json(out);
    }

    // ---- Doctor topics (askdoc J16) ----

    /** A topic as the user sees it: its doctor, reply_num and support_num from the state. */
    private JSONObject topic(JSONObject t) throws JSONException {
        String id = t.optString("id");
        int replies = 0;
        for (JSONObject c : comments) {
            replies += c.optString("topic_id").equals(id) ? 1 : 0;
        }
        Set<String> supporters = supports.getOrDefault(id, new HashSet<>());
        return copy(t).put("reply_num", replies).put("support_num", t.optInt("support_num") + supporters.size())
                .put("doctor", doctor(t.optString("doctor_id")));
    }

    private JSONObject topicById(String id) {
        for (JSONObject t : topics) {
            if (t.optString("id").equals(id)) {
                return t;
            }
        }
        return null;
    }

    private Response topicList(Request req, Matcher m) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject t : topics) {
            if (t.optString("doctor_id").equals(req.param("doctor_id"))) {
                found.add(topic(t));
            }
        }
        return Response.json(pageOf(found, req));
    }

    /** topic, supported (by this user) and comment_list: the page of replies, newest first. */
    private Response topicComments(Request req, Matcher m) throws Exception {
        JSONObject t = topicById(m.group(1));
        if (t == null) {
            return Response.error(404, "话题不存在");
        }
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject c : comments) {
            if (c.optString("topic_id").equals(m.group(1))) {
                JSONObject reply = copy(c);
                if (c.has("doctor_id")) {
                    reply.put("doctor", doctor(c.optString("doctor_id")));
                }
                found.add(0, reply);
            }
        }
        Set<String> supporters = supports.getOrDefault(m.group(1), new HashSet<>());
        return Response.json(new JSONObject().put("topic", topic(t))
                .put("supported", req.sessionUser != null && supporters.contains(req.sessionUser))
                .put("comment_list", pageOf(found, req)));
    }

    /** support=1 supports, support=0 takes it back; answers supported and support_num. */
    private Response support(Request req, Matcher m) throws Exception {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        JSONObject t = topicById(m.group(1));
        if (t == null) {
            return Response.error(404, "话题不存在");
        }
        Set<String> supporters = supports.computeIfAbsent(m.group(1), k -> ConcurrentHashMap.newKeySet());
        if ("1".equals(req.param("support"))) {
            supporters.add(req.sessionUser);
        } else {
            supporters.remove(req.sessionUser);
        }
        return Response.json(new JSONObject().put("supported", supporters.contains(req.sessionUser))
                .put("support_num", t.optInt("support_num") + supporters.size()));
    }

    /** A user's reply (content; refer_id quotes another reply); answers its id. */
    private Response addComment(Request req, Matcher m) throws Exception {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        String content = req.param("content");
        if (topicById(m.group(1)) == null || content == null || content.trim().isEmpty()) {
            return Response.error(400, "回复内容不能为空");
        }
        State.Account a = server.state.accounts.get(req.sessionUser.replace("@mat@", ""));
        JSONObject c = new JSONObject().put("id", lastCommentId.incrementAndGet())
                .put("topic_id", Integer.parseInt(m.group(1))).put("content", content)
                .put("created_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()))
                .put("nickname", a == null || a.nick.isEmpty() ? req.sessionUser.replace("@mat@", "") : a.nick)
                .put("user_image", a == null ? "" : a.photo).put("refer", "").put("refer_nickname", "")
                .put("user", req.sessionUser);
        String referId = req.param("refer_id");
        for (JSONObject r : comments) {
            if (referId != null && r.optString("id").equals(referId)) {
                c.put("refer", r.optString("content")).put("refer_nickname", r.has("doctor_id")
                        ? doctor(r.optString("doctor_id")).optString("name") + "医生" : r.optString("nickname"));
            }
        }
        comments.add(c);
        return Response.json(new JSONObject().put("id", c.getInt("id")).put("topic_id", c.getInt("topic_id"))
                .put("new_comment_id", c.getInt("id")).put("comment_id", c.getInt("id")).put("content", content));
    }

    // ---- Doctor messages (askdoc J15) ----

    public boolean isMyDoctor(String user, String doctorId) {
        return followsDoctor(user, doctorId)
                || (user != null && privateDoctors.getOrDefault(user, new HashSet<>()).contains(doctorId))
                || server.services.hasPrivateDoctor(user, doctorId);
    }

    /** The doctor's messages and topics (type doctor_topic) after lastTime, oldest first. */
    private JSONArray doctorMessages(String doctorId, String lastTime) throws JSONException {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject msg : messages.getOrDefault(doctorId, new ArrayList<>())) {
            all.add(copy(msg));
        }
        for (JSONObject t : topics) {
            if (t.optString("doctor_id").equals(doctorId)) {
                String time = t.optString("created_time") + ":00";
                all.add(new JSONObject().put("id", t.optString("id")).put("type", "doctor_topic")
                        .put("content", t.optString("content")).put("created_time", t.optString("created_time"))
                        .put("real_time", time));
            }
        }
        all.sort(Comparator.comparing(o -> o.optString("real_time")));
        JSONArray out = new JSONArray();
        for (JSONObject msg : all) {
            if (lastTime == null || msg.optString("real_time").compareTo(lastTime) > 0) {
                out.put(msg);
            }
        }
        return out;
    }

    /** doctor and message_list (after last_time): only for the doctor's followers and private patients. */
    private Response messageList(Request req, Matcher m) throws Exception {
        JSONObject d = doctor(m.group(1));
        if (d == null) {
            return Response.error(404, "没有这位医生");
        }
        JSONArray list = isMyDoctor(req.sessionUser, m.group(1))
                ? doctorMessages(m.group(1), req.param("last_time")) : new JSONArray();
        return Response.json(new JSONObject().put("doctor", forUser(d, req.sessionUser)).put("message_list", list));
    }

    // ---- helpers ----

    private JSONArray ofDoctor(List<JSONObject> list, String doctorId) {
        JSONArray out = new JSONArray();
        for (JSONObject o : list) {
            if (o.optString("doctor_id").equals(doctorId)) {
                out.put(copy(o));
            }
        }
        return out;
    }

    private static int intParam(Request req, String name, int fallback) {
        try {
            return Integer.parseInt(req.param(name));
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }

    private static JSONArray pageOf(List<JSONObject> list, Request req) {
        int page = Math.max(1, intParam(req, "page", 1));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < list.size() && i < page * PAGE_SIZE; i++) {
            out.put(list.get(i));
        }
        return out;
    }
}

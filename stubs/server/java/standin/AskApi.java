/*
 * Part of the backend stand-in (stubs/server, see BackendServer): ask a doctor: questions, threads, ratings, thanks, history, limits, clinic Q&A, patient profiles, feedback.
 * Registers its REST routes and MAT types with the server and keeps its own state.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

import standin.BackendServer.Request;
import standin.BackendServer.Response;
import standin.MatChannel.MatError;
import standin.State.Account;

public class AskApi {
    private final BackendServer server;

    /**
     * One question of the MAT channel: the user's asks (the first and the follow-ups) and the
     * doctors' answers, each a QuestionContent object {text, imgs[{url}], archivesUrl, time,
     * answerPersonName, answerPersonId, clinicNo, clinicName}. questionStatus 1 new, 2 answered,
     * 3 to assess, 4 assessed, 5 closed, 6 waiting, 9 and 10 queued once the free questions are
     * used (a test queues one); isViewed 0 while an answer is unread.
     */
    public static class Question {
        public String id;
        public String user;
        public String objectID;
        public volatile int status = 1;
        public volatile int isViewed = 1;
        public String flag = "0";
        /** "0" = the health data is shown to the doctor, "1" = hidden, as the app sends it. */
        public String isShowHealthData = "1";
        public final List<JSONObject> asks = new ArrayList<>();
        public final List<JSONObject> answers = new ArrayList<>();
        /** The user's rating of the answer once given: {level, tag_keys, remark, blacklist}. */
        public JSONObject assessment;

        synchronized JSONObject toJson() throws JSONException {
            return new JSONObject().put("questionId", id).put("userName", user).put("objectID", objectID)
                    .put("questionStatus", status).put("isViewed", isViewed).put("questionFlag", flag)
                    .put("cyQuestionId", "").put("asklist", new JSONArray(asks)).put("answerlist", new JSONArray(answers));
        }
    }

    /**
     * One problem of the REST side (askdoc J3 paid problems, J8 clinic Q&A): a user's paid
     * question to a doctor or clinic, or a public one of the clinic Q&A. Its thread is a list of
     * batches {id, type "p" patient / "d" doctor, created_time_ms, content: a JSON array of
     * {type text|image|audio|patient_meta, text, file}}. status n new, a answered, e to assess,
     * s assessed, c closed.
     */
    public static class Problem {
        public String id;
        /** The REST user ("@mat@<phone>") who asked, or "" for a public problem. */
        public String user = "";
        public int clinicNo;
        public String title = "";
        public String doctorId = "";
        public volatile String status = "n";
        public int price;
        public int favorNum;
        /** Tag keys ("query_tag") a public problem is found under. */
        public String tags = "";
        /** When it was asked, "yyyy-MM-dd HH:mm", as list rows show it. */
        public String time = "";
        public final List<JSONObject> batches = new ArrayList<>();
        /** The user's rating once given: {level, tag_keys, remark, blacklist}. */
        public JSONObject assessment;

        /** Adds a batch of posts of the patient ("p") or the doctor ("d"). */
        public synchronized void add(String type, JSONArray posts) throws JSONException {
            batches.add(new JSONObject().put("id", String.valueOf(batches.size() + 1)).put("type", type)
                    .put("created_time_ms", System.currentTimeMillis()).put("content", posts.toString()));
        }

        /** The text of the first batch of a side, as list rows show it. */
        synchronized String firstText(String type) throws JSONException {
            for (JSONObject b : batches) {
                if (b.getString("type").equals(type)) {
                    JSONArray posts = new JSONArray(b.getString("content"));
                    for (int i = 0; i < posts.length(); i++) {
                        if ("text".equals(posts.getJSONObject(i).optString("type"))) {
                            return posts.getJSONObject(i).optString("text");
                        }
                    }
                }
            }
            return "";
        }
    }

    public final Map<String, Problem> problems = new ConcurrentHashMap<>();
    /** Feedback threads with the service, by device id; the service's replies are doctor ("d") batches. */
    public final Map<String, Problem> feedbacks = new ConcurrentHashMap<>();
    /** Suggestions sent with MSG_FEEDBACK_REQ: {feedbackContent, phoneNo, IMEI}. */
    public final List<JSONObject> suggestions = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Questions by id, in the order they were made. */
    public final Map<String, Question> questions = new ConcurrentHashMap<>();
    /** Services a user (phone) may use, by service code, e.g. "MSG_ADD_QUESTION_REQ"; none unless a test grants one. */
    public final Map<String, Set<String>> services = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger(5000);

    AskApi(BackendServer server) {
        this.server = server;
        try {
            JSONArray all = server.data.array("ask/clinic_problems");
            for (int i = 0; i < all.length(); i++) {
                JSONObject o = all.getJSONObject(i);
                Problem p = new Problem();
                p.id = o.getString("id");
                p.clinicNo = o.getInt("clinic_no");
                p.title = o.getString("ask");
                p.tags = o.getString("tags");
                p.doctorId = o.getString("doctor_id");
                p.favorNum = o.getInt("favor_num");
                p.status = "c";
                p.time = o.getString("time");
                p.add("p", new JSONArray().put(new JSONObject().put("type", "text").put("text", o.getString("ask"))));
                p.add("d", new JSONArray().put(new JSONObject().put("type", "text").put("text", o.getString("answer"))));
                problems.put(p.id, p);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        server.mat.on("MSG_CHECK_CANUSESERVICE_REQ", (in, out, me) ->
                out.put("isAvailable", mayUse(me, in.optString("serviceCode")) ? 1 : 0));
        server.mat.on("MSG_ADD_QUESTION_REQ", this::addQuestion);
        server.mat.on("MSG_GET_QUESTION_RECORD_REQ", (in, out, me) -> {
            String id = in.optString("questionID");
            JSONArray list = new JSONArray();
            for (Question q : questions.values()) {
                if (q.user.equals(me.phoneNo) && (id.isEmpty() || id.equals(q.id))) {
                    list.put(q.toJson());
                    if (!id.isEmpty()) {
                        q.isViewed = 1;
                    }
                }
            }
            out.put("questionList", list);
        });
        server.mat.on("MSG_DELETE_QUESTION_REQ", (in, out, me) -> questions.remove(own(me, in.optString("questionID")).id));
        server.rest.route("GET", "/api/problem/(\\w+)/detail", this::problemDetail);
        server.rest.route("POST", "/api/v4/problem/(\\w+)/content/patient_create", this::appendProblem);
        server.rest.route("GET", "/api/v6/assess_info", (r, m) -> Response.json(server.data.object("ask/assess_info")));
        server.rest.route("POST", "/api/problem/(\\w+)/assess", this::assess);
        server.rest.route("GET", "/api/doctor/([^/]+)", this::doctorDetail);
        server.rest.route("GET", "/api/get_badge", this::badge);
        server.rest.route("GET", "/api/v5/limit_ask/infos", this::limitInfo);
        server.rest.route("GET", "/api/clinic/problem", this::clinicProblems);
        server.mat.on("MSG_FEEDBACK_REQ", this::suggestion);
        server.rest.route("POST", "/api/patient_profile", this::saveProfile);
        server.rest.route("DELETE", "/api/patient_profile", this::deleteProfile);
        server.rest.route("GET", "/api/v4/feedback/detail", this::feedbackDetail);
        server.rest.route("POST", "/api/v4/feedback/content/user_create", this::feedbackPost);
        server.rest.route("GET", "/api/v5/reward_doctor/price_info", this::rewardPriceInfo);
        server.rest.route("GET", "/api/v5/reward_doctor/([^/]+)/reward_list", this::rewardList);
        server.rest.route("GET", "/api/v5/reward_doctor/([^/]+)/reward_info", this::rewardShareInfo);
    }

    /** Lets a test grant a service to a user. */
    public void grant(String phone, String serviceCode) {
        services.computeIfAbsent(phone, k -> ConcurrentHashMap.newKeySet()).add(serviceCode);
    }

    private boolean mayUse(Account me, String serviceCode) {
        Set<String> mine = services.get(me.phoneNo);
        return mine != null && mine.contains(serviceCode);
    }

    private Question own(Account me, String id) throws MatError {
        Question q = id == null ? null : questions.get(id);
        if (q == null || !q.user.equals(me.phoneNo)) {
            throw new MatError(2001, "问题不存在");
        }
        return q;
    }

    /** A new question (relateQuestionID "") needs the ask service; a follow-up is added to the user's own question. */
    private void addQuestion(JSONObject in, JSONObject out, Account me) throws MatError, JSONException {
        JSONObject content = in.optJSONObject("questionContent");
        if (content == null || (content.optString("text").trim().isEmpty()
                && (content.optJSONArray("imgs") == null || content.optJSONArray("imgs").length() == 0))) {
            throw new MatError(2002, "问题内容不能为空");
        }
        content.put("time", parseTime(in.optString("questionTime")));
        String related = in.optString("relateQuestionID");
        Question q;
        if (related.isEmpty()) {
            if (!mayUse(me, "MSG_ADD_QUESTION_REQ")) {
                throw new MatError(2003, "没有可用的服务");
            }
            q = new Question();
            q.id = String.valueOf(lastId.incrementAndGet());
            q.user = me.phoneNo;
            q.objectID = in.optString("objectID");
            q.isShowHealthData = in.optString("isShowHealthData", "1");
            questions.put(q.id, q);
            HealthRecordsApi.MemberQuestion mq = new HealthRecordsApi.MemberQuestion();
            mq.objectID = in.optInt("objectID");
            mq.questionID = q.id;
            mq.content = content.optString("text");
            mq.time = content.getLong("time");
            server.healthRecords.questions.add(mq);
        } else {
            q = own(me, related);
            if (q.status == 5) {
                throw new MatError(2004, "问题已关闭，不能追问");
            }
            if (q.status == 2) {
                q.status = 6;
            }
        }
        synchronized (q) {
            q.asks.add(content);
        }
        out.put("questionID", q.id);
    }

    private static long parseTime(String ms) {
        try {
            return Long.parseLong(ms);
        } catch (NumberFormatException e) {
            return System.currentTimeMillis();
        }
    }

    /** A doctor's answer, as the backend would get it from the doctor; only tests add one. */
    public void answer(String questionId, String doctorId, String doctorName, String text) throws JSONException {
        Question q = questions.get(questionId);
        synchronized (q) {
            q.answers.add(new JSONObject().put("text", text).put("imgs", new JSONArray()).put("archivesUrl", "")
                    .put("time", System.currentTimeMillis()).put("answerPersonName", doctorName)
                    .put("answerPersonId", doctorId).put("clinicNo", "").put("clinicName", ""));
        }
        q.status = 2;
        q.isViewed = 0;
    }

    // ---- REST: problem threads, ratings, doctor detail, badge ----

    private static String phoneOf(String restUser) {
        return restUser != null && restUser.startsWith("@mat@") ? restUser.substring(5) : null;
    }

    /** A problem the user may read: a public one or the user's own. */
    private Problem readable(Request req, String id) {
        Problem p = problems.get(id);
        return p != null && (p.user.isEmpty() || p.user.equals(req.sessionUser)) ? p : null;
    }

    /** The thread of a problem, URL-encoded twice as the app's crypt=1 reader decodes it. */
    private Response problemDetail(Request req, Matcher m) throws Exception {
        Problem p = readable(req, m.group(1));
        if (p == null) {
            return Response.error(404, "问题不存在");
        }
        return crypt(detailJson(p));
    }

    private JSONObject detailJson(Problem p) throws Exception {
        JSONObject doctor = p.doctorId.isEmpty() ? null : server.doctors.doctor(p.doctorId);
        JSONObject out;
        synchronized (p) {
            out = new JSONObject()
                    .put("problem", new JSONObject().put("id", p.id).put("title", p.title).put("clinic_no", p.clinicNo)
                            .put("favor_num", p.favorNum).put("price", p.price)
                            .put("assessment_choice", p.assessment == null ? 0 : 1).put("status", p.status))
                    .put("content", new JSONArray(p.batches))
                    .put("doctor", doctor == null ? "" : doctor.toString())
                    .put("image", doctor == null ? "" : doctor.optString("image"))
                    .put("doc_name", doctor == null ? "" : doctor.optString("name"))
                    .put("doc_title", doctor == null ? "" : doctor.optString("title"))
                    .put("doc_id", p.doctorId)
                    .put("is_favor", false)
                    .put("is_mine", !p.user.isEmpty())
                    .put("interactive_count", p.batches.size())
                    .put("interactive_string", "")
                    .put("has_patient_meta", p.batches.toString().contains("patient_meta"))
                    .put("interact_status", p.assessment == null ? "0" : "1")
                    .put("need_assess", "e".equals(p.status) && p.assessment == null)
                    .put("share_link", BackendServer.HOST + "/problem/" + p.id);
        }
        return out;
    }

    /** A reply URL-encoded twice, as the app's crypt=1 readers decode it. */
    private static Response crypt(JSONObject out) throws Exception {
        Response res = Response.json("");
        res.body = URLEncoder.encode(URLEncoder.encode(out.toString(), "UTF-8"), "UTF-8").getBytes("UTF-8");
        return res;
    }

    /** A follow-up to the user's own problem: content is the JSON array of posts. */
    private Response appendProblem(Request req, Matcher m) throws Exception {
        Problem p = problems.get(m.group(1));
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        if (p == null || !p.user.equals(req.sessionUser)) {
            return Response.error(404, "问题不存在");
        }
        if ("c".equals(p.status)) {
            return Response.error(400, "问题已关闭，不能追问");
        }
        JSONArray posts = new JSONArray(req.param("content"));
        p.add("p", posts);
        if ("a".equals(p.status)) {
            p.status = "n";
        }
        return Response.json(new JSONObject().put("content_id", p.batches.size())
                .put("user_balance", server.state.balanceOf(req.sessionUser)));
    }

    /**
     * The user's rating of the doctor's answer on a problem or MAT question of theirs:
     * assess_info {"level": bad|good|best, "tag_keys": [...]}, remark, blacklist 0/1.
     */
    private Response assess(Request req, Matcher m) throws Exception {
        String phone = phoneOf(req.sessionUser);
        if (phone == null) {
            return Response.error(401, "请先登录");
        }
        JSONObject info = new JSONObject(req.param("assess_info") == null ? "{}" : req.param("assess_info"));
        String level = info.optString("level");
        if (!level.matches("bad|good|best")) {
            return Response.error(400, "请选择评价");
        }
        JSONObject assessment = new JSONObject().put("level", level)
                .put("tag_keys", info.optJSONArray("tag_keys") == null ? new JSONArray() : info.getJSONArray("tag_keys"))
                .put("remark", req.param("remark") == null ? "" : req.param("remark"))
                .put("blacklist", "1".equals(req.param("blacklist")));
        Problem p = problems.get(m.group(1));
        Question q = questions.get(m.group(1));
        JSONObject reply = new JSONObject().put("id", m.group(1)).put("need_assess", false);
        if (p != null && p.user.equals(req.sessionUser) && !p.doctorId.isEmpty()) {
            p.assessment = assessment;
            p.status = "s";
            reply.put("title", p.title).put("clinic_no", p.clinicNo).put("price", p.price).put("doc_id", p.doctorId);
        } else if (q != null && q.user.equals(phone) && !q.answers.isEmpty()) {
            q.assessment = assessment;
            q.status = 4;
            reply.put("title", q.asks.get(0).optString("text")).put("doc_id", q.answers.get(q.answers.size() - 1).optString("answerPersonId"));
        } else {
            return Response.error(404, "没有可评价的回答");
        }
        return Response.json(reply);
    }

    /** A doctor as GetDoctorDetailOperation reads it, from the doctors' reference data. */
    private Response doctorDetail(Request req, Matcher m) throws Exception {
        JSONObject d = server.doctors.doctor(m.group(1));
        if (d == null) {
            return Response.error(404, "医生不存在");
        }
        return Response.json(new JSONObject().put("id", d.optString("id")).put("name", d.optString("name"))
                .put("title", d.optString("title")).put("image", d.optString("image"))
                .put("department_name", d.optString("clinic_name")).put("good_at", d.optString("good_at"))
                .put("clinical_hour", "").put("description", d.optString("resume_desc"))
                .put("hospital", new JSONObject().put("name", d.optString("hospital")).put("address", "")));
    }

    /** reply_num: the user's questions with an answer not yet read. */
    private Response badge(Request req, Matcher m) throws Exception {
        String phone = phoneOf(req.sessionUser);
        int replies = 0;
        for (Question q : questions.values()) {
            if (q.user.equals(phone) && q.isViewed == 0) {
                replies++;
            }
        }
        return Response.json(new JSONObject().put("reply_num", replies).put("inquiry_num", 0)
                .put("info_channel_num", 0).put("alert_news_num", 0));
    }

    // ---- Thank a doctor (askdoc J5): reward options, the doctor's paid thanks, share info ----

    /**
     * The price of a thank-you ("reward_doctor" goods: doctor_id, price, reward_words,
     * problem_id), or null when it is not one of the offered amounts or the doctor is unknown.
     * The payment side's goods routes ask this.
     */
    public Integer rewardPrice(JSONObject goodsInfo) {
        if (goodsInfo.has("doctor_id") && server.doctors.doctor(goodsInfo.optString("doctor_id")) == null) {
            return null;
        }
        try {
            JSONArray options = server.data.array("ask/reward_options");
            for (int i = 0; i < options.length(); i++) {
                if (options.getJSONObject(i).getInt("price") == goodsInfo.optInt("price", -1)) {
                    return goodsInfo.getInt("price");
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    private Response rewardPriceInfo(Request req, Matcher m) throws Exception {
        JSONObject d = server.doctors.doctor(req.param("doctor_id"));
        if (d == null) {
            return Response.error(404, "医生不存在");
        }
        return Response.json(new JSONObject()
                .put("doctor", new JSONObject().put("id", d.optString("id")).put("name", d.optString("name"))
                        .put("image", d.optString("image")))
                .put("reward_info", server.data.array("ask/reward_options")));
    }

    /** The doctor's paid thank-you orders, newest first, 20 a page (page from 1). */
    private Response rewardList(Request req, Matcher m) throws Exception {
        List<State.Order> paid = new ArrayList<>();
        for (State.Order o : server.state.orders.values()) {
            if (o.kind.equals("reward_doctor") && o.paid && m.group(1).equals(o.details.get("doctor_id"))) {
                paid.add(o);
            }
        }
        paid.sort((a, b) -> Integer.parseInt(b.id) - Integer.parseInt(a.id));
        int page = Math.max(1, parseInt(req.param("page"), 1));
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * 20; i < Math.min(paid.size(), page * 20); i++) {
            State.Order o = paid.get(i);
            String phone = phoneOf(o.user);
            list.put(new JSONObject().put("username", phone == null ? "" : phone.substring(0, 3) + "****" + phone.substring(7))
                    .put("user_image", "").put("price", o.cost)
                    .put("reward_words", o.details.containsKey("reward_words") ? o.details.get("reward_words") : ""));
        }
        return Response.json(new JSONObject().put("reward_list", list));
    }

    private Response rewardShareInfo(Request req, Matcher m) throws Exception {
        JSONObject d = server.doctors.doctor(m.group(1));
        if (d == null) {
            return Response.error(404, "医生不存在");
        }
        return Response.json(new JSONObject().put("share_info", new JSONObject()
                .put("url", BackendServer.HOST + "/doctor/" + d.optString("id"))
                .put("title", "我向" + d.optString("name") + "医生送上了心意")
                .put("desc", d.optString("name") + "医生，" + d.optString("hospital") + "，" + d.optString("good_at"))
                .put("image", d.optString("image"))));
    }

    private static int parseInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // ---- Question limit (askdoc J7): questions queued (status 9 or 10) once the free ones are used ----

    private Response limitInfo(Request req, Matcher m) throws Exception {
        String phone = phoneOf(req.sessionUser);
        if (phone == null) {
            return Response.error(401, "请先登录");
        }
        int queued = 0;
        for (Question q : questions.values()) {
            if (q.user.equals(phone) && (q.status == 9 || q.status == 10)) {
                queued++;
            }
        }
        return Response.json(new JSONObject().put("header", "您的免费提问次数已用完")
                .put("subheader", "您有" + queued + "个问题正在排队，开通会员或付费提问可立即获得解答"));
    }

    // ---- Clinic Q&A (askdoc J8): the public problems of a clinic, by tag, newest first ----

    private Response clinicProblems(Request req, Matcher m) throws Exception {
        String clinic = req.param("clinic_no");
        String tag = req.param("query_tag") == null ? "" : req.param("query_tag");
        List<Problem> found = new ArrayList<>();
        for (Problem p : problems.values()) {
            if (p.user.isEmpty() && String.valueOf(p.clinicNo).equals(clinic)
                    && (tag.isEmpty() || p.tags.contains(tag) || p.title.contains(tag))) {
                found.add(p);
            }
        }
        found.sort((a, b) -> b.time.compareTo(a.time));
        int start = Math.max(0, parseInt(req.param("start_num"), 0));
        int count = Math.max(1, parseInt(req.param("count"), 20));
        JSONArray list = new JSONArray();
        for (int i = start; i < Math.min(found.size(), start + count); i++) {
            Problem p = found.get(i);
            JSONObject d = server.doctors.doctor(p.doctorId);
            list.put(new JSONObject().put("problem_id", p.id).put("ask", p.firstText("p")).put("answer", p.firstText("d"))
                    .put("is_favor", false).put("is_answer_audio", false).put("time", p.time).put("favor_num", p.favorNum)
                    .put("doc_id", p.doctorId).put("doc_name", d == null ? "" : d.optString("name"))
                    .put("image", d == null ? "" : d.optString("image")).put("clinic_title", d == null ? "" : d.optString("title"))
                    .put("hospital", d == null ? "" : d.optString("hospital")).put("level_title", d == null ? "" : d.optString("level_title")));
        }
        return Response.json(list);
    }

    // ---- Suggestions and feedback (askdoc J20) ----

    private Problem feedbackOf(String deviceId) {
        return feedbacks.computeIfAbsent(deviceId, k -> {
            Problem p = new Problem();
            p.id = "0";
            p.user = "device:" + k;
            p.title = "意见反馈";
            return p;
        });
    }

    /** A suggestion: it is kept and also opens (or continues) the device's feedback thread. */
    private void suggestion(JSONObject in, JSONObject out, Account me) throws MatError, JSONException {
        String content = in.optString("feedbackContent").trim();
        if (content.isEmpty()) {
            throw new MatError(2005, "您的建议不能为空");
        }
        JSONObject info = in.optJSONObject("info");
        suggestions.add(new JSONObject().put("feedbackContent", content).put("IMEI", in.optString("IMEI"))
                .put("phoneNo", info == null ? "" : info.optString("phoneNo")));
        feedbackOf(in.optString("IMEI")).add("p", new JSONArray().put(new JSONObject().put("type", "text").put("text", content)));
    }

    private Response feedbackDetail(Request req, Matcher m) throws Exception {
        String device = req.param("device_id");
        if (device == null || device.isEmpty()) {
            return Response.error(400, "缺少设备号");
        }
        return crypt(detailJson(feedbackOf(device)));
    }

    /** A message of the device's feedback thread: content is the JSON array of posts. */
    private Response feedbackPost(Request req, Matcher m) throws Exception {
        String device = req.param("device_id");
        if (device == null || device.isEmpty()) {
            return Response.error(400, "缺少设备号");
        }
        JSONArray posts = new JSONArray(req.param("content"));
        if (posts.length() == 0) {
            return Response.error(400, "内容不能为空");
        }
        feedbackOf(device).add("p", posts);
        return Response.json(new JSONObject().put("success", true));
    }

    /** The service's reply in a device's feedback thread; only tests add one. */
    public void replyFeedback(String deviceId, String text) throws JSONException {
        feedbackOf(deviceId).add("d", new JSONArray().put(new JSONObject().put("type", "text").put("text", text)));
    }

    // ---- Patient profiles (askdoc J19): the family members of the health records, as profiles ----

    private final AtomicInteger lastProfileId = new AtomicInteger(900000);

    private static final long YEAR_MS = 365L * 24 * 3600 * 1000;

    private static JSONObject profileJson(HealthRecordsApi.Member m) throws JSONException {
        int age = (int) Math.max(0, (System.currentTimeMillis() - m.birthday) / YEAR_MS);
        return new JSONObject().put("id", m.objectID).put("name", m.objectName).put("age", age)
                .put("sex", "1".equals(m.sex) ? "男" : "女").put("birthday", String.valueOf(m.birthday))
                .put("dimensions", m.dimensionList);
    }

    /** Creates (no id) or changes (id of the user's own) a profile: name, sex 男/女, age {"value", "type" y|m}. */
    private Response saveProfile(Request req, Matcher m) throws Exception {
        String phone = phoneOf(req.sessionUser);
        if (phone == null) {
            return Response.error(401, "请先登录");
        }
        String name = req.param("name") == null ? "" : req.param("name").trim();
        if (name.isEmpty()) {
            return Response.error(400, "请输入昵称");
        }
        JSONObject age = new JSONObject(req.param("age") == null ? "{}" : req.param("age"));
        int value = age.optInt("value", -1);
        if (value < 0) {
            return Response.error(400, "请选择年龄");
        }
        HealthRecordsApi.Member member;
        if (req.param("id") != null) {
            member = server.healthRecords.members.get(parseInt(req.param("id"), -1));
            if (member == null || !member.owner.equals(phone)) {
                return Response.error(404, "资料不存在");
            }
        } else {
            member = new HealthRecordsApi.Member();
            member.objectID = lastProfileId.incrementAndGet();
            member.owner = phone;
            member.relation = name;
            server.healthRecords.members.put(member.objectID, member);
        }
        member.objectName = name;
        member.sex = "女".equals(req.param("sex")) ? "0" : "1";
        // Whole calendar years (months for "m") back, as the app counts the age from the birthday.
        Calendar born = Calendar.getInstance();
        born.add("m".equals(age.optString("type")) ? Calendar.MONTH : Calendar.YEAR, -value);
        member.birthday = born.getTimeInMillis();
        return Response.json(profileJson(member));
    }

    private Response deleteProfile(Request req, Matcher m) throws Exception {
        String phone = phoneOf(req.sessionUser);
        HealthRecordsApi.Member member = server.healthRecords.members.get(parseInt(req.param("id"), -1));
        if (phone == null || member == null || !member.owner.equals(phone)) {
            return Response.error(404, "资料不存在");
        }
        server.healthRecords.members.remove(member.objectID);
        return Response.json(new JSONObject().put("success", true));
    }
}

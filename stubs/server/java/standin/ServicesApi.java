/*
 * Part of the backend stand-in (stubs/server, see BackendServer): the paid services up to the payment: consultations, add-registration, private doctor, emergency call, custom demand, VIP, service goods, recharge.
 * Registers its REST routes and MAT types with the server and keeps its own state.
 * Billing answers unpaid: every order is made unpaid (State.Order); only test code marks one paid.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

import standin.BackendServer.Request;
import standin.BackendServer.Response;

public class ServicesApi {
    /** Rows a list page holds, as the app's lists ask for (RemoteDataList2Fragment's batch). */
    public static final int PAGE_SIZE = 20;

    private final BackendServer server;
    private final State state;

    ServicesApi(BackendServer server) {
        this.server = server;
        this.state = server.state;
        // Consultations (askdoc J11/J12): a doctor's text and phone prices are those of the doctor data.
        JSONArray doctors = server.doctors.all();
        for (int i = 0; i < doctors.length(); i++) {
            JSONObject d = doctors.optJSONObject(i);
            offer("graph:" + d.optString("id"), d.optJSONObject("graph"));
            offer("inquiry:" + d.optString("id"), d.optJSONObject("telephone"));
        }
        // Phone consultation (askdoc J12): the phone history, an unpaid order's new phone and time.
        server.rest.route("GET", "/api/v5/inquiry/my", this::phoneHistory);
        server.rest.route("POST", "/api/clinic/order/([^/]+)", this::changePhoneOrder);
        // Goods paid through PaymentFragment500 (app_shell J21): price by goods type, order.
        server.rest.route("GET", "/api/v4/goods_order/payment_info", this::goodsPaymentInfo);
        server.rest.route("POST", "/api/v4/goods_order/create", this::goodsOrder);
        // Add-registration (askdoc J13): create, update, detail, my list.
        server.rest.route("POST", "/api/v5/register_apply/create", this::createAddReg);
        server.rest.route("POST", "/api/v5/register_apply/(\\w+)/update", this::updateAddReg);
        server.rest.route("GET", "/api/v5/register_apply/(\\w+)/detail", this::addRegDetail);
        server.rest.route("GET", "/api/v5/register_apply/my", this::myAddRegs);
        // Emergency call (askdoc J17): online doctors, create, waiting info (polled), confirm, cancel, detail.
        server.rest.route("GET", "/api/v5/clinic/online_doctor_num", this::onlineDoctors);
        server.rest.route("POST", "/api/v5/emergency_call/create", this::createCall);
        server.rest.route("GET", "/api/v5/emergency_call/(\\w+)/waiting_info", this::waitingInfo);
        server.rest.route("POST", "/api/v5/emergency_call/(\\w+)/confirm", this::confirmCall);
        server.rest.route("GET", "/api/v5/emergency_call/(\\w+)/cancel", this::cancelCall);
        server.rest.route("POST", "/api/v5/emergency_call/(\\w+)/cancel", this::cancelCall);
        server.rest.route("GET", "/api/v5/emergency_call/(\\w+)/detail", this::callDetail);
        // Custom demand (askdoc J18): samples, create, detail, my list.
        server.rest.route("GET", "/api/v5/custom_demand/list/sample", this::rewardSamples);
        server.rest.route("POST", "/api/v5/custom_demand/create", this::createReward);
        server.rest.route("GET", "/api/v5/custom_demand/(\\d+)/detail", this::rewardDetail);
        server.rest.route("GET", "/api/v5/custom_demand/list/user", this::myRewards);
        // VIP (askdoc J21): prices, my VIP, card; a month of VIP costs what the monthly MAT goods
        // costs, and an order of no month (the goods by count) what the goods by count costs.
        try {
            JSONArray goods = server.data.array("home/products");
            for (int i = 0; i < goods.length(); i++) {
                boolean byCount = "1".equals(goods.optJSONObject(i).optString("chargeType"));
                state.prices.put(byCount ? "vip_by_count" : "vip:1", goods.optJSONObject(i).optInt("Price") / 100);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // One-yuan VIP (askdoc J23): a month for 1 yuan to whoever never had VIP.
        state.prices.put("vip:1:new_ask_user_vip", 1);
        server.rest.route("GET", "/api/vip/payment_info", this::vipPaymentInfo);
        server.rest.route("GET", "/api/vip/info", this::vipInfo);
        server.rest.route("POST", "/api/vip/subscribe/card", this::vipCard);
        // MAT service goods (askdoc J22): the goods list is the home area's; order, payments.
        server.mat.on("MSG_GENERATE_ORDER_REQ", this::matOrder);
        server.mat.on("MSG_QUERY_PAYMENTS_REQ", this::matPayments);
        // Recharge (app_shell J20): balance, balance order.
        server.rest.route("GET", "/api/clinic/get_balance", this::balance);
        server.rest.route("POST", "/api/clinic/balance/add_order", this::addBalanceOrder);
    }

    /** A service the doctor offers (price 0 or more) gets its price in State.prices. */
    private void offer(String key, JSONObject service) {
        if (service != null && service.optInt("price", -1) >= 0) {
            state.prices.put(key, service.optInt("price"));
        }
    }

    /** Page "page" (from 1) of PAGE_SIZE rows of a list. */
    static JSONArray page(List<JSONObject> list, Request req) {
        int page = 1;
        try {
            page = Math.max(1, Integer.parseInt(req.param("page")));
        } catch (NumberFormatException e) {
            // first page
        }
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < list.size() && i < page * PAGE_SIZE; i++) {
            out.put(list.get(i));
        }
        return out;
    }

    /** The user's orders of a kind, newest first. */
    private List<State.Order> ordersOf(String user, String kind) {
        List<State.Order> list = new ArrayList<>();
        for (State.Order o : state.orders.values()) {
            if (o.user.equals(user) && o.kind.equals(kind)) {
                list.add(o);
            }
        }
        list.sort(Comparator.comparing((State.Order o) -> Integer.parseInt(o.id)).reversed());
        return list;
    }

    // ---- Phone consultation ----

    /** The phone orders ("general"; status i unpaid, c confirmed) and emergency calls, newest first. */
    private Response phoneHistory(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        List<JSONObject> rows = new ArrayList<>();
        for (State.Order o : ordersOf(req.sessionUser, "inquiry")) {
            JSONObject d = server.doctors.doctor(o.details.get("doctor_id"));
            JSONObject row = new JSONObject().put("order_id", o.id).put("problem_id", o.problemId)
                    .put("doc_id", o.details.get("doctor_id")).put("inquiry_time", o.details.get("inquiry_time"))
                    .put("tel_no", o.details.get("tel_no")).put("cost", o.cost).put("status", o.paid ? "c" : "i")
                    .put("problem_title", "电话咨询").put("is_viewed", false);
            if (d != null) {
                row.put("doc_name", d.optString("name")).put("doc_image", d.optString("image"))
                        .put("doc_title", d.optString("doc_title")).put("doc_hospital", d.optString("hospital"))
                        .put("doc_department", d.optString("department")).put("duration", d.optInt("duration"));
            }
            rows.add(new JSONObject().put("type", "general").put("data", row));
        }
        for (EmergencyCall call : calls.values()) {
            if (call.user.equals(req.sessionUser)) {
                rows.add(new JSONObject().put("type", "emergency").put("data", callJson(call)));
            }
        }
        return Response.json(page(rows, req));
    }

    /** A new phone number and time for the user's unpaid phone order; "error" 0 when changed. */
    private Response changePhoneOrder(Request req, Matcher m) throws JSONException {
        State.Order o = state.orders.get(m.group(1));
        if (req.sessionUser == null || o == null || !o.user.equals(req.sessionUser) || !o.kind.equals("inquiry")) {
            return Response.error(404, "订单不存在");
        }
        String phone = req.param("tel_no");
        String time = req.param("inquiry_time");
        if (o.paid || phone == null || !phone.matches("\\d{11}") || time == null || time.trim().isEmpty()) {
            return Response.json(new JSONObject().put("error", 1).put("error_msg", "订单无法修改"));
        }
        o.details.put("tel_no", phone);
        o.details.put("inquiry_time", time);
        return Response.json(new JSONObject().put("error", 0));
    }

    // ---- Goods (PaymentFragment500): register_apply, family_doctor, emergency_call ----

    private final AtomicInteger lastId = new AtomicInteger(5000);

    String newId() {
        return String.valueOf(lastId.incrementAndGet());
    }

    /** The price in yuan of goods of a type with its info, for the user; null when not offered. */
    private Integer goodsPrice(String user, String type, JSONObject info) {
        int price = -1;
        if ("family_doctor".equals(type)) {
            JSONObject d = server.doctors.doctor(info.optString("doctor_id"));
            price = d == null ? -1 : d.optJSONObject("family_doc").optJSONObject("price")
                    .optInt(info.optString("type") + "_price", -1);
        } else if ("emergency_call".equals(type)) {
            // The price alone is asked with an empty id; an order needs the user's new call.
            EmergencyCall call = calls.get(info.optString("id"));
            boolean priceOnly = info.optString("id").isEmpty();
            price = priceOnly || call != null && call.user.equals(user) && "n".equals(call.status)
                    ? emergencyCallPrice : -1;
        } else if ("vip".equals(type)) {
            // A month of VIP, at the promotion's price when one is named and the user may have it.
            String promote = info.optString("promote_type");
            Integer p = state.prices.get("vip:1" + (promote.isEmpty() ? "" : ":" + promote));
            price = p == null || !promote.isEmpty() && vipMonths(user) > 0 ? -1 : p;
        } else if ("register_apply".equals(type)) {
            AddReg reg = addRegs.get(info.optString("id"));
            JSONObject d = reg == null || !reg.user.equals(user) ? null : server.doctors.doctor(reg.doctorId);
            price = d == null ? -1 : d.optJSONObject("add_hsp_reg").optInt("price", -1);
        } else if ("reward_doctor".equals(type)) {
            return server.ask.rewardPrice(info);
        }
        return price < 0 ? null : price;
    }

    private static JSONObject goodsInfo(Request req) {
        try {
            return new JSONObject(req.param("goods_info"));
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    /** price, need_pay (0 when the balance covers it), balance, paid_by_balance. */
    private Response goodsPaymentInfo(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        Integer price = goodsPrice(req.sessionUser, req.param("goods_type"), goodsInfo(req));
        if (price == null) {
            return Response.error(404, "暂不提供此服务");
        }
        boolean byBalance = state.balanceCovers(req.sessionUser, price);
        return Response.json(new JSONObject().put("price", price).put("need_pay", byBalance ? 0 : price)
                .put("balance", state.balanceOf(req.sessionUser)).put("paid_by_balance", byBalance));
    }

    /** An order of the goods, of the kind goods_type (the status check asks with it); unpaid unless the balance covers it. */
    private Response goodsOrder(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        String type = req.param("goods_type");
        JSONObject info = goodsInfo(req);
        Integer price = goodsPrice(req.sessionUser, type, info);
        if (price == null) {
            return Response.error(404, "暂不提供此服务");
        }
        State.Order o = state.newOrder(req.sessionUser, type, price, false);
        for (Iterator<String> it = info.keys(); it.hasNext(); ) {
            String k = it.next();
            o.details.put(k, info.optString(k));
        }
        o.details.put("pay_method", String.valueOf(req.param("order_type")));
        o.details.put("created", day().format(new Date()));
        return Response.json(new JSONObject().put("order_id", o.id).put("need_pay", o.paidByBalance ? 0 : o.cost));
    }

    /** Whether an order of the kind for the thing with this id ("id" of its goods info) is paid. */
    private boolean paidFor(String kind, String id) {
        for (State.Order o : state.orders.values()) {
            if (o.kind.equals(kind) && id.equals(o.details.get("id")) && o.paid) {
                return true;
            }
        }
        return false;
    }

    // ---- Private doctor ----

    private static SimpleDateFormat day() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    }

    /**
     * The running private-doctor service of the user with the doctor: {start, end} ("yyyy-MM-dd")
     * of a paid order (fweek 7, fmonth 30, fquarter 90 days from the order's day), or null.
     */
    private String[] privateDoctorPeriod(String user, String doctorId) {
        String today = day().format(new Date());
        for (State.Order o : ordersOf(user, "family_doctor")) {
            if (!o.paid || !doctorId.equals(o.details.get("doctor_id"))) {
                continue;
            }
            String type = o.details.get("type");
            int days = "fmonth".equals(type) ? 30 : "fquarter".equals(type) ? 90 : 7;
            Calendar end = Calendar.getInstance();
            try {
                end.setTime(day().parse(o.details.get("created")));
            } catch (ParseException | NullPointerException e) {
                continue;
            }
            end.add(Calendar.DATE, days);
            if (day().format(end.getTime()).compareTo(today) >= 0) {
                return new String[]{o.details.get("created"), day().format(end.getTime())};
            }
        }
        return null;
    }

    /** Whether the user has the doctor as private doctor now (the doctors area lists them as "my doctors"). */
    public boolean hasPrivateDoctor(String user, String doctorId) {
        return user != null && doctorId != null && privateDoctorPeriod(user, doctorId) != null;
    }

    /** The doctor as this user sees it on the doctor page: family_doc is_in, start_date, end_date. */
    public JSONObject withServices(JSONObject doctor, String user) throws JSONException {
        JSONObject family = doctor.optJSONObject("family_doc");
        String[] period = user == null ? null : privateDoctorPeriod(user, doctor.optString("id"));
        if (family != null && period != null) {
            family.put("is_in", true).put("start_date", period[0]).put("end_date", period[1]);
        }
        return doctor;
    }

    // ---- Emergency call ----

    /** The price of one emergency call in yuan. */
    public volatile int emergencyCallPrice = 20;

    /**
     * One emergency call. status: n waiting for doctors (they answer only once it is paid), a a
     * doctor is chosen, c the call took place (tests set it), r given up and refunded. Each poll
     * of the paid call's waiting info lets one more of its clinic's doctors reply, up to three.
     */
    public static class EmergencyCall {
        public String id;
        public String user;
        public int clinicNo;
        public String cellphone;
        public String created;
        public String deadline;
        public volatile String status = "n";
        public volatile int polls;
        public final List<String> replied = new CopyOnWriteArrayList<>();
        public volatile String doctorId;
    }

    public final Map<String, EmergencyCall> calls = new ConcurrentHashMap<>();

    private List<JSONObject> doctorsOfClinic(int clinicNo) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = server.doctors.all();
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optInt("clinic_no") == clinicNo) {
                list.add(all.optJSONObject(i));
            }
        }
        return list;
    }

    /** {"total": n, "<clinic_no>": n, ...}: the doctors of each clinic are online. */
    private Response onlineDoctors(Request req, Matcher m) throws JSONException {
        JSONObject out = new JSONObject();
        JSONArray all = server.doctors.all();
        for (int i = 0; i < all.length(); i++) {
            String clinic = String.valueOf(all.optJSONObject(i).optInt("clinic_no"));
            out.put(clinic, out.optInt(clinic) + 1);
        }
        return Response.json(out.put("total", all.length()));
    }

    private Response createCall(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        int clinicNo;
        try {
            clinicNo = Integer.parseInt(req.param("clinic_no"));
        } catch (NumberFormatException e) {
            clinicNo = -1;
        }
        if (req.param("cellphone") == null || !req.param("cellphone").matches("1\\d{10}")) {
            return Response.error(400, "请输入正确的手机号码");
        }
        if (doctorsOfClinic(clinicNo).isEmpty()) {
            return Response.error(400, "该科室暂无医生在线");
        }
        EmergencyCall call = new EmergencyCall();
        call.id = newId();
        call.user = req.sessionUser;
        call.clinicNo = clinicNo;
        call.cellphone = req.param("cellphone");
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date now = new Date();
        call.created = time.format(now);
        call.deadline = time.format(new Date(now.getTime() + 60 * 60 * 1000));
        calls.put(call.id, call);
        return Response.json(new JSONObject().put("id", call.id));
    }

    private EmergencyCall callOf(Request req, String id) {
        EmergencyCall call = calls.get(id);
        return call == null || !call.user.equals(req.sessionUser) ? null : call;
    }

    /** The call's doctors so far: each poll of a paid waiting call adds one reply, up to three. */
    private Response waitingInfo(Request req, Matcher m) throws JSONException {
        EmergencyCall call = callOf(req, m.group(1));
        if (call == null) {
            return Response.error(404, "呼叫不存在");
        }
        List<JSONObject> clinicDoctors = doctorsOfClinic(call.clinicNo);
        synchronized (call) {
            if ("n".equals(call.status) && paidFor("emergency_call", call.id)) {
                call.polls++;
                for (JSONObject d : clinicDoctors) {
                    if (call.replied.size() >= Math.min(3, call.polls - 1)) {
                        break;
                    }
                    if (!call.replied.contains(d.optString("id"))) {
                        call.replied.add(d.optString("id"));
                    }
                }
            }
        }
        JSONArray doctors = new JSONArray();
        for (String id : call.replied) {
            doctors.put(server.doctors.doctor(id));
        }
        return Response.json(new JSONObject().put("online_doctor_num", clinicDoctors.size())
                .put("doctor_list", doctors).put("deadline", call.deadline));
    }

    /** The user picks one of the doctors who replied. */
    private Response confirmCall(Request req, Matcher m) throws JSONException {
        EmergencyCall call = callOf(req, m.group(1));
        if (call == null) {
            return Response.error(404, "呼叫不存在");
        }
        String doctorId = req.param("doctor_id");
        if (!"n".equals(call.status) || !call.replied.contains(doctorId)) {
            return Response.error(400, "该医生未回应此呼叫");
        }
        call.doctorId = doctorId;
        call.status = "a";
        return Response.json(callJson(call));
    }

    /** Giving up refunds the call (r); a call that took place cannot be given up. */
    private Response cancelCall(Request req, Matcher m) throws JSONException {
        EmergencyCall call = callOf(req, m.group(1));
        if (call == null) {
            return Response.error(404, "呼叫不存在");
        }
        if ("c".equals(call.status)) {
            return Response.error(400, "通话已完成");
        }
        call.status = "r";
        return Response.json(callJson(call));
    }

    private Response callDetail(Request req, Matcher m) throws JSONException {
        EmergencyCall call = callOf(req, m.group(1));
        return call == null ? Response.error(404, "呼叫不存在") : Response.json(callJson(call));
    }

    private JSONObject callJson(EmergencyCall call) throws JSONException {
        String clinicName = "";
        JSONArray clinics = server.doctors.clinics();
        for (int i = 0; i < clinics.length(); i++) {
            JSONObject c = clinics.optJSONObject(i);
            if (c.optInt("clinic_no", -1) == call.clinicNo) {
                clinicName = c.optString("clinic_name");
            }
        }
        boolean paid = paidFor("emergency_call", call.id);
        JSONObject out = new JSONObject().put("id", call.id).put("clinic_no", String.valueOf(call.clinicNo))
                .put("clinic_name", clinicName).put("created_time", call.created).put("deadline", call.deadline)
                .put("status", call.status).put("cellphone", call.cellphone).put("username", call.user)
                .put("service_phone", "").put("price", paid ? emergencyCallPrice : 0)
                .put("service_price", "c".equals(call.status) ? emergencyCallPrice : 0)
                .put("content", "").put("remark", "").put("hint", "");
        if (call.doctorId != null) {
            out.put("doctor", server.doctors.doctor(call.doctorId));
        }
        return out;
    }

    // ---- Custom demand ----

    /**
     * One custom demand (悬赏). checkStatus: c under review, p published (doctorNum doctors can
     * help), r refused; the review is the test's to set.
     */
    public static class Reward {
        public int id;
        public String user;
        public String text = "";
        public final List<String> images = new ArrayList<>();
        public String cellphone;
        public int prize;
        public String created;
        public volatile String checkStatus = "c";
        public volatile int doctorNum;
    }

    public final Map<Integer, Reward> rewards = new ConcurrentHashMap<>();

    /** The reward as its owner sees it (with the phone) or as others see it (without). */
    private JSONObject rewardJson(Reward r, boolean mine) throws JSONException {
        JSONObject out = new JSONObject().put("id", r.id).put("content", r.text).put("prize", r.prize)
                .put("image_list", new JSONArray(r.images)).put("created_time", r.created)
                .put("check_status", r.checkStatus).put("status", r.checkStatus).put("doctor_num", r.doctorNum)
                .put("user", new JSONObject().put("username", r.user.replaceAll("^@mat@(\\d{3})\\d+", "$1****")));
        if (mine) {
            out.put("cellphone", r.cellphone);
        }
        return out;
    }

    /** The reference samples, then the published demands of all users, newest first. */
    private Response rewardSamples(Request req, Matcher m) throws JSONException {
        JSONArray out = server.data.array("services/reward_samples");
        List<Reward> published = new ArrayList<>();
        for (Reward r : rewards.values()) {
            if ("p".equals(r.checkStatus)) {
                published.add(r);
            }
        }
        published.sort(Comparator.comparing((Reward r) -> r.id).reversed());
        for (Reward r : published) {
            out.put(rewardJson(r, false));
        }
        return Response.json(out);
    }

    /** content (posts: text, image), cellphone, prize above 0; under review (c) until checked. */
    private Response createReward(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        AddReg parsed = new AddReg();
        readContent(req.param("content"), parsed);
        int prize;
        try {
            prize = Integer.parseInt(req.param("prize"));
        } catch (NumberFormatException e) {
            prize = 0;
        }
        if (parsed.text.trim().isEmpty()) {
            return Response.error(400, "请填写求助内容");
        }
        if (req.param("cellphone") == null || !req.param("cellphone").matches("1\\d{10}")) {
            return Response.error(400, "请输入正确的手机号码");
        }
        if (prize <= 0) {
            return Response.error(400, "请输入正确的悬赏金额");
        }
        Reward r = new Reward();
        r.id = Integer.parseInt(newId());
        r.user = req.sessionUser;
        r.text = parsed.text;
        r.images.addAll(parsed.images);
        r.cellphone = req.param("cellphone");
        r.prize = prize;
        r.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        rewards.put(r.id, r);
        return Response.json(rewardJson(r, true));
    }

    /** The user's own demand, or a published one of another user. */
    private Response rewardDetail(Request req, Matcher m) throws JSONException {
        Reward r = rewards.get(Integer.parseInt(m.group(1)));
        boolean mine = r != null && r.user.equals(req.sessionUser);
        if (r == null || !mine && !"p".equals(r.checkStatus)) {
            JSONArray samples = server.data.array("services/reward_samples");
            for (int i = 0; i < samples.length(); i++) {
                if (samples.getJSONObject(i).optString("id").equals(m.group(1))) {
                    return Response.json(samples.getJSONObject(i));
                }
            }
            return Response.error(404, "求助信息不存在");
        }
        return Response.json(rewardJson(r, mine));
    }

    private Response myRewards(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        List<Reward> mine = new ArrayList<>();
        for (Reward r : rewards.values()) {
            if (r.user.equals(req.sessionUser)) {
                mine.add(r);
            }
        }
        mine.sort(Comparator.comparing((Reward r) -> r.id).reversed());
        List<JSONObject> rows = new ArrayList<>();
        for (Reward r : mine) {
            rows.add(rewardJson(r, true));
        }
        return Response.json(page(rows, req));
    }

    // ---- VIP ----

    /** VIP cards a test has issued: card number to months. A card opens VIP once. */
    public final Map<String, Integer> vipCards = new ConcurrentHashMap<>();
    /** Cards used: card number to the user who used it. */
    public final Map<String, String> usedCards = new ConcurrentHashMap<>();

    /** The months of VIP the user has: paid VIP orders and used cards. */
    private int vipMonths(String user) {
        int months = 0;
        for (State.Order o : ordersOf(user, "vip")) {
            if (o.paid) {
                try {
                    months += Integer.parseInt(o.details.get("month_num"));
                } catch (NumberFormatException | NullPointerException e) {
                    // no months
                }
            }
        }
        for (Map.Entry<String, String> used : usedCards.entrySet()) {
            if (used.getValue().equals(user)) {
                months += vipCards.getOrDefault(used.getKey(), 0);
            }
        }
        return months;
    }

    private static JSONArray vipDesc() throws JSONException {
        return new JSONArray()
                .put(new JSONObject().put("title", "优先回复").put("desc", "提问优先分配医生，更快得到回复"))
                .put(new JSONObject().put("title", "不限次提问").put("desc", "会员期内向医生提问不限次数"));
    }

    /** The VIP offers: one per priced month count ("vip:<months>" in State.prices). */
    private Response vipPaymentInfo(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        JSONArray offers = new JSONArray();
        for (Map.Entry<String, Integer> price : new java.util.TreeMap<>(state.prices).entrySet()) {
            if (price.getKey().startsWith("vip:") && price.getValue() >= 0) {
                String months = price.getKey().substring(4);
                offers.put(new JSONObject().put("desc", months + "个月").put("old_price", "")
                        .put("price", price.getValue()).put("month_num", months).put("diff_price", "")
                        .put("is_selected", offers.length() == 0));
            }
        }
        return Response.json(new JSONObject().put("vip_desc", vipDesc()).put("alipay_info", offers)
                .put("tel_cost_info", new JSONArray()).put("balance", state.balanceOf(req.sessionUser))
                .put("can_use_tel_cost", false).put("phone_type", "mobile").put("can_use_unicom", false)
                .put("problem_num", 0).put("problem_subsidy", 0).put("delay_time", 0).put("service_num", 0));
    }

    private Response vipInfo(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        int months = vipMonths(req.sessionUser);
        Calendar until = Calendar.getInstance();
        until.add(Calendar.MONTH, months);
        return Response.json(new JSONObject().put("vip_status", months > 0 ? "vip" : "not_vip")
                .put("vip_type", "alipay").put("bind_phone", req.sessionUser.replace("@mat@", ""))
                .put("vip_title", months > 0 ? "续费会员" : "开通会员").put("vip_desc", vipDesc())
                .put("vip_autorenew", false)
                .put("subscribe_time_info", months > 0 ? "会员有效期至" + day().format(until.getTime()) : "")
                .put("unsubscribe_info", "").put("service_phone", "400-000-0000")
                .put("problem_num", 0).put("problem_subsidy", 0).put("delay_time", 0).put("service_num", 0)
                .put("is_wear_binding", false).put("service_info", ""));
    }

    /** A card the test issued opens its months of VIP, once. */
    private Response vipCard(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        String card = req.param("card_num") == null ? "" : req.param("card_num").trim();
        JSONObject out = new JSONObject().put("title", "").put("url", "");
        if (!vipCards.containsKey(card)) {
            return Response.json(out.put("success", false).put("error_msg", "会员卡号不正确"));
        }
        if (usedCards.putIfAbsent(card, req.sessionUser) != null) {
            return Response.json(out.put("success", false).put("error_msg", "该会员卡已被使用"));
        }
        return Response.json(out.put("success", true).put("error_msg", ""));
    }

    // ---- MAT service goods ----

    /** goodsCode, quantity and total (fen, price × quantity) of a goods of the list; unpaid. */
    private void matOrder(JSONObject in, JSONObject out, State.Account me) throws MatChannel.MatError, JSONException {
        JSONObject goods = null;
        JSONArray all = server.data.array("home/products");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).optString("goodsCode").equals(in.optString("goodsCode"))) {
                goods = all.getJSONObject(i);
            }
        }
        int quantity = in.optInt("quantity", 1);
        if (goods == null || quantity <= 0) {
            throw new MatChannel.MatError(2001, "商品不存在");
        }
        if (in.optInt("total", -1) != goods.optInt("Price") * quantity) {
            throw new MatChannel.MatError(2002, "订单金额不正确");
        }
        // Made at no cost so the clinic balance never pays it, then priced in yuan.
        State.Order o = state.newOrder("@mat@" + me.phoneNo, "mat", 0, false);
        o.cost = in.optInt("total") / 100;
        o.details.put("goodsCode", goods.optString("goodsCode"));
        o.details.put("quantity", String.valueOf(quantity));
        o.details.put("total", String.valueOf(in.optInt("total")));
        out.put("orderCode", o.id);
    }

    /** The payment of the user's MAT order: payState "0" once paid, "1" until then. */
    private void matPayments(JSONObject in, JSONObject out, State.Account me) throws JSONException {
        JSONArray list = new JSONArray();
        State.Order o = state.orders.get(in.optString("orderCode"));
        if (o != null && o.kind.equals("mat") && o.user.equals("@mat@" + me.phoneNo)) {
            list.put(new JSONObject().put("orderCode", o.id).put("payUser", me.phoneNo).put("payAccount", "")
                    .put("payFee", o.paid ? o.details.get("total") : "0")
                    .put("unpaidFee", o.paid ? "0" : o.details.get("total"))
                    .put("payState", o.paid ? "0" : "1").put("payType", "alipay")
                    .put("payTime", "").put("payFlow", "").put("returnTime", "").put("returnFee", "0"));
        }
        out.put("paymentList", list);
    }

    // ---- Add-registration ----

    /**
     * One add-registration. status: i unpaid, n waiting for the doctor (paid or free), a accepted
     * (service_code, address), r refused (reason); tests set a, r and expired.
     */
    public static class AddReg {
        public String id;
        public String user;
        public String doctorId;
        public String text = "";
        public final List<String> images = new ArrayList<>();
        public String time;
        public String cellphone;
        public String created;
        public volatile String status;
        public String serviceCode = "";
        public String address = "";
        public String reason = "";
        public boolean expired;
    }

    public final Map<String, AddReg> addRegs = new ConcurrentHashMap<>();

    /** The text and the images of a post content (FormatUtils.generatePostContent). */
    private static void readContent(String content, AddReg reg) {
        reg.text = "";
        reg.images.clear();
        try {
            JSONArray posts = new JSONArray(content);
            for (int i = 0; i < posts.length(); i++) {
                JSONObject post = posts.getJSONObject(i);
                if ("text".equals(post.optString("type"))) {
                    reg.text += post.optString("text");
                } else if ("image".equals(post.optString("type"))) {
                    reg.images.add(post.optString("file"));
                }
            }
        } catch (JSONException | NullPointerException e) {
            reg.text = content == null ? "" : content;
        }
    }

    private JSONObject addRegJson(AddReg reg) throws JSONException {
        if ("i".equals(reg.status) && paidFor("register_apply", reg.id)) {
            reg.status = "n";
        }
        return new JSONObject().put("id", reg.id).put("status", reg.status).put("content", reg.text)
                .put("image_list", new JSONArray(reg.images)).put("user_tmp_time", reg.time)
                .put("available_time", reg.time).put("cellphone", reg.cellphone).put("created_time", reg.created)
                .put("service_code", reg.serviceCode).put("address", reg.address).put("reason", reg.reason)
                .put("is_expired", reg.expired).put("hint", "").put("username", reg.user)
                .put("has_consult", false).put("has_badge", false)
                .put("doctor", server.doctors.doctor(reg.doctorId));
    }

    /** A refusal, or null when the form is good: text, time and an 11-digit phone. */
    private static String formError(Request req) {
        if (req.param("content") == null || req.param("content").trim().isEmpty()) {
            return "请填写病情描述";
        }
        if (req.param("available_time") == null || req.param("available_time").trim().isEmpty()) {
            return "请选择就诊时间";
        }
        if (req.param("cellphone") == null || !req.param("cellphone").matches("1\\d{10}")) {
            return "请输入正确的手机号码";
        }
        return null;
    }

    /** A new add-registration with a doctor who takes them; unpaid (i) when it has a price. */
    private Response createAddReg(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        JSONObject d = server.doctors.doctor(req.param("doctor_id"));
        int price = d == null ? -1 : d.optJSONObject("add_hsp_reg").optInt("price", -1);
        if (d == null || !d.optBoolean("is_registerable") || price < 0) {
            return Response.error(404, "该医生未提供预约加号服务");
        }
        String error = formError(req);
        if (error != null) {
            return Response.error(400, error);
        }
        AddReg reg = new AddReg();
        reg.id = newId();
        reg.user = req.sessionUser;
        reg.doctorId = d.optString("id");
        readContent(req.param("content"), reg);
        reg.time = req.param("available_time");
        reg.cellphone = req.param("cellphone");
        reg.created = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date());
        reg.status = price > 0 ? "i" : "n";
        addRegs.put(reg.id, reg);
        return Response.json(addRegJson(reg));
    }

    private AddReg addRegOf(Request req, Matcher m) {
        AddReg reg = addRegs.get(m.group(1));
        return reg == null || !reg.user.equals(req.sessionUser) ? null : reg;
    }

    /** The user's changes while the doctor has not answered (not a, r or expired). */
    private Response updateAddReg(Request req, Matcher m) throws JSONException {
        AddReg reg = addRegOf(req, m);
        if (reg == null) {
            return Response.error(404, "预约不存在");
        }
        if ("a".equals(reg.status) || "r".equals(reg.status) || reg.expired) {
            return Response.error(400, "预约已处理，不能修改");
        }
        String error = formError(req);
        if (error != null) {
            return Response.error(400, error);
        }
        readContent(req.param("content"), reg);
        reg.time = req.param("available_time");
        reg.cellphone = req.param("cellphone");
        return Response.json(addRegJson(reg));
    }

    private Response addRegDetail(Request req, Matcher m) throws JSONException {
        AddReg reg = addRegOf(req, m);
        return reg == null ? Response.error(404, "预约不存在") : Response.json(addRegJson(reg));
    }

    /** The user's add-registrations, newest first. */
    private Response myAddRegs(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        List<JSONObject> rows = new ArrayList<>();
        List<AddReg> mine = new ArrayList<>();
        for (AddReg reg : addRegs.values()) {
            if (reg.user.equals(req.sessionUser)) {
                mine.add(reg);
            }
        }
        mine.sort(Comparator.comparing((AddReg r) -> Integer.parseInt(r.id)).reversed());
        for (AddReg reg : mine) {
            rows.add(addRegJson(reg));
        }
        return Response.json(page(rows, req));
    }

    // ---- Recharge ----

    /** The balance, with the paid recharge orders credited once. */
    private Response balance(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        synchronized (state) {
            for (State.Order o : state.orders.values()) {
                if (o.user.equals(req.sessionUser) && o.kind.equals("balance") && o.paid
                        && o.details.remove("credit") != null) {
                    state.balances.put(o.user, state.balanceOf(o.user) + o.cost);
                }
            }
        }
        return Response.json(new JSONObject().put("balance", state.balanceOf(req.sessionUser)));
    }

    /** A recharge of cost yuan (a whole number above 0), unpaid; its number is order_no. */
    private Response addBalanceOrder(Request req, Matcher m) throws JSONException {
        if (req.sessionUser == null) {
            return Response.error(401, "请先登录");
        }
        int cost;
        try {
            cost = Integer.parseInt(req.param("cost"));
        } catch (NumberFormatException e) {
            cost = 0;
        }
        if (cost <= 0) {
            return Response.error(400, "请输入正确的充值金额");
        }
        // Made at no cost so the balance never pays its own recharge, then priced.
        State.Order o = state.newOrder(req.sessionUser, "balance", 0, false);
        o.cost = cost;
        o.details.put("credit", "1");
        o.details.put("type", String.valueOf(req.param("type")));
        return Response.json(new JSONObject().put("order_no", o.id));
    }
}

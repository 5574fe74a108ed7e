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
     * The doctor as this user sees it on the doctor page: family_doc is_in with start_date and
     * end_date while a paid private-doctor order of the user runs (fweek 7, fmonth 30, fquarter 90
     * days from the order's day).
     */
    public JSONObject withServices(JSONObject doctor, String user) throws JSONException {
        JSONObject family = doctor.optJSONObject("family_doc");
        if (user == null || family == null) {
            return doctor;
        }
        String today = day().format(new Date());
        for (State.Order o : ordersOf(user, "family_doctor")) {
            if (!o.paid || !doctor.optString("id").equals(o.details.get("doctor_id"))) {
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
                family.put("is_in", true).put("start_date", o.details.get("created"))
                        .put("end_date", day().format(end.getTime()));
                break;
            }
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

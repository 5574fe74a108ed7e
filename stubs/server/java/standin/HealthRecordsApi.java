/*
 * Part of the backend stand-in (stubs/server, see BackendServer): family health records: members, devices, data points, profiles.
 * Registers its REST routes and MAT types with the server and keeps its own state.
 *
 * Members (MAT "monitored objects") belong to the account that added them. Each member has
 * devices, one per measure type (4 temperature .. 8 fetal heart), each with an sdDeviceID and a
 * secret sdDeviceKey. Readings are posted as the data-point host does
 * (POST /devices/<sdDeviceID>/datapoints, header api-key = the device's key, body
 * {"datastreams":[{"id","datapoints":[{"at":"yyyy-MM-ddTHH:mm:ss","value"}]}]}) and read back with
 * MSG_QUERY_DATAPOINT_NO_LIMIT_REQ over a time window, "at" as "yyyy-MM-dd HH:mm:ss.SSS".
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;

import standin.BackendServer.Request;
import standin.BackendServer.Response;
import standin.MatChannel.MatError;
import standin.State.Account;

public class HealthRecordsApi {
    /** One family member of an account. */
    public static class Member {
        public int objectID;
        public String owner;
        public String objectName = "";
        public long birthday;
        /** "1" male, "2" female. */
        public String sex = "1";
        public String relation = "";
        public String objectPhoto = "";
        /** Tracked measures, "1,2,…" (1 wendu … 5 taixing). */
        public String dimensionList = "";
        public String height = "";
        public String weight = "";
        public String desc = "";

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("objectID", objectID).put("objectName", objectName)
                    .put("birthday", birthday).put("sex", sex).put("relation", relation)
                    .put("objectPhoto", objectPhoto).put("dimensionList", dimensionList)
                    .put("isOwner", 0).put("height", height).put("weight", weight).put("desc", desc)
                    .put("appType", "").put("alertsettings", new JSONArray());
        }
    }

    /** One measuring device of a member. */
    public static class Device {
        public int deviceID;
        public int objectID;
        public int deviceType;
        public String deviceName = "";
        public String sdDeviceID;
        public String sdDeviceKey;
        public String deviceSN = "";
        public String deviceIMEI = "";
        public String devicePhoneNo = "";
        public long createTime;

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("deviceID", deviceID).put("objectID", objectID)
                    .put("deviceType", deviceType).put("deviceName", deviceName)
                    .put("sdDeviceID", sdDeviceID).put("sdDeviceKey", sdDeviceKey)
                    .put("deviceSN", deviceSN).put("deviceIMEI", deviceIMEI)
                    .put("devicePhoneNo", devicePhoneNo).put("desc", "").put("createTime", createTime);
        }
    }

    /** One stored reading: its data stream ("wendu" …), time and value as posted. */
    public static class DataPoint {
        public String stream;
        public long at;
        public String value;
    }

    /** A question asked about a member: the ask area (AskApi) adds one as each question is asked. */
    public static class MemberQuestion {
        public int objectID;
        public String questionID;
        public String content;
        public long time;
    }

    public final Map<Integer, Member> members = new ConcurrentHashMap<>();
    public final Map<Integer, Device> devices = new ConcurrentHashMap<>();
    /** The questions asked about members, newest last; the thread itself is the ask area's. */
    public final List<MemberQuestion> questions = new CopyOnWriteArrayList<>();
    /** Every MSG_UPDATE_MONITORED_OBJECT_REQ accepted, in order, as the app sent it. */
    public final List<JSONObject> updates = new CopyOnWriteArrayList<>();
    /** Data points by deviceID. */
    public final Map<Integer, List<DataPoint>> dataPoints = new ConcurrentHashMap<>();
    private final AtomicInteger lastId = new AtomicInteger(100);

    private final BackendServer server;

    HealthRecordsApi(BackendServer server) {
        this.server = server;
        MatChannel mat = server.mat;
        mat.on("MSG_QUERY_MONITORED_OBJECT_REQ", (in, out, me) -> {
            String ids = in.optString("objects");
            JSONArray list = new JSONArray();
            for (Member m : membersOf(me)) {
                if (ids.isEmpty() || ("," + ids + ",").contains("," + m.objectID + ",")) {
                    list.put(m.toJson());
                }
            }
            out.put("objects", list);
        });
        mat.on("MSG_ADD_MONITORED_OBJECT_REQ", (in, out, me) -> {
            if (in.optString("objectName").trim().isEmpty()) {
                throw new MatError(2001, "请填写成员称呼");
            }
            Member m = new Member();
            m.objectID = lastId.incrementAndGet();
            m.owner = me.phoneNo;
            update(m, in);
            members.put(m.objectID, m);
            out.put("objectID", m.objectID);
        });
        mat.on("MSG_UPDATE_MONITORED_OBJECT_REQ", (in, out, me) -> {
            update(member(me, in.optInt("objectID")), in);
            updates.add(in);
        });
        mat.on("MSG_DELETE_MONITORED_OBJECT_REQ", (in, out, me) -> {
            Member m = member(me, in.optInt("objectID"));
            members.remove(m.objectID);
            for (Device d : new ArrayList<>(devices.values())) {
                if (d.objectID == m.objectID) {
                    devices.remove(d.deviceID);
                    dataPoints.remove(d.deviceID);
                }
            }
        });
        mat.on("MSG_QUERY_DEVICE_REQ", (in, out, me) -> {
            int type = in.optInt("deviceType");
            String objects = "," + in.optString("objectID") + ",";
            String ids = "," + in.optString("devicesID") + ",";
            JSONArray list = new JSONArray();
            for (Device d : devicesOf(me)) {
                if ((type == 0 || d.deviceType == type)
                        && (objects.equals(",,") || objects.contains("," + d.objectID + ","))
                        && (ids.equals(",,") || ids.contains("," + d.deviceID + ","))) {
                    list.put(d.toJson());
                }
            }
            out.put("devices", list);
        });
        mat.on("MSG_ADD_DEVICE_REQ", (in, out, me) -> {
            Member m = member(me, in.optInt("objectID"));
            int type = in.optInt("deviceType");
            if (type < 1 || type > 8) {
                throw new MatError(2003, "不支持的设备类型");
            }
            Device d = addDevice(m.objectID, type);
            d.deviceName = in.optString("deviceName");
            d.deviceSN = in.optString("deviceSN");
            d.deviceIMEI = in.optString("deviceIMEI");
            d.devicePhoneNo = in.optString("devicePhoneNo");
            JSONObject json = d.toJson();
            for (java.util.Iterator<String> it = json.keys(); it.hasNext(); ) {
                String k = it.next();
                out.put(k, json.get(k));
            }
        });
        mat.on("MSG_DELETE_DEVICE_REQ", (in, out, me) -> {
            Device d = device(me, in.optInt("deviceID"));
            devices.remove(d.deviceID);
            dataPoints.remove(d.deviceID);
        });
        mat.on("MSG_QUERY_DATAPOINT_NO_LIMIT_REQ", (in, out, me) -> queryDataPoints(device(me, in.optInt("deviceID")), in, out));
        mat.on("MSG_UPLOAD_PHOTO_REQ", this::uploadPhoto);
        mat.on("MSG_GET_QUESTION_RECORD_BY_OBJECTID_REQ", (in, out, me) -> {
            // The member's questions, each with its thread as the ask area (AskApi) keeps it.
            Member m = member(me, in.optInt("objectID"));
            JSONArray list = new JSONArray();
            for (MemberQuestion mq : questions) {
                AskApi.Question q = server.ask.questions.get(mq.questionID);
                if (mq.objectID == m.objectID && q != null && q.user.equals(me.phoneNo)) {
                    list.put(q.toJson());
                }
            }
            out.put("questionList", list);
        });
        server.rest.route("POST", "/devices/([^/]+)/datapoints", this::postDataPoints);
    }

    /** A member of the account, as if the app had added it (for tests to start from). */
    public Member addMember(String owner, String name, long birthday, String sex, String dimensionList) {
        Member m = new Member();
        m.objectID = lastId.incrementAndGet();
        m.owner = owner;
        m.objectName = name;
        m.birthday = birthday;
        m.sex = sex;
        m.dimensionList = dimensionList;
        members.put(m.objectID, m);
        return m;
    }

    /** A device of a member's measure type (4 temperature … 8 fetal heart), with its own key. */
    public Device addDevice(int objectID, int deviceType) {
        Device d = new Device();
        d.deviceID = lastId.incrementAndGet();
        d.objectID = objectID;
        d.deviceType = deviceType;
        d.sdDeviceID = String.valueOf(500000 + d.deviceID);
        d.sdDeviceKey = UUID.randomUUID().toString().replace("-", "");
        d.createTime = System.currentTimeMillis();
        devices.put(d.deviceID, d);
        return d;
    }

    /** A reading as the data-point host stores it: the value is the app's quoted JSON text. */
    public DataPoint addPoint(Device d, String stream, long at, String valueJson) {
        DataPoint p = new DataPoint();
        p.stream = stream;
        p.at = at;
        p.value = "\"" + valueJson + "\"";
        dataPoints.computeIfAbsent(d.deviceID, k -> new CopyOnWriteArrayList<>()).add(p);
        return p;
    }

    /** The members of an account, in the order they were added. */
    public List<Member> membersOf(Account me) {
        List<Member> list = new ArrayList<>();
        for (Member m : members.values()) {
            if (m.owner.equals(me.phoneNo)) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparingInt(m -> m.objectID));
        return list;
    }

    /** The data points stored for a member's measure ("wendu" …), oldest first. */
    public List<DataPoint> pointsOf(int objectID, String stream) {
        List<DataPoint> list = new ArrayList<>();
        for (Device d : devices.values()) {
            if (d.objectID == objectID && dataPoints.containsKey(d.deviceID)) {
                for (DataPoint p : dataPoints.get(d.deviceID)) {
                    if (p.stream.equals(stream)) {
                        list.add(p);
                    }
                }
            }
        }
        list.sort(Comparator.comparingLong(p -> p.at));
        return list;
    }

    private List<Device> devicesOf(Account me) {
        List<Device> list = new ArrayList<>();
        for (Device d : devices.values()) {
            Member m = members.get(d.objectID);
            if (m != null && m.owner.equals(me.phoneNo)) {
                list.add(d);
            }
        }
        list.sort(Comparator.comparingInt(d -> d.deviceID));
        return list;
    }

    private Member member(Account me, int objectID) throws MatError {
        Member m = members.get(objectID);
        if (m == null || !m.owner.equals(me.phoneNo)) {
            throw new MatError(2002, "该成员不存在");
        }
        return m;
    }

    private Device device(Account me, int deviceID) throws MatError {
        Device d = devices.get(deviceID);
        if (d == null) {
            throw new MatError(2004, "该设备不存在");
        }
        member(me, d.objectID);
        return d;
    }

    private static void update(Member m, JSONObject in) {
        m.objectName = in.optString("objectName", m.objectName);
        m.birthday = in.optLong("birthday", m.birthday);
        m.sex = in.optString("sex", m.sex);
        m.relation = in.optString("relation", m.relation);
        m.objectPhoto = in.optString("objectPhoto", m.objectPhoto);
        m.dimensionList = in.optString("dimensionList", m.dimensionList);
        m.height = in.optString("height", m.height);
        m.weight = in.optString("weight", m.weight);
        m.desc = in.optString("desc", m.desc);
    }

    /** The points of the window [startTime, startTime + duration s], newest first under sort -1. */
    private void queryDataPoints(Device d, JSONObject in, JSONObject out) throws JSONException {
        long from = in.has("startTime") ? Long.parseLong(in.optString("startTime", "0")) : Long.MIN_VALUE;
        long to = in.has("duration") ? from + Long.parseLong(in.optString("duration", "0")) * 1000 : Long.MAX_VALUE;
        List<DataPoint> window = new ArrayList<>();
        for (DataPoint p : dataPoints.getOrDefault(d.deviceID, new ArrayList<>())) {
            if (p.at >= from && p.at <= to) {
                window.add(p);
            }
        }
        window.sort(Comparator.comparingLong(p -> p.at));
        if (in.optInt("sort") < 0) {
            java.util.Collections.reverse(window);
        }
        String last = in.optString("isLastSingle", "1");
        if ((last.equals("0") || last.equals("false")) && window.size() > 1) {
            window = window.subList(in.optInt("sort") < 0 ? 0 : window.size() - 1, in.optInt("sort") < 0 ? 1 : window.size());
        }
        int total = window.size();
        int rows = in.optInt("rowsPerPage", 0);
        if (rows > 0) {
            int start = Math.min(total, Math.max(0, in.optInt("pageNum", 1) - 1) * rows);
            window = window.subList(start, Math.min(total, start + rows));
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Map<String, JSONArray> streams = new java.util.LinkedHashMap<>();
        for (DataPoint p : window) {
            streams.computeIfAbsent(p.stream, k -> new JSONArray())
                    .put(new JSONObject().put("at", fmt.format(p.at)).put("value", p.value));
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONArray> e : streams.entrySet()) {
            list.put(new JSONObject().put("id", e.getKey()).put("datapoints", e.getValue()));
        }
        out.put("datastreams", list).put("totalNum", total);
    }

    /** The data-point host: the device's key must come as the api-key header. */
    private Response postDataPoints(Request req, Matcher path) throws Exception {
        Device d = null;
        for (Device each : devices.values()) {
            if (each.sdDeviceID.equals(path.group(1))) {
                d = each;
            }
        }
        if (d == null) {
            return Response.json(new JSONObject().put("errno", 3).put("error", "device not found"));
        }
        if (!d.sdDeviceKey.equals(req.headers.getFirst("api-key"))) {
            return Response.json(new JSONObject().put("errno", 2).put("error", "auth failed"));
        }
        JSONArray streams;
        try {
            streams = new JSONObject(req.bodyText()).getJSONArray("datastreams");
        } catch (JSONException e) {
            return Response.json(new JSONObject().put("errno", 4).put("error", "invalid datastreams"));
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        List<DataPoint> added = new ArrayList<>();
        for (int i = 0; i < streams.length(); i++) {
            JSONObject s = streams.getJSONObject(i);
            JSONArray points = s.getJSONArray("datapoints");
            for (int j = 0; j < points.length(); j++) {
                DataPoint p = new DataPoint();
                p.stream = s.getString("id");
                try {
                    p.at = fmt.parse(points.getJSONObject(j).getString("at")).getTime();
                } catch (ParseException e) {
                    return Response.json(new JSONObject().put("errno", 4).put("error", "invalid at"));
                }
                p.value = points.getJSONObject(j).get("value").toString();
                added.add(p);
            }
        }
        List<DataPoint> stored = dataPoints.computeIfAbsent(d.deviceID, k -> new CopyOnWriteArrayList<>());
        for (DataPoint p : added) {
            stored.removeIf(old -> old.stream.equals(p.stream) && old.at == p.at);
            stored.add(p);
        }
        return Response.json(new JSONObject().put("errno", 0).put("error", "succ"));
    }

    /** A member's photo (type 2 with info.objectID) or another image: stored, answered with its URL. */
    private void uploadPhoto(JSONObject in, JSONObject out, Account me) throws MatError, JSONException {
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(in.optString("file"));
        } catch (IllegalArgumentException e) {
            throw new MatError(2005, "图片格式错误");
        }
        if (bytes.length == 0) {
            throw new MatError(2005, "图片格式错误");
        }
        JSONObject info = in.optJSONObject("info");
        if (info != null) {
            member(me, info.optInt("objectID"));
        }
        String path = "upload/" + UUID.randomUUID().toString().replace("-", "") + ".jpg";
        server.state.media.put(path, bytes);
        out.put("url", BackendServer.HOST + "/media/" + path);
    }
}

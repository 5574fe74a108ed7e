/*
 * Part of the backend stand-in (stubs/server, see BackendServer): knowledge: search, disease, drug and checkup pages, nearby hospitals, pharmacies and doctors.
 * Registers its REST routes and MAT types with the server and keeps its own state.
 *
 * Reference data under stubs/server/data/knowledge: diseases (with the symptom ids of the app's
 * res/raw symptom lists, the drugs and checkups that treat or find them), drugs (ids = the order
 * numbers of res/raw/simple_drug), checkups, problems (asked questions answered by a doctor of
 * server.doctors), pedia (encyclopedia pages), hospitals and pharmacies (with positions). Search,
 * self-check, similar questions and distances are computed from the request.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;

import standin.BackendServer.Request;
import standin.BackendServer.Response;

public class KnowledgeApi {
    /** Doctors and hospitals farther than this from the asker are not "nearby" (metres). */
    public static final int NEARBY_RADIUS = 50000;

    private final BackendServer server;

    // The knowledge items; tests may add or remove some (e.g. to make a page fail to load).
    public final List<JSONObject> diseases = new CopyOnWriteArrayList<>();
    public final List<JSONObject> drugs = new CopyOnWriteArrayList<>();
    public final List<JSONObject> checkups = new CopyOnWriteArrayList<>();
    public final List<JSONObject> problems = new CopyOnWriteArrayList<>();
    public final List<JSONObject> pedia = new CopyOnWriteArrayList<>();
    public final List<JSONObject> hospitals = new CopyOnWriteArrayList<>();
    public final List<JSONObject> pharmacies = new CopyOnWriteArrayList<>();
    /** The queries the app searched, in order ("type:query" for the level-2 searches). */
    public final List<String> searches = new CopyOnWriteArrayList<>();

    KnowledgeApi(BackendServer server) {
        this.server = server;
        load("diseases", diseases);
        load("drugs", drugs);
        load("checkups", checkups);
        load("problems", problems);
        load("pedia", pedia);
        load("hospitals", hospitals);
        load("pharmacies", pharmacies);
        server.rest.route("POST", "/api/v4/problem_search", (r, m) -> search(r.param("query")));
        server.rest.route("POST", "/api/v4/problem_search/(\\w+)", this::level2Search);
        server.rest.route("GET", "/api/v4/self_check", this::selfCheck);
        server.rest.route("GET", "/api/v4/disease_detail/(\\w+)", (r, m) -> item(diseases, m.group(1), "疾病"));
        server.rest.route("GET", "/api/drugdetail/(\\w+)", (r, m) -> item(drugs, m.group(1), "药品"));
        server.rest.route("GET", "/api/checkup/(\\w+)", (r, m) -> item(checkups, m.group(1), "检查项目"));
        server.rest.route("GET", "/api/v4/similar_problem", this::similarProblems);
        server.rest.route("POST", "/api/v4/similar_problem", this::similarProblems);
        server.rest.route("GET", "/webapp/pedia/(\\w+)", this::pediaPage);
        server.rest.route("GET", "/api/hospital/nearby", this::nearbyHospitals);
        server.rest.route("GET", "/api/v4/nearby/doctor/search", this::nearbyDoctors);
        // The map search the pharmacy list asks (GetNearbyPharmacyOperation, host pharmacy_search_host).
        server.rest.route("GET", "/engine/api/search/json", this::mapSearch);
        server.rest.route("GET", "/api/s2gps", this::mapToGps);
    }

    private void load(String name, List<JSONObject> into) {
        try {
            JSONArray all = server.data.array("knowledge/" + name);
            for (int i = 0; i < all.length(); i++) {
                into.add(all.getJSONObject(i));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- Accessors ----

    public JSONObject byId(List<JSONObject> items, String id) {
        for (JSONObject o : items) {
            if (o.optString("id").equals(id)) {
                return o;
            }
        }
        return null;
    }

    private static String nameOf(JSONObject o) {
        return o.has("chinese_name") ? o.optString("chinese_name") : o.optString("name");
    }

    /** The item named exactly (or by an alias), or null. */
    private JSONObject byName(List<JSONObject> items, String name) {
        for (JSONObject o : items) {
            if (names(o).contains(name)) {
                return o;
            }
        }
        return null;
    }

    private static List<String> names(JSONObject o) {
        List<String> out = new ArrayList<>();
        out.add(nameOf(o));
        Object alias = o.opt("alias");
        if (alias instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) alias).length(); i++) {
                out.add(((JSONArray) alias).optString(i));
            }
        } else if (alias instanceof String && !((String) alias).isEmpty()) {
            out.add((String) alias);
        }
        return out;
    }

    /** Items whose name or alias the query contains, or which contain the whole query. */
    private static List<JSONObject> named(List<JSONObject> items, String query) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : items) {
            for (String n : names(o)) {
                if (!n.isEmpty() && (query.contains(n) || n.contains(query))) {
                    out.add(o);
                    break;
                }
            }
        }
        return out;
    }

    /** The words of a query: split at spaces and punctuation. */
    private static List<String> words(String query) {
        List<String> out = new ArrayList<>();
        for (String w : query.split("[\\s,，、。;；:：?？!！]+")) {
            if (!w.isEmpty()) {
                out.add(w);
            }
        }
        return out;
    }

    private static List<String> strings(JSONArray a) {
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) {
            out.add(a.optString(i));
        }
        return out;
    }

    // ---- Search (SmartSearchOperation, Level2SearchOperation) ----

    /** The typed blocks for a query: the items it names, else the diseases whose symptoms it names. */
    Response search(String query) throws JSONException {
        query = query == null ? "" : query.trim();
        searches.add(query);
        JSONArray blocks = new JSONArray();
        if (query.isEmpty()) {
            return Response.json(blocks);
        }
        List<JSONObject> foundDiseases = named(diseases, query);
        List<JSONObject> foundDrugs = named(drugs, query);
        List<JSONObject> foundCheckups = named(checkups, query);
        List<JSONObject> predicted = new ArrayList<>();
        if (foundDiseases.isEmpty() && foundDrugs.isEmpty() && foundCheckups.isEmpty()) {
            predicted = bySymptomWords(query);
        }
        if (!predicted.isEmpty()) {
            JSONArray result = new JSONArray();
            for (JSONObject d : predicted) {
                result.put(new JSONObject().put("id", d.getString("id")).put("name", d.getString("name"))
                        .put("msg", d.optString("symptoms")).put("rate", d.getDouble("rate"))
                        .put("count", problemsAbout(d).size()).put("type", "disease"));
            }
            blocks.put(block("DISEASE_PREDICT", "可能的疾病").put("result", result));
        }
        for (JSONObject d : foundDiseases) {
            diseaseBlocks(d, blocks);
        }
        for (JSONObject d : foundDrugs) {
            drugBlocks(d, blocks);
        }
        for (JSONObject c : foundCheckups) {
            blocks.put(desc("CHECKUP_DESC", c, c.optString("introduct")));
        }
        List<JSONObject> about = new ArrayList<>(foundDiseases);
        about.addAll(predicted);
        pediaBlock(about, query, blocks);
        problemsBlock(matchingProblems(about, query, null), blocks);
        return Response.json(blocks);
    }

    /**
     * A search about one chosen item: type disease / self_disease, drug / self_drug or checkup,
     * found by the posted id, else by the posted name or the query; other types search the query.
     */
    private Response level2Search(Request req, Matcher m) throws JSONException {
        String type = m.group(1);
        String query = req.param("query") == null ? "" : req.param("query");
        String id = req.param("id");
        String name = req.param("name") != null && !req.param("name").isEmpty() ? req.param("name") : query;
        List<JSONObject> items = type.endsWith("disease") ? diseases : type.endsWith("drug") ? drugs
                : type.equals("checkup") ? checkups : null;
        if (items == null) {
            return search(query);
        }
        searches.add(type + ":" + query);
        JSONObject item = id != null && !id.isEmpty() ? byId(items, id) : byName(items, name);
        JSONArray blocks = new JSONArray();
        if (item == null) {
            return Response.json(blocks);
        }
        if (items == diseases) {
            diseaseBlocks(item, blocks);
            pediaBlock(Arrays.asList(item), "", blocks);
            problemsBlock(matchingProblems(Arrays.asList(item), "", null), blocks);
        } else if (items == drugs) {
            drugBlocks(item, blocks);
            problemsBlock(matchingProblems(diseasesTreatedBy(item), nameOf(item), null), blocks);
        } else {
            blocks.put(desc("CHECKUP_DESC", item, item.optString("introduct")));
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject d : diseases) {
                if (strings(d.optJSONArray("checkup_ids")).contains(item.getString("id"))) {
                    found.add(d);
                }
            }
            problemsBlock(matchingProblems(found, nameOf(item), null), blocks);
        }
        return Response.json(blocks);
    }

    private static JSONObject block(String type, String title) throws JSONException {
        return new JSONObject().put("type", type).put("name", title);
    }

    private static JSONObject desc(String type, JSONObject item, String text) throws JSONException {
        return block(type, nameOf(item)).put("id", item.getString("id")).put("desc", text);
    }

    /** Description, what treats and finds it, the doctors for it and a way to doctors nearby. */
    private void diseaseBlocks(JSONObject d, JSONArray blocks) throws JSONException {
        blocks.put(desc("DISEASE_DESC", d, d.optString("description")));
        JSONArray treats = new JSONArray();
        for (String id : strings(d.optJSONArray("drug_ids"))) {
            JSONObject drug = byId(drugs, id);
            if (drug != null) {
                treats.put(new JSONObject().put("id", id).put("name", nameOf(drug)).put("type", "drug")
                        .put("info", "药品"));
            }
        }
        for (String id : strings(d.optJSONArray("checkup_ids"))) {
            JSONObject c = byId(checkups, id);
            if (c != null) {
                treats.put(new JSONObject().put("id", id).put("name", nameOf(c)).put("type", "checkup")
                        .put("info", "检查"));
            }
        }
        if (treats.length() > 0) {
            blocks.put(block("TREAT_INFO", "治疗和检查").put("result", treats));
        }
        JSONArray docs = new JSONArray();
        List<String> departments = strings(d.optJSONArray("department"));
        JSONArray all = server.doctors.all();
        for (int i = 0; i < all.length(); i++) {
            JSONObject doc = all.getJSONObject(i);
            if (doc.optString("good_at").contains(d.getString("name"))) {
                docs.put(doc);
            }
        }
        if (docs.length() > 0) {
            blocks.put(block("DOCTOR_LIST", "擅长" + d.getString("name") + "的医生").put("result", docs));
        }
        if (!departments.isEmpty()) {
            blocks.put(block("NEARBY_DOC", "附近的医生").put("desc", "查看附近的" + departments.get(0) + "医生")
                    .put("keyword", departments.get(0)));
        }
    }

    /** Description, the diseases it treats, and a way to pharmacies nearby. */
    private void drugBlocks(JSONObject drug, JSONArray blocks) throws JSONException {
        blocks.put(desc("DRUG_DESC", drug, drug.optString("effects")));
        JSONArray terms = new JSONArray();
        for (JSONObject d : diseasesTreatedBy(drug)) {
            terms.put(new JSONObject().put("type", "disease").put("id", d.getString("id"))
                    .put("name", d.getString("name")));
        }
        if (terms.length() > 0) {
            blocks.put(block("TERM_LINK", "可治疗的疾病").put("result", terms));
        }
        blocks.put(block("NEARBY_DRUG_STORE", "附近药店").put("desc", "查看附近的药店"));
    }

    private List<JSONObject> diseasesTreatedBy(JSONObject drug) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : diseases) {
            if (strings(d.optJSONArray("drug_ids")).contains(drug.optString("id"))) {
                out.add(d);
            }
        }
        return out;
    }

    /** Diseases whose symptom text holds words of the query, each with the share of words it holds. */
    private List<JSONObject> bySymptomWords(String query) throws JSONException {
        List<String> words = words(query);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : diseases) {
            int hits = 0;
            for (String w : words) {
                if (w.length() > 1 && d.optString("symptoms").contains(w)) {
                    hits++;
                }
            }
            if (hits > 0) {
                out.add(new JSONObject(d.toString()).put("rate", hits / (double) words.size()));
            }
        }
        out.sort(Comparator.comparingDouble((JSONObject o) -> -o.optDouble("rate")));
        return out;
    }

    private void pediaBlock(List<JSONObject> about, String query, JSONArray blocks) throws JSONException {
        Set<String> ids = new LinkedHashSet<>();
        for (JSONObject d : about) {
            ids.add(d.getString("id"));
        }
        JSONArray result = new JSONArray();
        for (JSONObject p : pedia) {
            if (ids.contains(p.optString("disease_id")) || (!query.isEmpty() && p.optString("title").contains(query))) {
                result.put(new JSONObject().put("id", p.getString("id")).put("title", p.getString("title"))
                        .put("msg", p.optString("msg")).put("url", p.getString("url")).put("is_favor", false));
            }
        }
        if (result.length() > 0) {
            blocks.put(block("PEDIA_INFO", "相关百科").put("result", result));
        }
    }

    private void problemsBlock(List<JSONObject> found, JSONArray blocks) throws JSONException {
        if (!found.isEmpty()) {
            JSONArray result = new JSONArray();
            for (JSONObject p : found) {
                result.put(problemJson(p));
            }
            blocks.put(block("SIMILAR_PRO", "相似问题").put("result", result));
        }
    }

    private List<JSONObject> problemsAbout(JSONObject disease) {
        return matchingProblems(Arrays.asList(disease), "", null);
    }

    /** Problems about one of the diseases, or whose question holds a word of the query. */
    private List<JSONObject> matchingProblems(List<JSONObject> about, String query, String except) {
        Set<String> ids = new LinkedHashSet<>();
        for (JSONObject d : about) {
            ids.add(d.optString("id"));
        }
        List<String> words = words(query);
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : problems) {
            if (p.optString("id").equals(except)) {
                continue;
            }
            boolean hit = ids.contains(p.optString("disease_id"));
            for (String w : words) {
                hit |= w.length() > 1 && p.optString("ask").contains(w);
            }
            if (hit) {
                out.add(p);
            }
        }
        return out;
    }

    /** A problem as the app reads it (SmartSearchProblem): id, ask, answer and the doctor. */
    private JSONObject problemJson(JSONObject p) throws JSONException {
        JSONObject doctor = server.doctors.doctor(p.optString("doctor_id"));
        return new JSONObject().put("id", p.getString("id")).put("ask", p.getString("ask"))
                .put("answer", p.getString("answer")).put("doctor", doctor == null ? new JSONObject() : doctor);
    }

    // ---- Self-check (SelfCheckQueryOperation) ----

    /**
     * gender 2 = 男, 1 = 女 (SelfCheckQueryOperation sends 3 minus its own 1 = 男); symptoms = ids of
     * the app's symptom lists. Each disease of that sex scores the share of its symptoms asked;
     * confidence is its share of all scores. other_symptoms are the matched diseases' symptoms not
     * asked yet, most shared first.
     */
    private Response selfCheck(Request req, Matcher m) throws JSONException {
        String sex = "2".equals(req.param("gender")) ? "男" : "女";
        List<String> asked = new ArrayList<>();
        for (String s : (req.param("symptoms") == null ? "" : req.param("symptoms")).split(",")) {
            if (!s.trim().isEmpty()) {
                asked.add(s.trim());
            }
        }
        searches.add("self_check:" + String.join(",", asked));
        List<JSONObject> matched = new ArrayList<>();
        double total = 0;
        for (JSONObject d : diseases) {
            if (!d.optString("sex").isEmpty() && !d.optString("sex").equals(sex)) {
                continue;
            }
            List<String> ids = strings(d.optJSONArray("symptom_ids"));
            int hits = 0;
            for (String s : asked) {
                hits += ids.contains(s) ? 1 : 0;
            }
            if (hits > 0) {
                double score = hits / (double) ids.size();
                matched.add(new JSONObject(d.toString()).put("score", score));
                total += score;
            }
        }
        matched.sort(Comparator.comparingDouble((JSONObject o) -> -o.optDouble("score")));
        JSONArray possible = new JSONArray();
        Map<String, Integer> others = new LinkedHashMap<>();
        for (JSONObject d : matched) {
            possible.put(new JSONObject().put("id", d.getString("id")).put("name", d.getString("name"))
                    .put("desc", d.optString("description"))
                    .put("confidence", Math.round(d.getDouble("score") / total * 1000) / 1000.0));
            for (String s : strings(d.optJSONArray("symptom_ids"))) {
                if (!asked.contains(s)) {
                    others.merge(s, 1, Integer::sum);
                }
            }
        }
        List<String> otherIds = new ArrayList<>(others.keySet());
        otherIds.sort(Comparator.comparingInt((String s) -> -others.get(s)));
        JSONArray similar = new JSONArray();
        for (JSONObject p : matchingProblems(matched, "", null)) {
            similar.put(problemJson(p));
        }
        return Response.json(new JSONObject().put("possible_diseases", possible)
                .put("other_symptoms", new JSONArray(otherIds)).put("similar_problems", similar));
    }

    // ---- Detail pages ----

    private Response item(List<JSONObject> items, String id, String what) throws JSONException {
        JSONObject o = byId(items, id);
        return o == null ? Response.error(404, "没有这个" + what) : Response.json(o);
    }

    /** problem_id: the others about the same disease; else the posted name (a disease) or query words. */
    private Response similarProblems(Request req, Matcher m) throws JSONException {
        int start = req.query.containsKey("start_num") ? Integer.parseInt(req.query.get("start_num")) : 0;
        int count = req.query.containsKey("count") ? Integer.parseInt(req.query.get("count")) : 20;
        List<JSONObject> found;
        String problemId = req.query.get("problem_id");
        if (problemId != null) {
            JSONObject p = byId(problems, problemId);
            JSONObject d = p == null ? null : byId(diseases, p.optString("disease_id"));
            found = d == null ? new ArrayList<>() : matchingProblems(Arrays.asList(d), "", problemId);
        } else {
            String name = req.param("name");
            JSONObject d = byName(diseases, name != null && !name.isEmpty() ? name : String.valueOf(req.param("query")));
            String query = req.param("query") == null ? "" : req.param("query");
            found = matchingProblems(d == null ? new ArrayList<>() : Arrays.asList(d), query, null);
        }
        JSONArray out = new JSONArray();
        for (int i = start; i < found.size() && i < start + count; i++) {
            out.put(problemJson(found.get(i)));
        }
        return Response.json(out);
    }

    /** The encyclopedia page: its title, summary and the disease's description and care. */
    private Response pediaPage(Request req, Matcher m) throws JSONException {
        JSONObject p = byId(pedia, m.group(1));
        if (p == null) {
            return Response.error(404, "没有这个百科页面");
        }
        JSONObject d = byId(diseases, p.optString("disease_id"));
        String html = "<html><head><meta charset=\"utf-8\"><title>" + p.getString("title") + "</title></head><body>"
                + "<h1>" + p.getString("title") + "</h1><p>" + p.optString("msg") + "</p>"
                + (d == null ? "" : "<p>" + d.optString("description") + "</p><p>" + d.optString("cure")
                + "</p><p>" + d.optString("prevention") + "</p>") + "</body></html>";
        Response res = new Response();
        res.contentType = "text/html; charset=utf-8";
        res.body = html.getBytes(StandardCharsets.UTF_8);
        return res;
    }

    // ---- Nearby ----

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double number(Request req, String name) {
        try {
            return Double.parseDouble(req.param(name));
        } catch (NullPointerException | NumberFormatException e) {
            return Double.NaN;
        }
    }

    /** la/lo: the asker's position; hospitals within NEARBY_RADIUS, nearest first, dist in metres. */
    private Response nearbyHospitals(Request req, Matcher m) throws JSONException {
        double la = number(req, "la");
        double lo = number(req, "lo");
        if (Double.isNaN(la) || Double.isNaN(lo)) {
            return Response.error(400, "缺少位置");
        }
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject h : hospitals) {
            double dist = distance(la, lo, h.getDouble("lat"), h.getDouble("lng"));
            if (dist <= NEARBY_RADIUS) {
                out.add(new JSONObject(h.toString()).put("dist", (int) Math.round(dist)));
            }
        }
        out.sort(Comparator.comparingInt((JSONObject o) -> o.optInt("dist")));
        return Response.json(new JSONArray(out));
    }

    /**
     * la/lo: the asker's position; keyword (optional): a clinic, name or skill. The doctors of
     * server.doctors whose hospital is within NEARBY_RADIUS, nearest first.
     */
    private Response nearbyDoctors(Request req, Matcher m) throws JSONException {
        double la = number(req, "la");
        double lo = number(req, "lo");
        if (Double.isNaN(la) || Double.isNaN(lo)) {
            return Response.error(400, "缺少位置");
        }
        String keyword = req.param("keyword") == null ? "" : req.param("keyword").trim();
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = server.doctors.all();
        for (int i = 0; i < all.length(); i++) {
            JSONObject doc = all.getJSONObject(i);
            JSONObject h = byName(hospitals, doc.optString("hospital"));
            if (h == null || !(keyword.isEmpty() || doc.optString("clinic").contains(keyword)
                    || doc.optString("name").contains(keyword) || doc.optString("good_at").contains(keyword))) {
                continue;
            }
            double dist = distance(la, lo, h.getDouble("lat"), h.getDouble("lng"));
            if (dist <= NEARBY_RADIUS) {
                out.add(new JSONObject().put("id", doc.getString("id")).put("name", doc.optString("name"))
                        .put("title", doc.optString("title")).put("image", doc.optString("image"))
                        .put("is_garsavio_doctor", true).put("good_at", doc.optString("good_at"))
                        .put("department_name", doc.optString("clinic")).put("hospital_name", h.getString("name"))
                        .put("dist", String.format(Locale.ROOT, "%.1f公里", dist / 1000)).put("meters", dist));
            }
        }
        out.sort(Comparator.comparingDouble((JSONObject o) -> o.optDouble("meters")));
        for (JSONObject o : out) {
            o.remove("meters");
        }
        return Response.json(new JSONArray(out));
    }

    // The map search answers in the map's own (spherical Mercator, metres) coordinates, which the
    // app converts back to longitude/latitude through /api/s2gps.

    private static final double HALF_WORLD = 20037508.34;

    static double[] toMap(double lng, double lat) {
        double x = lng * HALF_WORLD / 180;
        double y = Math.log(Math.tan((90 + lat) * Math.PI / 360)) / (Math.PI / 180) * HALF_WORLD / 180;
        return new double[] {x, y};
    }

    static double[] toGps(double x, double y) {
        double lng = x / HALF_WORLD * 180;
        double lat = 180 / Math.PI * (2 * Math.atan(Math.exp(y / HALF_WORLD * Math.PI)) - Math.PI / 2);
        return new double[] {lng, lat};
    }

    /** what=keyword:药店, range=center:lon,lat:radius:0 → response.data.feature[{caption, points{x,y}}]. */
    private Response mapSearch(Request req, Matcher m) throws JSONException {
        String range = req.query.get("range");
        String what = req.query.get("what");
        String[] parts = range == null ? new String[0] : range.split(":");
        if (parts.length < 3 || !parts[0].equals("center") || what == null || !what.startsWith("keyword:")) {
            return Response.error(400, "参数错误");
        }
        String[] center = parts[1].split(",");
        double lng = Double.parseDouble(center[0]);
        double lat = Double.parseDouble(center[1]);
        double radius = Double.parseDouble(parts[2]);
        String keyword = what.substring("keyword:".length());
        JSONArray features = new JSONArray();
        for (JSONObject s : pharmacies) {
            if (!keyword.equals("药店") && !s.optString("caption").contains(keyword)) {
                continue;
            }
            if (distance(lat, lng, s.getDouble("lat"), s.getDouble("lng")) <= radius) {
                double[] p = toMap(s.getDouble("lng"), s.getDouble("lat"));
                features.put(new JSONObject().put("caption", s.getString("caption"))
                        .put("address", s.optString("address"))
                        .put("points", new JSONObject().put("x", p[0]).put("y", p[1])));
            }
        }
        return Response.json(new JSONObject().put("response",
                new JSONObject().put("data", new JSONObject().put("feature", features))));
    }

    /** points=x,y;x,y (map metres) → [[lng,lat],...] in the same order. */
    private Response mapToGps(Request req, Matcher m) throws JSONException {
        JSONArray out = new JSONArray();
        String points = req.query.get("points");
        for (String p : points == null ? new String[0] : points.split(";")) {
            String[] xy = p.split(",");
            if (xy.length != 2) {
                return Response.error(400, "坐标格式错误");
            }
            double[] g = toGps(Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
            out.put(new JSONArray().put(Math.round(g[0] * 1e6) / 1e6).put(Math.round(g[1] * 1e6) / 1e6));
        }
        return Response.json(out);
    }
}

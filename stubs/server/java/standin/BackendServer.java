/*
 * Stand-in for the app's backend, which cannot be had: a small working replacement on the JDK's
 * com.sun.net.httpserver, started in-process by the tests and by the start command. It speaks the
 * app's two protocols on 127.0.0.1:18090: REST (form bodies, JSON replies, session cookie from
 * /ssl/api/accounts/login/) and the MAT JSON channel (POST a JSON object under /mat/, dispatch on
 * msgType, echo msgSeq, errorCode 0 = ok). Every reply is computed from the request, the in-memory
 * State and the reference data under stubs/server/data.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {
    public static final int PORT = 18090;
    public static final String HOST = "http://127.0.0.1:" + PORT;

    public final State state = new State();
    public final Data data = new Data();
    final MatChannel mat = new MatChannel(this);
    final RestApi rest = new RestApi(this);
    // The areas add their routes and MAT types to the two above, and keep their own state.
    public final AccountsApi accounts = new AccountsApi(this);
    public final HomeApi home = new HomeApi(this);
    public final AskApi ask = new AskApi(this);
    public final DoctorsApi doctors = new DoctorsApi(this);
    public final ServicesApi services = new ServicesApi(this);
    public final HealthRecordsApi healthRecords = new HealthRecordsApi(this);
    public final KnowledgeApi knowledge = new KnowledgeApi(this);
    public final ProgramsApi programs = new ProgramsApi(this);
    public final CoinsApi coins = new CoinsApi(this);
    private HttpServer server;

    /** Starts a fresh server (empty state) on the fixed port. */
    public static BackendServer start() throws IOException {
        BackendServer s = new BackendServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
        s.server.setExecutor(Executors.newCachedThreadPool());
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /** One request as the handlers see it. */
    public static class Request {
        public String method;
        public String path;
        public Map<String, String> query = new LinkedHashMap<>();
        public Map<String, String> form = new LinkedHashMap<>();
        public byte[] body;
        public String contentType;
        public com.sun.net.httpserver.Headers headers;
        public String sessionUser;
        public String sessionId;

        public String param(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** One reply: status, content type, bytes and an optional cookie. */
    public static class Response {
        public int status = 200;
        public String contentType = "application/json; charset=utf-8";
        public byte[] body;
        public String setCookie;

        public static Response json(Object json) {
            Response r = new Response();
            r.body = json.toString().getBytes(StandardCharsets.UTF_8);
            return r;
        }

        public static Response error(int status, String message) throws JSONException {
            Response r = json(new JSONObject().put("error_msg", message));
            r.status = status;
            return r;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Response res;
        try {
            Request req = new Request();
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getRawPath();
            parseForm(ex.getRequestURI().getRawQuery(), req.query);
            req.body = readAll(ex.getRequestBody());
            req.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            req.headers = ex.getRequestHeaders();
            if (!req.path.startsWith("/mat/") && (req.contentType == null || !req.contentType.startsWith("multipart/"))) {
                parseForm(new String(req.body, StandardCharsets.UTF_8), req.form);
            }
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            if (cookies != null) {
                for (String line : cookies) {
                    for (String c : line.split(";")) {
                        String[] kv = c.trim().split("=", 2);
                        if (kv.length == 2 && kv[0].equals("sessionid") && state.sessions.containsKey(kv[1])) {
                            req.sessionId = kv[1];
                            req.sessionUser = state.sessions.get(kv[1]);
                        }
                    }
                }
            }
            res = req.path.startsWith("/mat/") ? mat.handle(req) : rest.handle(req);
        } catch (Exception e) {
            e.printStackTrace();
            res = new Response();
            res.status = 500;
            res.body = "{\"error_msg\":\"服务器内部错误\"}".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", res.contentType);
        if (res.setCookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", res.setCookie);
        }
        ex.sendResponseHeaders(res.status, res.body.length);
        OutputStream os = ex.getResponseBody();
        os.write(res.body);
        os.close();
    }

    static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

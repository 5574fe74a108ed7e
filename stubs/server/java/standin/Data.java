/*
 * Reference data of the backend stand-in (part of stubs/server, see BackendServer): JSON files
 * under stubs/server/data, read once; "{HOST}" in them becomes the stand-in's own address.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Data {
    public static final File DIR = findDir();
    private final Map<String, String> cache = new ConcurrentHashMap<>();

    private static File findDir() {
        File dir = new File("").getAbsoluteFile();
        while (dir != null && !new File(dir, "stubs/server/data").isDirectory()) {
            dir = dir.getParentFile();
        }
        return new File(dir, "stubs/server/data");
    }

    public static byte[] file(String relative) throws IOException {
        File f = new File(DIR, relative);
        if (!f.isFile() || !f.getCanonicalPath().startsWith(DIR.getCanonicalPath())) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(f)) {
            return BackendServer.readAll(in);
        }
    }

    private String text(String name) {
        try {
            byte[] b = file(name + ".json");
            return new String(b, StandardCharsets.UTF_8).replace("{HOST}", BackendServer.HOST);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("missing data file " + name, e);
        }
    }

    /** A fresh copy of an object file, so callers may change it. */
    public JSONObject object(String name) throws JSONException {
        return new JSONObject(cache.computeIfAbsent(name, this::text).toString());
    }

    public JSONArray array(String name) throws JSONException {
        return new JSONArray(cache.computeIfAbsent(name, this::text).toString());
    }
}

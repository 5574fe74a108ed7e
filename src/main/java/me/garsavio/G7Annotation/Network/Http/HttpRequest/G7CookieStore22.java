package me.garsavio.G7Annotation.Network.Http.HttpRequest;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.garsavio.G7Annotation.Network.Http.HttpRequest.OS.CookieStore;
import me.garsavio.G7Annotation.Network.Http.HttpRequest.OS.HttpCookie;

/**
 * G7CookieStore for releases without java.net.CookieManager: the jar behind the bundled
 * OS.CookieManager, kept in SharedPreferences, so cookies outlive the process. A cookie with a domain matches that domain's hosts; one without matches the host
 * it was stored for; ports are not compared. The statics work on the store created last.
 */
public class G7CookieStore22 implements CookieStore {

    private static final String PREF_NAME = "G7CookieStore22";
    private static final String KEY_COOKIES = "cookies";

    private static G7CookieStore22 sInstance = null;

    private final SharedPreferences mPreferences;
    private final List<Entry> mEntries = new ArrayList<Entry>();

    private static class Entry {
        URI uri;
        HttpCookie cookie;
        /** Absolute time in ms after which the cookie is gone, -1 for a session cookie. */
        long expiresAt;

        boolean hasExpired(long now) {
            return expiresAt >= 0 && now >= expiresAt;
        }

        boolean matches(URI target) {
            String host = target.getHost();
            if (host == null) {
                return false;
            }
            String domain = cookie.getDomain();
            if (domain != null) {
                return domain.equalsIgnoreCase(host) || HttpCookie.domainMatches(domain, host);
            }
            return uri != null && host.equalsIgnoreCase(uri.getHost());
        }
    }

    public G7CookieStore22(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        load();
        sInstance = this;
    }

    /**
     * "name=value; name2=value2" of the cookies the url may be sent, "" when there are none.
     */
    public static String getCookieStr(String url) {
        G7CookieStore22 store = sInstance;
        if (store == null || url == null) {
            return "";
        }
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            return "";
        }
        String path = uri.getPath() == null || uri.getPath().length() == 0 ? "/" : uri.getPath();
        boolean secure = "https".equalsIgnoreCase(uri.getScheme());
        StringBuilder builder = new StringBuilder();
        for (HttpCookie cookie : store.get(uri)) {
            if ((cookie.getSecure() && !secure)
                    || (cookie.getPath() != null && !path.startsWith(cookie.getPath()))) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("; ");
            }
            builder.append(cookie.getName()).append('=').append(cookie.getValue());
        }
        return builder.toString();
    }

    /**
     * Stores the cookies sent to from for to as well, e.g. the session got on the login host for
     * the host of the other requests. Nothing is done when both have the same host.
     */
    public static void syncFromURIs(URI from, URI to) {
        G7CookieStore22 store = sInstance;
        if (store == null || from.getHost() == null || to.getHost() == null
                || from.getHost().equalsIgnoreCase(to.getHost())) {
            return;
        }
        for (HttpCookie cookie : store.get(from)) {
            HttpCookie copy = (HttpCookie) cookie.clone();
            copy.setDomain(null);
            store.add(to, copy);
        }
    }

    @Override
    public synchronized void add(URI uri, HttpCookie cookie) {
        if (cookie == null) {
            throw new NullPointerException("cookie is null");
        }
        Entry entry = new Entry();
        entry.uri = uri;
        entry.cookie = cookie;
        entry.expiresAt = cookie.getMaxAge() < 0 ? -1
                : System.currentTimeMillis() + cookie.getMaxAge() * 1000L;
        removeEntry(entry);
        if (!entry.hasExpired(System.currentTimeMillis())) {
            mEntries.add(entry);
        }
        save();
    }

    @Override
    public synchronized List<HttpCookie> get(URI uri) {
        if (uri == null) {
            throw new NullPointerException("uri is null");
        }
        removeExpired();
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();
        for (Entry entry : mEntries) {
            if (entry.matches(uri)) {
                cookies.add(entry.cookie);
            }
        }
        return cookies;
    }

    @Override
    public synchronized List<HttpCookie> getCookies() {
        removeExpired();
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();
        for (Entry entry : mEntries) {
            cookies.add(entry.cookie);
        }
        return cookies;
    }

    @Override
    public synchronized List<URI> getURIs() {
        List<URI> uris = new ArrayList<URI>();
        for (Entry entry : mEntries) {
            if (entry.uri != null && !uris.contains(entry.uri)) {
                uris.add(entry.uri);
            }
        }
        return uris;
    }

    @Override
    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        Entry entry = new Entry();
        entry.uri = uri;
        entry.cookie = cookie;
        boolean removed = removeEntry(entry);
        if (removed) {
            save();
        }
        return removed;
    }

    @Override
    public synchronized boolean removeAll() {
        boolean changed = !mEntries.isEmpty();
        mEntries.clear();
        save();
        return changed;
    }

    /**
     * Removes the entries holding the same cookie (name, domain and path) for the same host.
     */
    private boolean removeEntry(Entry entry) {
        boolean removed = false;
        for (Iterator<Entry> it = mEntries.iterator(); it.hasNext(); ) {
            Entry e = it.next();
            if (e.cookie.equals(entry.cookie) && (entry.cookie.getDomain() != null || sameHost(e.uri, entry.uri))) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }

    private static boolean sameHost(URI a, URI b) {
        return a == null || b == null ? a == b
                : a.getHost() != null && a.getHost().equalsIgnoreCase(b.getHost());
    }

    private void removeExpired() {
        long now = System.currentTimeMillis();
        boolean removed = false;
        for (Iterator<Entry> it = mEntries.iterator(); it.hasNext(); ) {
            if (it.next().hasExpired(now)) {
                it.remove();
                removed = true;
            }
        }
        if (removed) {
            save();
        }
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Entry entry : mEntries) {
                JSONObject obj = new JSONObject();
                obj.put("uri", entry.uri == null ? "" : entry.uri.toString());
                obj.put("name", entry.cookie.getName());
                obj.put("value", entry.cookie.getValue());
                obj.put("domain", entry.cookie.getDomain() == null ? "" : entry.cookie.getDomain());
                obj.put("path", entry.cookie.getPath() == null ? "" : entry.cookie.getPath());
                obj.put("secure", entry.cookie.getSecure());
                obj.put("expiresAt", entry.expiresAt);
                array.put(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mPreferences.edit().putString(KEY_COOKIES, array.toString()).commit();
    }

    private void load() {
        mEntries.clear();
        long now = System.currentTimeMillis();
        try {
            JSONArray array = new JSONArray(mPreferences.getString(KEY_COOKIES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Entry entry = new Entry();
                String uri = obj.optString("uri");
                entry.uri = uri.length() == 0 ? null : new URI(uri);
                entry.expiresAt = obj.optLong("expiresAt", -1);
                if (entry.hasExpired(now)) {
                    continue;
                }
                HttpCookie cookie = new HttpCookie(obj.getString("name"), obj.optString("value"));
                String domain = obj.optString("domain");
                cookie.setDomain(domain.length() == 0 ? null : domain);
                String path = obj.optString("path");
                cookie.setPath(path.length() == 0 ? null : path);
                cookie.setSecure(obj.optBoolean("secure"));
                cookie.setMaxAge(entry.expiresAt < 0 ? -1 : (entry.expiresAt - now) / 1000);
                entry.cookie = cookie;
                mEntries.add(entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

package me.garsavio.G7Annotation.Network.Http.HttpRequest.OS;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A cookie of the bundled CookieManager (for releases without java.net.HttpCookie).
 */
public class HttpCookie implements Cloneable {

    private static final String[] EXPIRES_FORMATS = {
            "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd-MMM-yyyy HH:mm:ss zzz", "EEE, dd-MMM-yy HH:mm:ss zzz"
    };

    private final String mName;
    private String mValue;
    private String mDomain;
    private String mPath;
    private boolean mSecure;
    /** Seconds from creation, -1 for a session cookie. */
    private long mMaxAge = -1;
    private final long mWhenCreated = System.currentTimeMillis();

    public HttpCookie(String name, String value) {
        if (name == null || name.trim().length() == 0) {
            throw new IllegalArgumentException("empty cookie name");
        }
        mName = name.trim();
        mValue = value;
    }

    /**
     * The cookie of one Set-Cookie header value, e.g. "sid=1; Path=/; Max-Age=60; Secure".
     */
    public static List<HttpCookie> parse(String header) {
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();
        if (header == null) {
            return cookies;
        }
        String[] parts = header.split(";");
        int eq = parts[0].indexOf('=');
        if (eq <= 0) {
            return cookies;
        }
        HttpCookie cookie = new HttpCookie(parts[0].substring(0, eq), unquote(parts[0].substring(eq + 1)));
        for (int i = 1; i < parts.length; i++) {
            String part = parts[i].trim();
            int idx = part.indexOf('=');
            String name = (idx < 0 ? part : part.substring(0, idx)).trim().toLowerCase(Locale.US);
            String value = idx < 0 ? "" : unquote(part.substring(idx + 1));
            if ("domain".equals(name)) {
                cookie.setDomain(value);
            } else if ("path".equals(name)) {
                cookie.setPath(value);
            } else if ("secure".equals(name)) {
                cookie.setSecure(true);
            } else if ("max-age".equals(name)) {
                try {
                    cookie.setMaxAge(Long.parseLong(value));
                } catch (NumberFormatException e) {
                    // ignored attribute
                }
            } else if ("expires".equals(name) && cookie.getMaxAge() < 0) {
                cookie.setMaxAge(expiresToMaxAge(value));
            }
        }
        cookies.add(cookie);
        return cookies;
    }

    private static String unquote(String value) {
        value = value.trim();
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return value;
    }

    private static long expiresToMaxAge(String expires) {
        for (String format : EXPIRES_FORMATS) {
            try {
                long time = new SimpleDateFormat(format, Locale.US).parse(expires).getTime();
                return Math.max(0, (time - System.currentTimeMillis()) / 1000);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return -1;
    }

    /**
     * True when host is domain, or a host inside domain (".example.com" or "example.com").
     */
    public static boolean domainMatches(String domain, String host) {
        if (domain == null || host == null) {
            return false;
        }
        String d = domain.startsWith(".") ? domain.substring(1) : domain;
        return host.equalsIgnoreCase(d) || host.toLowerCase(Locale.US).endsWith("." + d.toLowerCase(Locale.US));
    }

    public boolean hasExpired() {
        return mMaxAge >= 0 && System.currentTimeMillis() - mWhenCreated >= mMaxAge * 1000L;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    public void setValue(String value) {
        mValue = value;
    }

    public String getDomain() {
        return mDomain;
    }

    public void setDomain(String domain) {
        mDomain = domain == null ? null : domain.toLowerCase(Locale.US);
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public boolean getSecure() {
        return mSecure;
    }

    public void setSecure(boolean secure) {
        mSecure = secure;
    }

    public long getMaxAge() {
        return mMaxAge;
    }

    public void setMaxAge(long maxAge) {
        mMaxAge = maxAge;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof HttpCookie)) {
            return false;
        }
        HttpCookie other = (HttpCookie) obj;
        return mName.equalsIgnoreCase(other.mName)
                && (mDomain == null ? other.mDomain == null : mDomain.equalsIgnoreCase(other.mDomain))
                && (mPath == null ? other.mPath == null : mPath.equals(other.mPath));
    }

    @Override
    public int hashCode() {
        return mName.toLowerCase(Locale.US).hashCode()
                + (mDomain == null ? 0 : mDomain.hashCode()) + (mPath == null ? 0 : mPath.hashCode());
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String toString() {
        return mName + "=" + mValue;
    }
}

package me.garsavio.G7Annotation.Network.Http.HttpRequest.OS;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CookieHandler over the bundled CookieStore, for releases without java.net.CookieManager.
 * Stores Set-Cookie headers the policy accepts and answers requests with a Cookie header.
 */
public class CookieManager extends CookieHandler {

    private final CookieStore mCookieStore;
    private final CookiePolicy mPolicy;

    public CookieManager(CookieStore store, CookiePolicy policy) {
        mCookieStore = store;
        mPolicy = policy == null ? CookiePolicy.ACCEPT_ORIGINAL_SERVER : policy;
    }

    public CookieStore getCookieStore() {
        return mCookieStore;
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders)
            throws IOException {
        if (uri == null || requestHeaders == null) {
            throw new IllegalArgumentException("Argument is null");
        }
        String path = uri.getPath() == null || uri.getPath().length() == 0 ? "/" : uri.getPath();
        boolean secure = "https".equalsIgnoreCase(uri.getScheme());
        StringBuilder builder = new StringBuilder();
        for (HttpCookie cookie : mCookieStore.get(uri)) {
            if ((cookie.getSecure() && !secure)
                    || (cookie.getPath() != null && !path.startsWith(cookie.getPath()))) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("; ");
            }
            builder.append(cookie.toString());
        }
        Map<String, List<String>> result = new HashMap<String, List<String>>();
        if (builder.length() > 0) {
            result.put("Cookie", Collections.singletonList(builder.toString()));
        }
        return Collections.unmodifiableMap(result);
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        if (uri == null || responseHeaders == null) {
            throw new IllegalArgumentException("Argument is null");
        }
        for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
            if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")) {
                continue;
            }
            for (String value : new ArrayList<String>(header.getValue())) {
                for (HttpCookie cookie : HttpCookie.parse(value)) {
                    if (cookie.getDomain() == null) {
                        cookie.setDomain(uri.getHost());
                    }
                    if (cookie.getPath() == null) {
                        String path = uri.getPath() == null ? "" : uri.getPath();
                        cookie.setPath(path.lastIndexOf('/') > 0 ? path.substring(0, path.lastIndexOf('/') + 1) : "/");
                    }
                    if (mPolicy.shouldAccept(uri, cookie)) {
                        mCookieStore.add(uri, cookie);
                    }
                }
            }
        }
    }
}

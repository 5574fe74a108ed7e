package me.garsavio.G7Annotation.Network.Http.HttpRequest.OS;

import java.net.URI;
import java.util.List;

/**
 * Cookie jar of the bundled CookieManager (for releases without java.net.CookieManager).
 */
public interface CookieStore {
    void add(URI uri, HttpCookie cookie);

    List<HttpCookie> get(URI uri);

    List<HttpCookie> getCookies();

    List<URI> getURIs();

    boolean remove(URI uri, HttpCookie cookie);

    boolean removeAll();
}

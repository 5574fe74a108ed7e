package me.garsavio.G7Annotation.Network.Http.HttpRequest.OS;

/**
 * The cookie manager G7HttpClient installs below API 9. The app runs on API 14 and up, so it is
 * java.net.CookieManager under the name its callers use.
 */
public class CookieManager extends java.net.CookieManager {

    public CookieManager(CookieStore store, CookiePolicy policy) {
        super(store, policy);
    }
}

package me.garsavio.G7Annotation.Network.Http.HttpRequest.OS;

import java.net.HttpCookie;
import java.net.URI;

/**
 * The cookie policy type of the pre-API-9 cookie classes, over java.net.CookiePolicy.
 */
public interface CookiePolicy extends java.net.CookiePolicy {

    CookiePolicy ACCEPT_ALL = new CookiePolicy() {
        @Override
        public boolean shouldAccept(URI uri, HttpCookie cookie) {
            return true;
        }
    };
}

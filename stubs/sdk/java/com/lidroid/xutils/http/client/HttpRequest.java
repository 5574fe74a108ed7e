/*
 * Stand-in for xUtils 2's com.lidroid.xutils.http.client.HttpRequest (xUtils 2 is not served on
 * Maven Central): only its HttpMethod, the verb HttpUtils_2.send uses.
 */
package com.lidroid.xutils.http.client;

public final class HttpRequest {
    private HttpRequest() {
    }

    public enum HttpMethod {
        GET
    }
}

/*
 * A SimpleOperation that sends its request to the SSL host instead of the inherited server
 * address. Its constructors chain down to the full one and fill in defaults along the way: GET, no
 * post data, useCache true and cacheExpired 0.
 */
package me.garsavio.model.network.weboperations;

import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.model.app.NetworkConfig;

public class SimpleHttpsOperation extends SimpleOperation {
    public SimpleHttpsOperation(String query, Class<?> resultClass,
            WebOperationCallback callback) {
        this(query, resultClass, G7HttpMethod.GET, callback);
    }

    public SimpleHttpsOperation(String query, Class<?> resultClass,
            G7HttpMethod method, WebOperationCallback callback) {
        this(query, resultClass, null, method, callback);
    }

    public SimpleHttpsOperation(String query, Class<?> resultClass,
            String[] postData, G7HttpMethod method, WebOperationCallback callback) {
        // Example: new SimpleHttpsOperation(q, C.class, cb) ends up here as (q, C.class, null,
        // GET), and then calls super with useCache true and cacheExpired 0.
        this(query, resultClass, postData, method, true, 0, callback);
    }

    public SimpleHttpsOperation(String query, Class<?> resultClass,
            String[] postData, G7HttpMethod method, boolean useCache,
            int cacheExpired, WebOperationCallback callback) {
        super(query, resultClass, postData, method, useCache, cacheExpired,
                callback);
    }

    @Override
    protected String getServerAddress() {
        // The only change from SimpleOperation: the host comes from NetworkConfig.sslHost for the
        // held context.
        return NetworkConfig.getInstance(context).sslHost();
    }

}

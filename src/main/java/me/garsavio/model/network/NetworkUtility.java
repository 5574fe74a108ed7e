/*
 * Builds Apache HTTP clients and runs requests on them. createHttpClient sets the user agent, the
 * redirect policy and a 15-second default timeout. The setTimeout overloads change the connect and
 * read timeouts in place, and executeRequest wraps execute so that a failed request is aborted.
 */
package me.garsavio.model.network;

import java.io.IOException;
import java.security.KeyStore;
import me.garsavio.G7Annotation.Network.Http.SSLSocketFactoryEx;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NetworkUtility {

	public static final HttpClient createHttpClient(boolean multiThreaded,
			boolean redirect) {
		HttpParams params = new BasicHttpParams();
		HttpClientParams.setRedirecting(params, redirect);
		HttpProtocolParams.setUserAgent(params, "SymptomChecker");
		setTimeout(params, 15000);
		DefaultHttpClient defaultHttpClient;
		// The multi-threaded client uses a thread-safe connection manager, with plain sockets on
		// port 80 and SSLSocketFactoryEx on port 443, built over an empty key store.
		if (multiThreaded) {
			try {
				KeyStore keyStore = KeyStore.getInstance(KeyStore
						.getDefaultType());
				keyStore.load(null, null);
				SSLSocketFactory sslSocketFactory = new SSLSocketFactoryEx(
						keyStore);
				SchemeRegistry schemeRegistry = new SchemeRegistry();
				sslSocketFactory
						.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
				schemeRegistry.register(new Scheme("http",
						PlainSocketFactory.getSocketFactory(), 80));
				schemeRegistry.register(new Scheme("https", sslSocketFactory,
						443));
				ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(
						params, schemeRegistry);
				defaultHttpClient = new DefaultHttpClient(
						clientConnectionManager, params);
			} catch (Exception exception) {
				defaultHttpClient = new DefaultHttpClient(params);
			}
		} else {
			defaultHttpClient = new DefaultHttpClient(params);
		}
		return defaultHttpClient;
	}

	public static void setTimeout(HttpParams params, int timeout) {
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
	}

	public static void setTimeout(HttpClient client, int timeout) {
		// The client's own parameters are modified, so the timeout holds for every later request
		// on that client.
		HttpParams params = client.getParams();
		setTimeout(params, timeout);
	}

	public static final HttpResponse executeRequest(HttpClient client,
			HttpUriRequest request) throws IOException {
		try {
			// Expired connections are closed first so they are not picked for this request.
			client.getConnectionManager().closeExpiredConnections();
			return client.execute(request);
		} catch (IOException ioException) {
			// Aborting frees the connection held by the failed request before the exception is
			// rethrown.
			request.abort();
			throw ioException;
		}
	}
}

/*
 * Creates and configures Apache HttpClient instances and runs requests with them. createHttpClient
 * applies the redirect flag and setTimeout, and can back the client with a thread-safe pooled
 * connection manager. executeRequest sends a request and releases it on I/O failure.
 */
package me.garsavio.matdoctor.PushNotification;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NetworkUtility {
	public static final HttpClient createHttpClient(boolean isThreadSafe, boolean redirecting) {
		HttpParams params = new BasicHttpParams();

		HttpClientParams.setRedirecting(params, redirecting);
		NetworkUtility.setTimeout(params, 15000);

		// The thread-safe path registers plain HTTP on port 80 and SSL on port 443, so one client
		// can serve requests from several threads at once.
		if (isThreadSafe) {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			SocketFactory sf = PlainSocketFactory.getSocketFactory();
			schemeRegistry.register(new Scheme("http", sf, 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
			return new DefaultHttpClient(manager, params);
		}

		return new DefaultHttpClient(params);
	}

	public static void setTimeout(HttpParams params, int timeoutInMilliSeconds) {
		HttpConnectionParams.setConnectionTimeout(params, timeoutInMilliSeconds);
		// Only the connect limit uses the given value; a socket timeout of 0 means reads wait
		// without limit.
		HttpConnectionParams.setSoTimeout(params, 0);
	}

	public static void setTimeout(HttpClient client, int timeoutInMilliSeconds) {
		setTimeout(client.getParams(), timeoutInMilliSeconds);
	}


	public static final HttpResponse executeRequest(HttpClient httpClient, HttpUriRequest request) throws IOException {
		try{
			// Closing pooled connections whose keep-alive has expired comes before sending, so
			// this request does not pick up one of them.
			httpClient.getConnectionManager().closeExpiredConnections();
			return httpClient.execute(request);
		}catch(IOException e){
			// Aborting releases the connection held by the failed request before the exception is
			// rethrown to the caller.
			request.abort();
			throw e;
		}
	}
}

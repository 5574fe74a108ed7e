/*
 * Performs one long-poll GET against the push server on its own thread and reports the outcome
 * through PushOperationCallback. start records the delay and launches run, which sleeps, builds a
 * fresh HttpClient with the read timeout, sends the request from createHttpRequest and reads the
 * whole body. The result code and body go to a Handler, which clears the current request and calls
 * the callback. The static lastModifiedTime is shared by all instances, so every poll sends the
 * Last-Modified value from the latest successful reply.
 */
package me.garsavio.matdoctor.PushNotification;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.zip.GZIPInputStream;

import me.garsavio.cyutil.os.LogUtils;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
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

@SuppressLint("HandlerLeak")
public class PushOperation implements Runnable {

	/**
	 * Read timeout in milliseconds, 600000 ms (ten minutes) by default. setTimeout only affects a
	 * poll started afterwards, because run reads this value when it builds the client.
	 */
	private int timeout = 600000;

	private String username;
	private static String lastModifiedTime = "";
	private int sleepTime = 5000;

	public PushOperation(String username, PushOperationCallback callback) {
		this.username = username;
		this.callback = callback;
	}

	public void setTimeout(int millis) {
		timeout = millis;
	}

	public Thread start(int sleep) {
		sleepTime = sleep;
		Thread thread = new Thread(this);
		// Returns the started thread so the caller can later check whether it is still alive.
		thread.setPriority(Thread.MAX_PRIORITY);
		thread.start();
		return thread;
	}

	private PushOperationCallback callback;

	public static HttpClient createHttpClient(int socketTimeoutMillis, boolean isThreadSafe, boolean needsHandleRedirect) {
		HttpParams params = new BasicHttpParams();

		HttpClientParams.setRedirecting(params, needsHandleRedirect);
		HttpConnectionParams.setConnectionTimeout(params, 15000);
		// Connecting is capped at 15 s, apart from the read limit that keeps the long poll open.
		HttpConnectionParams.setSoTimeout(params, socketTimeoutMillis);

		if (isThreadSafe) {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			SocketFactory sf = PlainSocketFactory.getSocketFactory();
			schemeRegistry.register(new Scheme("http", sf, 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
			return new DefaultHttpClient(manager, params);
		} else {
			return new DefaultHttpClient(params);
		}
	}

	private HttpUriRequest get;

	public static HttpUriRequest createHttpRequest(String username) {
		String path = String.format("%s%s?userId=%s", NotificationConfig.SERVER_ADDR, NotificationConfig.SERVER_PATH, username);

		HttpGet httpGet = new HttpGet(path);

		httpGet.addHeader("Cache-Control", "max-age=0");
		httpGet.addHeader("If-None-Match", "0");
		httpGet.addHeader("Connection", "keep-alive");

		// Makes the request conditional on changes since the Last-Modified time of the previous
		// successful reply.
		if (!TextUtils.isEmpty(lastModifiedTime)) {
			httpGet.addHeader("If-Modified-Since", lastModifiedTime);
		}

		LogUtils.debug("url: " + path);
		return httpGet;
	}

	public interface PushOperationCallback {
		void onPushReturn(int error, String data);
	}

	public static final int PUSH_OK = 0;

	public static final int PUSH_NETFAIL = 1;

	public static final int PUSH_TIMEOUT = 2;

	/**
	 * Created at construction, so it binds to the constructing thread's Looper, which must exist;
	 * callbacks run on that thread. Empty messages leave obj null, so failures pass null data.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			get = null;
			callback.onPushReturn(msg.what, (String) msg.obj);
		}
	};

	@Override
	public void run() {
		LogUtils.debug("start waiting for " + sleepTime + " ms");
		try {
			// An interrupted sleep is only logged, and the request then goes out at once.
			Thread.sleep(sleepTime);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		LogUtils.debug("waiting ends");

		InputStream in = null;
		HttpClient httpClient = null;

		try {
			httpClient = createHttpClient(timeout, false, false);

			get = createHttpRequest(username);
			final HttpResponse httpResponse = httpClient.execute(get);
			final StatusLine statusLine = httpResponse.getStatusLine();

			// Any status outside 200–299 is reported as PUSH_NETFAIL with no body.
			if (statusLine.getStatusCode() >= 200 && statusLine.getStatusCode() < 300) {
				in = httpResponse.getEntity().getContent();

				final Header contentEncoding = httpResponse.getFirstHeader("Content-Encoding");
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					in = new GZIPInputStream(in);
				}

				final Header lastModified = httpResponse.getFirstHeader("Last-Modified");
				if (lastModified != null) {
					lastModifiedTime = lastModified.getValue();
				}
				LogUtils.debug("Last-Modified: " + lastModifiedTime);

				final StringBuilder builder = new StringBuilder();
				BufferedReader reader = new BufferedReader(new InputStreamReader(in));
				// Lines are appended without separators, so a multi-line body reaches the callback
				// as one joined string.
				while (true) {
					String message = reader.readLine();

					if (message == null) {
						break;
					}
					builder.append(message);
					LogUtils.debug("received: " + message);
				}
				handler.sendMessage(handler.obtainMessage(PUSH_OK, builder.toString()));
				// The early return still runs the finally block, which closes the stream and shuts
				// the client down.
				return;
			} else {
				handler.sendEmptyMessage(PUSH_NETFAIL);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(PUSH_NETFAIL);
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(PUSH_NETFAIL);
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(PUSH_TIMEOUT);
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(PUSH_NETFAIL);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(PUSH_NETFAIL);
		} catch (Throwable t) {
			LogUtils.debug("catched throwable: " + t.toString());
			t.printStackTrace();
			handler.sendEmptyMessage(PUSH_NETFAIL);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (httpClient != null) {
				// Each poll creates its own client, so shutting down its connection manager frees
				// that poll's connection when it ends.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

}

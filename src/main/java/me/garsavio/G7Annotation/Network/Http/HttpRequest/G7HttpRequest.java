/*
 * Abstract base for one HTTP request sent over HttpURLConnection, where subclasses supply the URL,
 * the cache flag, an optional body and how to parse the reply. The method and charset come from
 * the ReqAttr annotation found on the runtime class. execute() opens the connection, applies
 * cookie and header settings, writes a body for POST or PUT, and hands Set-Cookie values to a
 * hook. It then reads the reply text and, unless cancelled, fills a G7HttpResponse and passes the
 * content to parseContent. Cancellation is a flag checked while reading, and the optional task
 * receives percentage progress.
 */
package me.garsavio.G7Annotation.Network.Http.HttpRequest;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.G7Annotation.OS.AsyncTask;

import org.apache.http.client.methods.HttpUriRequest;

// In normal scenario, this class reads raw data from server and store it in G7HttpResponse.
// If you wanna process data, you can implement parseContent in subclass.
@ReqAttr(charset="utf-8")
public abstract class G7HttpRequest {
	/**
	 * Set only by cancel() and never reset; once set, execute leaves content, code and success at
	 * their defaults.
	 */
	protected boolean mCanceled = false;

	/**
	 * Optional; progress is published only when this is set and the server reports a content
	 * length.
	 */
	protected AsyncTask<Void, Integer, G7HttpResponse> mTask;

	public void setTask(AsyncTask<Void, Integer, G7HttpResponse> task) {
		mTask = task;
	}

	public void cancel() {
		mCanceled = true;
	}

	public boolean isCanceled() {
		return mCanceled;
	}

	/**
	 * Any method other than POST, DELETE or PUT, including a null result, maps to "GET".
	 */
	protected String getRequestMethod() {
		G7HttpMethod method = getMethod();
		if (method == G7HttpMethod.POST) {
			return "POST";
		} else {
			if (method == G7HttpMethod.DELETE) {
				return "DELETE";
			} else if (method == G7HttpMethod.PUT) {
				return "PUT";
			} else {
				return "GET";
			}
		}
	}

	/** The http method, read from the ReqAttr annotation.
	 * 
	 * @return
	 */
	protected G7HttpMethod getMethod() {
		// getClass() makes this read the annotation as seen from the concrete subclass, not from
		// this base class.
		ReqAttr annotation = this.getClass().getAnnotation(ReqAttr.class);
		return annotation.method();
	}

	protected abstract String getUrl();

	/**
	 * whether always reload
	 * @return
	 */
	protected abstract boolean forceLoad();

	/**
	 * The default empty body makes needWriteOutput false, so execute connects without writing.
	 */
	protected String getRequestData() {
		return "";
	}

	protected String getContentType() {
		return "application/x-www-form-urlencoded";
	}

	/**
	 * A POST or PUT with empty data sends no body, and GET or DELETE never send one.
	 */
	protected boolean needWriteOutput() {
		return ((getMethod() == G7HttpMethod.POST) || (getMethod() == G7HttpMethod.PUT))
				&& !TextUtils.isEmpty(getRequestData());
	}

	protected void writeOutputStream(OutputStream out) throws IOException {
		ReqAttr annotation = this.getClass().getAnnotation(ReqAttr.class);
		String charSet = annotation.charset();
		// An unknown charset name throws UnsupportedEncodingException, which execute stores on the
		// response.
		out.write(getRequestData().getBytes(charSet));
		out.flush();
	}

	/**
	 * Lines are read with readLine and joined without their terminators; a null stream or
	 * cancellation yields an empty string.
	 */
	protected String readInputStream(int contentLength, String encoding, InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line;
		StringBuilder builder = new StringBuilder();
		try {
			while ((line = reader.readLine()) != null) {
				if (isCanceled()) {
					// Cancellation discards everything read so far, so the caller sees empty
					// content.
					builder = new StringBuilder();
					break;
				}
				builder.append(line);
				if (mTask != null && contentLength > -1) {
					// Progress is the encoded size of the text so far times 100 over the total, so
					// 512 bytes of a 2048-byte body reports 25.
					mTask.publishProgress(builder.toString().getBytes(encoding).length * 100 / contentLength);
				}
			}
		} catch (IOException e) {
			throw e;
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				// do nothing here
			}
		}
		return builder.toString();
	}

	@SuppressWarnings("deprecation")
	protected void setRequestProperty(HttpURLConnection connection) throws ProtocolException {
		String cookie;
		// The cookie store is picked by API level, with levels below 9 using G7CookieStore22.
		if (Build.VERSION.SDK_INT < 9) {
			cookie = G7CookieStore22.getCookieStr(getUrl());
		} else {
			cookie = G7CookieStore.getCookieStr(getUrl());
		}
		// set headers
		connection.setRequestProperty("Cookie", cookie.toString());
		connection.setRequestProperty("Content-Type", getContentType());
		connection.setConnectTimeout(getConnectionTimeout());
		connection.setRequestMethod(getRequestMethod());
		// forceLoad() true turns caching off for this connection.
		connection.setUseCaches(!forceLoad());
		// Redirects are not followed unless a subclass overrides followRedirects().
		connection.setInstanceFollowRedirects(followRedirects());
	}

	/** Start the request, return a http response.
	 * 
	 * @return G7HttpResponse from server. In normal scenario, net exception and
	 *         server error status(e.g. 404, 500) won't cause this method throw
	 *         exception, you can examine response's isSuccess() to decide if
	 *         the request is failed or succeed.
	 */
	public G7HttpResponse execute() {
		// A response is always returned; failures are recorded on it instead of thrown.
		G7HttpResponse response = new G7HttpResponse();
		HttpURLConnection connection = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			URL url = new URL(getUrl());
			connection = (HttpURLConnection) url.openConnection();

			setRequestProperty(connection);

			connection.setDoInput(true);

			// Opening the output stream connects implicitly, so connect() is called only when
			// there is no body.
			if (needWriteOutput()) {
				connection.setDoOutput(true);
				out = connection.getOutputStream();
				writeOutputStream(out);
			} else {
				connection.connect();
			}

			// Set Cookie
			Map<String, List<String>> headerFields = connection.getHeaderFields();
			if (headerFields != null) {
				// Set-Cookie values go to updateCookie, which does nothing unless overridden.
				List<String> cookies = headerFields.get("Set-Cookie");
				if (cookies != null && cookies.size() > 0) {
					updateCookie(cookies);
				}
				// Below API level 9 the headers are also given to the default CookieHandler, and
				// URI or IO errors there are ignored.
				if (Build.VERSION.SDK_INT < 9) {
					try {
						CookieHandler handler = CookieHandler.getDefault();
						URI uri = new URI(getUrl());
						Map<String, List<String>> map = headerFields;
						handler.put(uri, map);
					} catch (URISyntaxException e) {
					} catch (IOException e1) {
					}
				}
			}

			// For error statuses getInputStream throws, so the error stream is read instead,
			// keeping the body of a 404 or 500.
			try {
				in = connection.getInputStream();

			} catch (IOException e) {
				e.printStackTrace();
				in = connection.getErrorStream();
			}
			// This is -1 when the length is unknown, which turns progress reporting off.
			int contentLength = connection.getContentLength();
			String encoding = connection.getContentEncoding();

			// The encoding is used only to count bytes for progress; a missing Content-Encoding
			// falls back to the annotation charset.
			if (TextUtils.isEmpty(encoding)) {
				ReqAttr annotation = this.getClass().getAnnotation(ReqAttr.class);
				encoding = annotation.charset();
			}

			String content = readInputStream(contentLength, encoding, in);
			if (!isCanceled()) {
				response.setContent(content);
				int responseCode = 401;
				try {
					responseCode = connection.getResponseCode();
				} catch (IOException e) {
					// Looks like unable to get response code, use default code
					// 401.
				}
				response.setHttpCode(responseCode);
				// This runs for any status code, so isSuccess means a reply was read, not that the
				// status was 2xx.
				requestResultReturned(response, responseCode, content);
			}
			connection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			response.setException(e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// do nothing here
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// do nothing here
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return response;
	}

	/**
	 * Empty content leaves data null, because parseContent is only called on non-empty text.
	 */
	protected void requestResultReturned(G7HttpResponse response, int httpCode, String content) {
		response.setIsSuccess(true);
		if (!TextUtils.isEmpty(content)) {
			response.setData(parseContent(content));
		}
	}

	protected abstract Object parseContent(String content);

	protected void updateCookie(List<String> cookies) {
	}
	
	/** Obtain a HttpUriRequest instead of default method above.
	 * 
	 * @return Return NUll if request should be sent using build-in API.
	 * @throws IOException
	 */
	protected HttpUriRequest obtainUriRequest() throws IOException {
		// The default null leaves the request to the HttpURLConnection path.
		return null;
	}

	/** Return the filename used in cache
	 * 
	 * @return
	 */
	protected String cacheFileName() {
		// Each request class gets one cache name by default, shared by all its instances.
		return this.getClass().getSimpleName();
	}
	
	protected boolean followRedirects() {
		return false;
	}

	protected int getConnectionTimeout() {
		// Connect timeout in milliseconds; the read timeout is left at the connection default.
		return 3000;
	}
}

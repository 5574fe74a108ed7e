/*
 * Uploads local images and audio files as multipart POST requests and returns the remote URL the
 * server reports. Both public upload methods build a multipart entity and attach the current
 * user's cookie. They then pass the request to internalUploadHttpPost, which runs it through
 * executeRequest and reads the "file" field from the JSON reply. All requests share one
 * non-redirecting client whose timeouts are raised to UPLOAD_TIMEOUT before each upload.
 */
package me.garsavio.model.network;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import me.garsavio.cyutil.image.ImageUtils;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.user.User;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaUploadClient {
	private static final String UPLOAD_PATH = "http://www.upload-service.example/files/upload/";

	/**
	 * Names the local file to send; type selects the encoding, with 67 sent as a scaled JPEG image
	 * and 0x77 as a 3gp audio file.
	 */
	public static class UploadTask {
		public Uri fileUri;
		public int type;

		public UploadTask(Uri uri, int type) {
			this.fileUri = uri;
			this.type = type;
		}
	}

	public static class ImageUploadResult {
		public String localUrl;
		public int localWidth;
		public int localHeight;
		public String remoteUrl;
	}

	private static final int UPLOAD_TIMEOUT = 90000;
	private String mUploadUrl = null;
	private HttpClient mClient;

	public MediaUploadClient(Context context) {
		// Redirects are off, so a redirect reply reaches executeRequest as a non-200 status and
		// becomes an UploadException.
		mClient = NetworkUtility.createHttpClient(false, false);
		mUploadUrl = new StringBuilder(String.valueOf(NetworkConfig.getInstance(context)
				.onlineHost())).append(UPLOAD_PATH).toString();
	}

	// Scales the image to at most 768x1024 before uploading it
	public ImageUploadResult uploadImage(UploadTask task) throws IOException,
			UploadException {
		// Only type 67 is uploaded; with assertions off, any other type skips the block and
		// returns null.
		assert (task.type == 67) : "Taks Type: " + task.type;
		ImageUploadResult result = null;
		if (task.type == 67) {
			result = new ImageUploadResult();
			// This changes the shared client's parameters, so later requests from this instance
			// keep the 90-second timeout.
			NetworkUtility.setTimeout(mClient, UPLOAD_TIMEOUT);
			ImageUtils.ImageScaleResult scaleResult = ImageUtils.scaleImageToWithSize(
					task.fileUri.toString(), 768, 1024);
			// A null scale result is reported as an IOException before any request is built.
			if (scaleResult == null)
				throw new IOException();
			String compressedFilePath = scaleResult.imageUri;
			MultipartEntity multipartEntity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);
			multipartEntity.addPart("file", new FileBody(new File(
					compressedFilePath), "image/jpeg"));
			multipartEntity.addPart("type", new StringBody("image"));
			result.localUrl = task.fileUri.toString();
			result.localWidth = scaleResult.width;
			result.localHeight = scaleResult.height;
			HttpPost httpPost = new HttpPost(mUploadUrl);
			String cookie = User.getUser(null).getCookie();
			httpPost.setHeader("Cookie", cookie);
			httpPost.setEntity(multipartEntity);
			try {
				// A null remote URL, or any error other than IOException and UploadException,
				// makes the method return null, so callers see three outcomes: a result, null or a
				// thrown exception.
				String remoteUrl = internalUploadHttpPost(httpPost);
				if (remoteUrl != null) {
					result.remoteUrl = remoteUrl;
				} else {
					result = null;
				}
			} catch (IOException e) {
				throw e;
			} catch (UploadException e) {
				throw e;
			} catch (Throwable e) {
				e.printStackTrace();
				result = null;
			}
		}
		return result;
	}

	public String uploadFile(UploadTask task) throws IOException,
			UploadException {
		MultipartEntity multipartEntity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		// Type 67 is scaled as in uploadImage but only the path is kept, 0x77 sends the file as it
		// is, and any other type posts an entity with no parts.
		if (task.type == 67) {
			String compressedFilePath = ImageUtils.scaleImageTo(
					task.fileUri.toString(), 768, 1024);
			if (compressedFilePath == null)
				throw new IOException();
			multipartEntity.addPart("file", new FileBody(new File(
					compressedFilePath), "image/jpeg"));
			multipartEntity.addPart("type", new StringBody("image"));
		} else if (task.type == 0x77) {
			File file = new File(task.fileUri.toString());
			multipartEntity.addPart("file", new FileBody(file, "audio/3gp"));
			multipartEntity.addPart("type", new StringBody("audio"));
		}
		NetworkUtility.setTimeout(mClient, UPLOAD_TIMEOUT);
		HttpPost httpPost = new HttpPost(mUploadUrl);
		String cookie = User.getUser(null).getCookie();
		httpPost.setHeader("Cookie", cookie);
		httpPost.setEntity(multipartEntity);
		return internalUploadHttpPost(httpPost);
	}

	private String internalUploadHttpPost(HttpPost httpPost)
			throws IOException, UploadException {
		HttpResponse response = executeRequest(httpPost);
		try {
			InputStream inputStream = response.getEntity().getContent();
			StringBuilder stringBuilder = new StringBuilder();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			for (String line = bufferedReader.readLine(); line != null; line = bufferedReader
					.readLine())
				stringBuilder.append(line);
			JSONObject jsonObject = new JSONObject(stringBuilder.toString());
			// getString throws a JSONException when the key is missing, and the catch below turns
			// it into an IOException that carries the parse error as its cause.
			String urlString = jsonObject.getString("file");
			return urlString;
		} catch (IOException e) {
			throw e;
		} catch (JSONException e) {
			IOException ioe = new IOException(e.getMessage());
			ioe.initCause(e);
			throw ioe;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	private HttpResponse executeRequest(HttpUriRequest request)
			throws IOException, UploadException {
		HttpResponse response = NetworkUtility.executeRequest(mClient, request);
		int statusCode = response.getStatusLine().getStatusCode();
		// Any status other than 200 fails, including other 2xx codes; for example a 302 with
		// redirects off throws UploadException(302).
		if (statusCode != 200) {
			// The body is consumed before throwing so the connection is released back to the
			// client.
			response.getEntity().consumeContent();
			throw new UploadException(statusCode);
		}
		return response;
	}
}

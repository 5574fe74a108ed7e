package me.garsavio.model.network.weboperations;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

/**
 * Uploads one image or audio file as multipart/form-data ("file" and "type" parts) to
 * /files/upload/. The server answers {"file": "<stored path>"}, which comes back as a
 * MediaUploadResult; a reply without a path is returned as null data.
 */
public class MediaUploaderOperation extends WebPostOperation {

	private static final int UPLOAD_TIMEOUT = 90000;

	public static class MediaUploadResult extends JSONableObject {
		private static final long serialVersionUID = 6301484318812455025L;

		@JSONDict(key = "file")
		public String mFilePath;
	}

	private String mType;
	private String mFilePath;
	private MultipartEntity mEntity;

	/**
	 * @param type "image", "audio" or "" for other files
	 */
	public MediaUploaderOperation(String type, String filePath, WebOperationCallback callback) {
		super(callback);
		mType = type;
		mFilePath = filePath;
	}

	@Override
	public String buildUrlQuery() {
		return "/files/upload/";
	}

	@Override
	protected String[] getPostData() {
		return null;
	}

	/**
	 * Built once, so the boundary in the Content-Type header matches the body.
	 */
	private MultipartEntity getEntity() throws UnsupportedEncodingException {
		if (mEntity == null) {
			String mimeType = "image".equals(mType) ? "image/jpeg"
					: "audio".equals(mType) ? "audio/3gp" : "application/octet-stream";
			mEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			mEntity.addPart("file", new FileBody(new File(mFilePath), mimeType));
			mEntity.addPart("type", new StringBody(mType));
		}
		return mEntity;
	}

	@Override
	protected String getContentType() {
		try {
			return getEntity().getContentType().getValue();
		} catch (UnsupportedEncodingException e) {
			return super.getContentType();
		}
	}

	@Override
	protected boolean needWriteOutput() {
		return true;
	}

	@Override
	protected void writeOutputStream(OutputStream out) throws IOException {
		getEntity().writeTo(out);
		out.flush();
	}

	@Override
	protected WebOperationRequestResult parseResponseString(Context context, String content) {
		MediaUploadResult result = (MediaUploadResult) new MediaUploadResult().fromJSONString(content);
		if (result == null || TextUtils.isEmpty(result.mFilePath)) {
			return new WebOperationRequestResult(null);
		}
		return new WebOperationRequestResult(result);
	}

	@Override
	protected int getConnectionTimeout() {
		return UPLOAD_TIMEOUT;
	}
}

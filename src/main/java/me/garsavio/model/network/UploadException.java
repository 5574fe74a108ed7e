package me.garsavio.model.network;

/**
 * An upload the server answered with a status other than 200.
 */
public class UploadException extends Exception {

	private static final long serialVersionUID = -3405317412981740164L;

	private int mStatusCode;

	public UploadException(int statusCode) {
		super("upload failed with HTTP status " + statusCode);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}
}

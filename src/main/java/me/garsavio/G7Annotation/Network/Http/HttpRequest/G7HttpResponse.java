/*
 * Result record for one request: the success flag, HTTP status, raw body text, parsed data and any
 * exception, which execute fills in. A cancelled request leaves the defaults false, 0 and null.
 */
package me.garsavio.G7Annotation.Network.Http.HttpRequest;

public class G7HttpResponse {
	private boolean mIsSuccess;
	private int mHttpCode;
	private String mContent;
	private Object mData;
	private Exception mException;

	public boolean isSuccess() {
		return mIsSuccess;
	}

	public void setIsSuccess(boolean isSuccess) {
		this.mIsSuccess = isSuccess;
	}

	public int getHttpCode() {
		return mHttpCode;
	}

	public void setHttpCode(int mHttpCode) {
		this.mHttpCode = mHttpCode;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public Object getData() {
		return mData;
	}

	public void setData(Object mData) {
		this.mData = mData;
	}

	public Exception getException() {
		return mException;
	}

	public void setException(Exception mException) {
		this.mException = mException;
	}

	/** Does nothing; the message is not stored.
	 * 
	 * @param string
	 */
	public void setException(String string) {
		
	}
	
	/**
	 * Both the success flag and a 2xx status are required, so 204 passes while the fallback 401 or
	 * a 500 fails.
	 */
	public boolean isStatusOK() {
		return mIsSuccess && (mHttpCode >= 200) && (mHttpCode < 300);
	}
}

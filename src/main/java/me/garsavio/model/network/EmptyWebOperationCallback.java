/*
 * A callback that ignores success and shows a short toast on failure, so callers that only need
 * error feedback can pass it directly.
 */
package me.garsavio.model.network;

import android.content.Context;
import android.widget.Toast;

import me.garsavio.matdoctor.R;

/***
 * 提供一个空的操作，当操作失败的时候，直接通过Toast返回。这样可以减少很多工作量，不需要专门写成没有事情可做的 WebOperationCallback
 * 
 *
 */
public class EmptyWebOperationCallback implements WebOperation.WebOperationCallback {

	private Context context;
	
	public EmptyWebOperationCallback(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void operationExecutedSuccess(WebOperation op,
			WebOperation.WebOperationRequestResult result) {
		
	}

	@Override
	public void operationExecutedFailed(WebOperation op, Exception exception) {
		// A null exception, as AudioLoader sends for an empty path, shows the generic
		// network-error string; otherwise the exception's toString is shown.
		if (exception == null) {
			Toast.makeText(context, context.getString(R.string.default_network_error), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, exception.toString(), Toast.LENGTH_SHORT).show();
		}
	}

}

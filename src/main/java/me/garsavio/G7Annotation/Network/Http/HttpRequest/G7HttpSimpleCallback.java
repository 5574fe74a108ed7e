/*
 * Sends each returned response to onRequestSucceeded when isStatusOK holds and otherwise to
 * onRequestFailed. Start, progress and cancel events are ignored unless a subclass overrides them.
 */
package me.garsavio.G7Annotation.Network.Http.HttpRequest;

public abstract class G7HttpSimpleCallback implements G7HttpRequestCallback {

	@Override
	public void onRequestStart() {
	}

	@Override
	public void onRequestReturn(G7HttpResponse response) {
		if (response.isStatusOK()) {
			onRequestSucceeded(response);
		} else {
			onRequestFailed(response);
		}
	}

	@Override
	public void onRequestProgress(Integer... values) {
	}

	@Override
	public void onRequestCancelled(G7HttpResponse response) {
	}

	public abstract void onRequestSucceeded(G7HttpResponse response);

	public abstract void onRequestFailed(G7HttpResponse response);
}

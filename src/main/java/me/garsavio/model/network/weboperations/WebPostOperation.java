/*
 * Base for POST operations; it fixes only the method, unlike the GET and DELETE bases, which also
 * return null post data.
 */
package me.garsavio.model.network.weboperations;

import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.model.network.WebOperation;

public abstract class WebPostOperation extends WebOperation {

	public WebPostOperation(WebOperationCallback callback) {
		super(callback);
	}

	@Override
	public G7HttpMethod getMethod() {
		return G7HttpMethod.POST;
	}
}

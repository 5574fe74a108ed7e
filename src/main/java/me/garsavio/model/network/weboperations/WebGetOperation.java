/*
 * Base for GET operations: it fixes the HTTP method and sends no body, leaving the URL and
 * response parsing to subclasses.
 */
package me.garsavio.model.network.weboperations;

import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.model.network.WebOperation;

public abstract class WebGetOperation extends WebOperation {

	public WebGetOperation(WebOperationCallback callback) {
		super(callback);
	}

	@Override
	public G7HttpMethod getMethod() {
		return G7HttpMethod.GET;
	}
	
	@Override
	protected String[] getPostData() {
		return null;
	}

}

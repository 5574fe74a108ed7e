/*
 * Base of every sub item parsed inside a list result. It makes clone public so
 * SmartSearchResultListItem can copy a seed for each array element.
 */
package me.garsavio.knowledge.data.search;

import me.garsavio.G7Annotation.Json.JSONableObject;

public class SmartSearchSubItem extends JSONableObject implements Cloneable {
	private static final long serialVersionUID = 8090605287266111102L;

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy comes from super.clone(); the Cloneable marker on this class is what lets that
		// call succeed.
		return super.clone();
	}
}

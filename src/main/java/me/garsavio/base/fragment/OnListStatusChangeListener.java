/*
 * Notified of each change of a list's display status, with the tip text for it, which can be null.
 */
package me.garsavio.base.fragment;

import me.garsavio.widget.widget.ListStatus;

public interface OnListStatusChangeListener {
	public void onListStatusChange(ListStatus status, String tip);
}

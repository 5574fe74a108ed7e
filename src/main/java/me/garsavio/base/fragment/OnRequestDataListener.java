/*
 * RefreshableListFragment calls refresh and load-more on its listener.
 */
package me.garsavio.base.fragment;

public interface OnRequestDataListener {
	public void onRequestRefresh();
	public void onRequestLoadMore();
	public void onRequestReload();
}

package me.garsavio.widget.widget;

/**
 * Callback asking the owner of a list to load it again.
 */
public interface OnRetryLoadingListListener {
	public abstract void retryLoadingList();
}

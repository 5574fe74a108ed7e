package me.garsavio.widget.widget;

/**
 * Enumerates list display states such as loading, error, empty and refresh.
 */
public enum ListStatus {
	STATE_IDLE,
	STATE_LOADING,
	STATE_LOADINGMORE,
	STATE_ERROR,
	STATE_EMPTY,
	STATE_REFRESH
}

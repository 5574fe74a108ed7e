package me.garsavio.widget.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * WebView for pages with HTML5 video; give it a MyWebChromeClient so a video can go full screen.
 */
public class HTML5WebView2 extends WebView {

	public HTML5WebView2(Context context) {
		super(context);
	}

	/**
	 * Shows the custom (full-screen video) view over the activity's content and removes it again
	 * when the page leaves full screen.
	 */
	public static class MyWebChromeClient extends WebChromeClient {

		private Activity mActivity;
		private View mCustomView;
		private CustomViewCallback mCustomViewCallback;

		public MyWebChromeClient(Activity activity) {
			mActivity = activity;
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (mCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}
			mCustomView = view;
			mCustomViewCallback = callback;
			((ViewGroup) mActivity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}

		@Override
		public void onHideCustomView() {
			if (mCustomView == null) {
				return;
			}
			((ViewGroup) mActivity.getWindow().getDecorView()).removeView(mCustomView);
			mCustomView = null;
			mCustomViewCallback.onCustomViewHidden();
			mCustomViewCallback = null;
		}
	}
}

/*
 * Hosts a web view built in code, with a loading-overlay fragment stacked above it. The internal
 * WebViewClient shows the overlay when a page starts and hides it when the page finishes or fails.
 * When a page is done it also unblocks network images and forwards the finish event to an optional
 * external client. URL overrides go first to a URLHandler, then to the external client, then to
 * the default behaviour. The view tree is built once and cached in mContentView, so loadUrl and
 * getWebView work only after onCreateView has run.
 */
package me.garsavio.base.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import me.garsavio.G7Annotation.Fragment.G7Fragment;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.VersionInfo;
import me.garsavio.widget.widget.HTML5WebView2;

public class CommonWebViewFragment extends G7Fragment {
    /**
     * External client set by the host; it receives only the page-finished and URL-override events,
     * not page-start or error events.
     */
    private WebViewClient mOutViewClient = null;
    private HTML5WebView2 mWebView = null;

    private GarsavioLoadingFragment mLoadingFragment = null;
    private URLHandler mURLHandler = null;

    protected WebViewClient mWebClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            showLoading(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Images were blocked in createWebView so the page loads without them first; they are
            // unblocked here once the page has finished.
            mWebView.getSettings().setBlockNetworkImage(false);
            showLoading(false);
            if (mOutViewClient != null) {
                mOutViewClient.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            showLoading(false);
        }

        // Returning true means the URL was consumed and the web view will not load it. A handler
        // takes priority even when an external client is also set.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mURLHandler != null) {
                return mURLHandler.handleURL(url);
            } else if (mOutViewClient != null) {
                return mOutViewClient.shouldOverrideUrlLoading(view, url);
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

    };

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void setWebViewClient(WebViewClient viewClient) {
        mOutViewClient = viewClient;
    }
    
    public void setURLHandler(URLHandler URLHandler) {
        mURLHandler = URLHandler;
    }

    public HTML5WebView2 getWebView() {
        return mWebView;
    }

    /**
     * Created on first use and then kept, so the same instance is placed in the layout and later
     * shown or hidden.
     */
    protected GarsavioLoadingFragment getLoadingFragment() {
        if (mLoadingFragment == null) {
            mLoadingFragment = new GarsavioLoadingFragment();
        }
        return mLoadingFragment;
    }

    /**
     * show and hide work through fragment transactions, so they have no effect until onCreateView
     * has added the loading fragment.
     */
    public void showLoading(boolean loading) {
        if (loading) {
            getLoadingFragment().show();
        } else {
            getLoadingFragment().hide();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContentView == null) {
            RelativeLayout layout = new RelativeLayout(getActivity());
            layout.setBackgroundColor(this.getResources().getColor(R.color.text_color_red));
            createWebView();
            mWebView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            layout.addView(mWebView);

            // This second full-size layer is added after the web view, so it sits on top of it.
            // Its fixed id is the container the loading fragment is placed into.
            RelativeLayout loadLayout = new RelativeLayout(getActivity());
            loadLayout.setId(R.id.layout_webview_container);
            loadLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            layout.addView(loadLayout);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(loadLayout.getId(), getLoadingFragment());
            // commitAllowingStateLoss lets this run even after the activity state was saved, but
            // the transaction may then be lost on restore.
            transaction.commitAllowingStateLoss();

            mContentView = layout;

        }

        return mContentView;
    }

    /**
     * When a setting is written twice, the last write wins, so the wide viewport ends up disabled.
     */
    private void createWebView() {
        mWebView = new HTML5WebView2(getActivity());
        mWebView.setWebViewClient(mWebClient);
        WebSettings settings = mWebView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);

        // avoid loading images before page loaded
        settings.setBlockNetworkImage(true);

        // disable zoom
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);

        // enable DOM storage
        settings.setDomStorageEnabled(true);

        // user agent
        String userAgent = settings.getUserAgentString();
        // Appends a fixed token and the short app version to the platform's default user agent.
        settings.setUserAgentString(userAgent + " Chunyuyisheng/" + VersionInfo.getShortAppVersion());
    }

    /**
     * Lets the host claim URLs; returning true stops the web view from loading the URL itself.
     */
    public static interface URLHandler {
    	public boolean handleURL(String url);
    }
}

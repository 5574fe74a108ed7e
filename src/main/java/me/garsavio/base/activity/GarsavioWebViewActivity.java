/*
 * Base web page screen that loads a URL into a WebView and keeps a loading view and an error view
 * in step with the page. onContinueCreate resolves the URL in appendUrl, configures the view in
 * createWebView, wires the error view to retry, then calls forceReload. Progress flows through
 * setStatus: forceReload sets loading, onReceivedError sets error, and onPageFinished sets idle
 * unless an error was recorded, then unblocks the network images that setWebViewSettings blocked.
 * Link navigation goes to shouldOverrideUrlLoading, which tries fixed patterns and then opens a
 * second web view, starts a SuperLink2Local intent, or lets the WebView load the page.
 */
package me.garsavio.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.regex.Pattern;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.image.ImageLoader;
import me.garsavio.cyutil.file.FileUtils;
import me.garsavio.cyutil.image.ImageDownloadListener;
import me.garsavio.cyutil.image.WebImage;
import me.garsavio.cyutil.os.LogUtils;
import me.garsavio.cyutil.os.MashupAppUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.app.VersionInfo;
import me.garsavio.model.utils.SuperLink2Local;
import me.garsavio.widget.widget.ListStatus;

@ContentView(idStr = "activity_garsavio_common_webview")
public class GarsavioWebViewActivity extends CYSupportNetworkActivity {
    /**
     * Created during field initialization, before views are bound, so callbacks read the
     * activity's fields only when they fire.
     */
    protected WebViewClient mWebClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            // onDestroy sets mWebView to null, so a callback arriving after that does nothing.
            if (mWebView != null) {
                // When onReceivedError ran for this load, this check keeps the error view showing
                // instead of switching to idle.
                if (mStatus != ListStatus.STATE_ERROR) {
                    setStatus(ListStatus.STATE_IDLE);
                }
                // Network images stay blocked by setWebViewSettings until the page has finished.
                mWebView.getSettings().setBlockNetworkImage(false);
                GarsavioWebViewActivity.this.onPageFinished(view, url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            setStatus(ListStatus.STATE_ERROR);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself; false lets it load.
            return GarsavioWebViewActivity.this.shouldOverrideUrlLoading(view, url);
        }

    };

    /**
     * Hook for subclasses; the default does nothing after a page finishes.
     */
    protected void onPageFinished(WebView view, String url) {
    }

    protected void processIntent(final Intent intent, SuperLink2Local.WEB_URL_TYPE type) {
    }
    
    protected void openIntent(Intent intent, SuperLink2Local.WEB_URL_TYPE type) {
        startActivity(intent);
    }

    /**
     * result starts true, so each matched branch consumes the URL. Only the last branch returns
     * false, when SuperLink2Local yields no intent, letting the WebView load the page. tel: links
     * are consumed without opening a dialer.
     */
    protected boolean shouldOverrideUrlLoading(WebView view, final String url) {
        boolean result = true;

        if (url.startsWith("tel:")) {
            // tel: links are consumed without further handling
            
        } else if (Pattern.compile("garsavio://DOMContentLoaded").matcher(url).find()) {
            // A URL containing the DOMContentLoaded marker hides the loading fragment and is not
            // loaded.
            getLoadingFragment().hide();
            
        } else if (url.endsWith(".mp4")) {
            MashupAppUtils.openVideo(this, url);
            
        } else if (Pattern.compile("/api/news/share").matcher(url).find()) {
            // The page's getShareContent() result goes to alert() and lands in onJsAlert. The base
            // onJsAlert returns false, so without a subclass override the default alert shows.
            view.loadUrl("javascript:alert(getShareContent())");
            
        } else if (Pattern.compile("/media/image").matcher(url).find()) {
            viewImage(url);
            
        } else if (!openUrlInAnotherWebView(url)) {
            // Reached only when openUrlInAnotherWebView returned false; a true return means the
            // URL was already passed on.
            Intent intent = SuperLink2Local.getIntentFromURL(
                        this, url);
            if (null != intent) {
                startActivity(intent);
            } else {
                result = false;
            }
            
        }

        return result;
    }

    /**
     * Any URL with a non-empty open_type query parameter is passed whole to NV.o with an action
     * string and reported as handled; the parameter's value is not inspected. Without it the
     * method returns false and does nothing.
     */
    public boolean openUrlInAnotherWebView(String url) {
        boolean result = true;
        Uri uri = Uri.parse(url);
        String openType = uri.getQueryParameter("open_type");
        if (!TextUtils.isEmpty(openType)) {
            NV.o(this, "me.garsavio.GarsavioIntent.ACTION_OPEN_WEBVIEW", "z5", url);
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Null until forceReload's first setStatus call; onPageFinished compares against it to keep an
     * error state.
     */
    private ListStatus mStatus;
    
    @ViewBinding(idStr = "common_webview_container")
    private RelativeLayout mContainer;
    
    @ViewBinding(idStr = "common_webview_loading")
    private View mLoadingView;
    
    @ViewBinding(idStr = "common_webview_error")
    private View mErrorView;
    
    @IntentArgs(key = "z5")
    protected String mUrl = "";
    
    @ViewBinding(idStr = "common_webview")
    protected WebView mWebView;
    


    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        appendUrl();
        
        createWebView();
        setErrorListener();
        forceReload();
        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
        mWebView = null;
    }



    @Override
    public void onStop() {
        super.onStop();
        mWebView.stopLoading();
    }

    public void setLoadingView(int resId) {
        View v = getLayoutInflater().inflate(resId, null);
        setLoadingView(v);
    }
    
    /**
     * If no loading view is bound yet, the new view is only stored, not attached to the layout.
     */
    public void setLoadingView(View view) {
        mLoadingView = replaceView(mLoadingView, view);
    }
    
    public View getLoadingView() {
        return mLoadingView;
    }
    
    public void setErrorView(int resId) {
        View v = getLayoutInflater().inflate(resId, null);
        setErrorView(v);
    }
    
    public void setErrorView(View view) {
        // The listener is set again because the replacement view has none; a click retries through
        // forceReload.
        mErrorView = replaceView(mErrorView, view);
        setErrorListener();
    }
    
    private void setErrorListener() {
        if (mErrorView != null) {
            mErrorView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    forceReload();
                }
            });
        }
    }
    
    public View getErrorView() {
        return mErrorView;
    }
    
    private View replaceView(View oldView, View newView) {
        // Inserts the new view at index 0 of the old view's parent and then removes the old one,
        // so the old view must sit in a ViewGroup. Index 0 puts it first in drawing order. The
        // same view, or a null old view, skips the swap and only returns newView.
        if (oldView != newView && oldView != null) {
            ((ViewGroup)oldView.getParent()).addView(newView, 0);
            ((ViewGroup)oldView.getParent()).removeView(oldView);
        }
        
        return newView;
    }

    /**
     * Each state sets both views: idle hides both, loading shows only the loading view, and error
     * shows only the error view. Other ListStatus values are stored but change no view.
     */
    protected void setStatus(ListStatus status) {
        mStatus = status;
        switch (mStatus) {
        case STATE_IDLE:
            hideView(mErrorView, mLoadingView);
            break;
        case STATE_LOADING:
            showView(mLoadingView);
            hideView(mErrorView);
            break;
        case STATE_ERROR:
            showView(mErrorView);
            hideView(mLoadingView);
            break;
        default:
            break;
        }
    }

    /**
     * Null entries are skipped, so a layout without one of these views still survives status
     * changes.
     */
    private void hideView(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    private void showView(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }
    
    private void createWebView() {
        // Configure webview
        mWebView.clearView();
        setWebViewSettings(mWebView.getSettings());
        mWebView.setWebViewClient(mWebClient);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url,
                    String message, JsResult result) {
                // A false from the hook falls through to WebChromeClient's default, which lets the
                // WebView show its own alert.
                return GarsavioWebViewActivity.this.onJsAlert(view, url, message, result)
                                || super.onJsAlert(view, url, message, result);
            }
            
        });
        
        // Downloads are handed to any activity that can VIEW the download URL, not saved here.
        mWebView.setDownloadListener(new DownloadListener() {
            
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                
                Intent intent = new Intent();  
                intent.setAction("android.intent.action.VIEW");  
                Uri content_uri = Uri.parse(url);    
                intent.setData(content_uri);
                startActivity(intent);  
            }
        });
        mWebView.setHorizontalScrollBarEnabled(false);   
    }

    /**
     * Overridable, so subclasses can call super and then adjust. Network images start blocked and
     * are unblocked in mWebClient's onPageFinished.
     */
    protected void setWebViewSettings(WebSettings settings) {
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setSaveFormData(true);
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(true);
        settings.setSupportZoom(false);
        // Disable the zoom controls
        settings.setBuiltInZoomControls(false);
        // Replaces the true set above; the last call decides the wide viewport setting.
        settings.setUseWideViewPort(false);
        
        // For local storage
        settings.setDomStorageEnabled(true);  
        // Keeps the platform user agent and appends an app tag with the short app version.
        String ua = settings.getUserAgentString();
        settings.setUserAgentString(
                ua + " MedClinic/" + VersionInfo.getShortAppVersion());
    }
    
    /**
     * The default declines every alert. An override that returns true must complete the JsResult
     * itself, as the share handling does with cancel().
     */
    protected boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }
    
    /**
     * Also the error view's click action. It shows the loading view and reloads mUrl as resolved
     * by appendUrl.
     */
    protected void forceReload() {
        setStatus(ListStatus.STATE_LOADING);
        mWebView.loadUrl(mUrl);
    }
    
    /**
     * Hook for subclasses to build the address. appendUrl calls it once, before the URL is made
     * absolute.
     */
    protected String buildWapUrl() {
        return mUrl;
    }

    private void appendUrl() {
        mUrl = buildWapUrl();
        if (!TextUtils.isEmpty(mUrl)) {
            if (!mUrl.startsWith("http://") && !mUrl.startsWith("https://")) {
                mUrl = NetworkConfig.getInstance(getApplicationContext()
                    ).onlineHost() + mUrl;
            }
            mUrl = appendDeviceInfoToUrl(mUrl);
            LogUtils.debug("webview url: " + mUrl);
        }
    }
    
    private boolean adapt2UrlScheme(String url) {
        boolean result = false;
        try {
            Uri uri = Uri.parse(url);
            String cyUrl = getString(R.string.url_scheme)+"://"+getString(R.string.url_scheme_host)+uri.getPath();
            Uri cyUri = Uri.parse(cyUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(cyUri);
            startActivity(intent);
            result = true;
        }catch (Exception e) {
           e.printStackTrace();
        }

        return result;
    }
    
    /**
     * Stat info is appended only when a host fragment occurs anywhere in the string. The separator
     * is '&' if a '?' already exists, else '?'.
     */
    protected String appendDeviceInfoToUrl(String url) {
        String cyUrl = url;
        if (cyUrl.contains("medapp.example") || cyUrl.contains("medclinic.example")) {
            if (cyUrl.contains("?")) {
                cyUrl += "&" + NetworkConfig.getInstance(this).getStatInfo();
            } else {
                cyUrl += "?" + NetworkConfig.getInstance(this).getStatInfo();
            }
        }
        return cyUrl;
    }
    
    /**
     * 查看图片
     * @param url
     */
    protected void viewImage(final String url) {
        // The listener dismisses this "downloading" dialog when the load ends, with or without a
        // bitmap.
        showDialog("正在下载图片", "downloading");
        final ImageDownloadListener listener = new ImageDownloadListener() {
            
            @Override
            public void imageDownloadStarted(String imageUrl) {
            }
            
            @Override
            public void imageDownloaded(Bitmap bmm, String imageUrl) {
                dismissDialog("downloading");
                boolean getImage = false;
                if (bmm != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW); 
                        // The cached file is opened only when it exists and is non-empty.
                        // Otherwise, or on any exception, the original URL goes to
                        // MashupAppUtils.viewUri.
                        File file = FileUtils.getImageFile(NetworkConfig.getLocalMediaFileName(url));
                        if (file != null && file.exists() && file.length() > 0) {
                            intent.setDataAndType(Uri.fromFile(file), "image/*");
                            startActivity(intent);
                            getImage = true;
                        }
                        
                        
                    } catch (Exception e) {
                    }
                }
                if (!getImage) {
                    MashupAppUtils.viewUri(GarsavioWebViewActivity.this, url);
                }
                
            }
            
            @Override
            public boolean isValid() {
                return true;
            }

            @Override
            public boolean confirmIsValid(String url) {
                return true;
            }
        };
        
        // The handler is bound to the main looper, so the load starts there 50 ms after this call.
        final Handler handler = new Handler(this.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WebImage webImage = new WebImage(url, false, true);
                ImageLoader.getInstance(GarsavioWebViewActivity.this
                        ).loadImage(listener, webImage, 0, -1, -1);
            }
        }, 50);
        
    }
}

/*
 * Hosts a web page inside CommonWebViewFragment and turns the links, alerts and downloads that
 * page produces into native actions. onContinueCreate normalizes the incoming URL through
 * preprocessUrl and appendDeviceInfoToUrl, loads it, then installs the chrome client and download
 * listener. Every link the fragment intercepts comes back through handleURL, which tries fixed
 * patterns in order and then falls back to jumpToLogin and SuperLink2Local. Sharing is a round
 * trip: handleURL makes the page call alert(getShareContent()), and onJsAlert parses that alert
 * text as a ShareContentItem to open the share dialog.
 */
package me.garsavio.base.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebView;

import java.io.File;
import java.util.regex.Pattern;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.fragment.CommonWebViewFragment;
import me.garsavio.base.image.ImageLoader;
import me.garsavio.base.sns.SNSDialogFragment;
import me.garsavio.cyutil.file.FileUtils;
import me.garsavio.cyutil.image.ImageDownloadListener;
import me.garsavio.cyutil.image.WebImage;
import me.garsavio.cyutil.os.LogUtils;
import me.garsavio.cyutil.os.MashupAppUtils;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.utils.SuperLink2Local;
import me.garsavio.widget.widget.HTML5WebView2;

@ContentView(idStr = "activity_common_web_view_40")
public class CommonWebViewActivity40 extends CYSupportNetworkActivity
        implements CommonWebViewFragment.URLHandler {

    @IntentArgs(key = "z5")
    protected String mUrl = "";

    @IntentArgs(key = "z6")
    protected String mTitle = "";
    
    @IntentArgs(key = "block_image")
    protected boolean mBlockImage = true;
    
    @ViewBinding(idStr = "fragment_webview")
    private CommonWebViewFragment mWebViewFragment;

    public CommonWebViewFragment getWebViewFragment() {
        return mWebViewFragment;
    }

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        setTitle(mTitle);

        // Must run before the load below, because buildWapUrl returns mUrl and subclasses may
        // override buildWapUrl to rewrite the address further.
        mUrl = preprocessUrl(mUrl);

        // With this activity registered as the handler, intercepted links arrive in handleURL.
        mWebViewFragment.setURLHandler(this);
        mWebViewFragment.getWebView().loadUrl(buildWapUrl());

        // The override only delegates to the activity's onJsAlert; a false return lets the WebView
        // show its normal alert dialog.
        mWebViewFragment.getWebView().setWebChromeClient(new HTML5WebView2.MyWebChromeClient(this) {
            public boolean onJsAlert(WebView view, String url,
                    String message, JsResult result) {
                return CommonWebViewActivity40.this.onJsAlert(view, url, message, result);
            }

        });
        
        // Downloads are not saved in-app: the download URL is handed to any activity that can VIEW
        // it.
        mWebViewFragment.getWebView().setDownloadListener(new DownloadListener() {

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
    }

    protected String buildWapUrl() {
        return mUrl;
    }

    /**
     * Null or empty input is returned unchanged. An absolute http or https address keeps its host.
     * Anything else gets onlineHost() prefixed to the mUrl field, which holds the same value when
     * called from onContinueCreate. The result then passes through appendDeviceInfoToUrl, so
     * "/news/1" becomes onlineHost()+"/news/1", plus stat info when that host matches.
     */
    protected String preprocessUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = NetworkConfig.getInstance(getApplicationContext()
                        ).onlineHost() + mUrl;
            }
            url = appendDeviceInfoToUrl(url);
            LogUtils.debug("webview url: " + url);
        }
        return url;
    }

    /**
     * JSON shape the page passes to alert(), read from the keys title, content, type, image and
     * url; only type is tested, against "garsavio_share".
     */
    public static class ShareContentItem extends JSONableObject {
        @JSONDict(key = "title")
        public String mTitle;

        @JSONDict(key = "content")
        public String mContent;

        @JSONDict(key = "type")
        public String mType;

        @JSONDict(key = "image")
        public String mImageUrl;

        @JSONDict(key = "url")
        public String mUrl;
    }

    /**
     * Returns true only for a share payload. Any other alert text returns false, including text
     * from which fromJSONString yields no item. The first platform receives title and URL joined
     * into one string; the other two receive the fields separately.
     */
    protected boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        boolean handled = false;
        ShareContentItem item = (ShareContentItem) new ShareContentItem().fromJSONString(message);
        if (item != null && !TextUtils.isEmpty(item.mType) && item.mType.equals("garsavio_share")) {

            SNSDialogFragment dialogFragment = (new SNSDialogFragment(CommonWebViewActivity40.this))
                    .addSinaWeiboPlatform(item.mTitle + item.mUrl, item.mImageUrl)
                    .addQZoneSharePlatform(item.mTitle, item.mContent, item.mImageUrl, item.mUrl, null)
                    .addWXSharePlatform(item.mTitle, item.mContent, item.mImageUrl, item.mUrl);

            // cancel() completes the page's pending alert call without a native alert, since the
            // share dialog takes its place.
            showDialog(dialogFragment, "");
            result.cancel();
            handled = true;
        }
        return handled;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebViewFragment.getWebView().destroy();
    }

    @Override
    public void onStop() {
        super.onStop();
        mWebViewFragment.getWebView().stopLoading();
    }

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
        // The dialog tag "downloading" is what the listener later dismisses, whether or not a
        // bitmap arrived.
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
                        // The cached file for this URL is what gets opened, not the decoded
                        // bitmap. If it is missing or empty, or anything here throws, getImage
                        // stays false and the fallback below runs.
                        File file = FileUtils.getImageFile(NetworkConfig.getLocalMediaFileName(url));
                        if (file != null && file.exists() && file.length() > 0) {
                            intent.setDataAndType(Uri.fromFile(file), "image/*");
                            startActivity(intent);
                            getImage = true;
                        }
                        
                        
                    } catch (Exception e) {
                    }
                }
                // Fallback hands the original image URL to MashupAppUtils.viewUri.
                if (!getImage) {
                    MashupAppUtils.viewUri(CommonWebViewActivity40.this, url);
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
        
        // The load is posted to the handler from getSafeHandler and starts 50 ms later rather than
        // inline.
        getSafeHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                WebImage webImage = new WebImage(url, false, true);
                ImageLoader.getInstance(CommonWebViewActivity40.this
                        ).loadImage(listener, webImage, 0, -1, -1);
            }
        }, 50);
        
    }

    @Override
    public boolean handleURL(String url) {
        boolean handled = false;
        // A URL containing this marker only hides the fragment's loading indicator and is
        // consumed.
        if (Pattern.compile("garsavio://DOMContentLoaded").matcher(url).find()) {
            mWebViewFragment.showLoading(false);
            handled = true;
        } else if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL,
                    Uri.parse(url));
            startActivity(intent);
            handled = true;
        } else if (url.endsWith(".mp4")) {
            MashupAppUtils.openVideo(this, url);
            handled = true;
        } else if (Pattern.compile("/api/news/share").matcher(url).find()) {
            // Starts the share round trip; the string returned by the page's getShareContent()
            // arrives as the message in onJsAlert.
            mWebViewFragment.getWebView().loadUrl("javascript:alert(getShareContent())");
            handled = true;
        } else if (Pattern.compile("/media/image").matcher(url).find()) {
            viewImage(url);
            handled = true;
        } else if (!jumpToLogin(url)) {
            // Reached only when jumpToLogin returned false. When it returns true it has already
            // called NV.o, so the last branch only marks the URL handled.
            Intent intent = SuperLink2Local.getIntentFromURL(
                    this, url);
            if (intent != null) {
                startActivity(intent);
                handled = true;
            } else {
                handled = false;
            }
        } else {
            handled = true;
        }
        return handled;
    }

    private boolean jumpToLogin(String url) {
        boolean result = true;
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String host = Uri.parse(NetworkConfig.getInstance(this
                    ).mainHost()).getHost();
            if (uri.getHost() != null && uri.getHost().equals(host)
                    && Pattern.compile("/accounts/login/"
                            ).matcher(uri.getPath()).find()) {
                String next = uri.getQueryParameter("next");
                NV.o(this, "me.garsavio.GarsavioIntent.ACTION_LOGIN", "z5", next);
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }
}

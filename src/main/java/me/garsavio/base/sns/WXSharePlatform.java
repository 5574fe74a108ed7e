/*
 * Sends a message to Weixin through the Tencent WeChat SDK, either as a chat share (scene 0) or as
 * a timeline post (scene 1). The constructors pick app credentials for the debug or the online
 * build, register the app with a shared static IWXAPI, and store the trimmed text. share() then
 * chooses an image source. shareWithImageBitmap builds either a webpage message with an optional
 * thumbnail or an image-only message, then sends the request. The static checks isWXAppSupported
 * and isWXTimelineSupported use the same IWXAPI through getWechatAPI, which creates it only when
 * none exists yet.
 */
package me.garsavio.base.sns;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

import me.garsavio.G7Annotation.Utils.LogUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.GarsavioApp;

public class WXSharePlatform extends SNSPlatform {
    /**
     * Lowest API level the installed app must report for timeline posts, compared with
     * getWXAppSupportAPI() in isWXTimelineSupported.
     */
    private static final int SUPPORT_TIMELINE_VERSION = 0x21020001;
    /**
     * Thumbnail width in pixels; the height is scaled to keep the aspect ratio.
     */
    private static final int maxWidth = 100;

    private String mTitle;
    private String mContent;
    private String mPageUrl;
    private String mImgUrl;
    private Bitmap mImgBitmap;
    /**
     * 0 or 1. It names the platform in init and becomes req.scene when sending.
     */
    private int mWXScene;

    private static final String ID = "cy";
    public String WX_APP_ID;
    public String WX_APP_SECRET;
    /**
     * Static and shared by all instances and static checks. Each constructor replaces it with a
     * newly registered instance, while getWechatAPI creates one only when it is null.
     */
    private static IWXAPI mWXApi;

    public WXSharePlatform(Context context, String title, String content, String imgUrl, String pageUrl, int wxScene) {
        super(context);
        mImgUrl = imgUrl;
        init(title, content, pageUrl, wxScene);
    }

    public WXSharePlatform(Context context, String title, String content, Bitmap bitmap, String pageUrl, int wxScene) {
        super(context);
        mImgBitmap = bitmap;
        init(title, content, pageUrl, wxScene);
    }
    
    public static String getWXId(Context context) {
    	// GarsavioApp.DEBUG selects the test or the online app id, and getWXSecret follows the
    	// same rule.
    	if(GarsavioApp.DEBUG) {
    		return context.getResources().getString(R.string.WX_APP_ID_TEST);
    	}
    	return context.getResources().getString(R.string.WX_APP_ID_ONLINE);
    }
    
    public static String getWXSecret(Context context) {
    	if(GarsavioApp.DEBUG) {
    		return context.getResources().getString(R.string.WX_APP_SECRET_TEST);
    	}
    	return context.getResources().getString(R.string.WX_APP_SECRET_ONLINE);
    }

    private void init(String title, String content, String pageUrl, int wxScene) {
    	
    	WX_APP_ID = getWXId(getContext());
    	WX_APP_SECRET = getWXSecret(getContext());
    	
        if (wxScene == 0) {
            setName("微信分享");
        } else if (wxScene == 1) {
            setName("朋友圈分享");
        }

        // Recreated on every construction, so the API registered with the latest app id replaces
        // the shared one.
        mWXApi = WXAPIFactory.createWXAPI(getContext(), WX_APP_ID, true);
        mWXApi.registerApp(WX_APP_ID);
        Log.e("Garsavio", "WeiXin AppId: " + WX_APP_ID);

        mTitle = title;
        mContent = content;
        // Content of 1023 characters or more is cut to its first 1023 characters, to keep the
        // description under 1K.
        if (!TextUtils.isEmpty(mContent) && mContent.length() >= 1023) {
            // description 不得大于1K
            mContent = mContent.substring(0, 1023);
        }
        mPageUrl = pageUrl;
        mWXScene = wxScene;
    }

    public static IWXAPI getWechatAPI(Context context) {
    	String appId = getWXId(context);
        if (mWXApi == null) {
            mWXApi = WXAPIFactory.createWXAPI(context, appId, true);
            mWXApi.registerApp(appId);
        }
        return mWXApi;
    }

    public static boolean isWXAppSupported(Context context) {
        IWXAPI api = getWechatAPI(context);
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    public static boolean isWXTimelineSupported(Context context) {
        IWXAPI api = getWechatAPI(context);
        return api.isWXAppInstalled() && api.isWXAppSupportAPI()
                && api.getWXAppSupportAPI() >= SUPPORT_TIMELINE_VERSION;
    }

    @Override
    public void share() {
        // Bitmap first, then a download from mImgUrl, then no image.
        if (mImgBitmap != null) {
            shareWithImageBitmap(mImgBitmap);
        } else if (!TextUtils.isEmpty(mImgUrl)) {
            downloadImageAndShare(mImgUrl);
        } else {
            // no image : share with content only.
            shareWithImageBitmap(null);
        }
    }

    @Override
    protected void shareWithImageBitmap(Bitmap bitmap) {
        // Scene 0 needs only an installed, supported app, while scene 1 also needs the timeline
        // API level. Either failure shows a toast and sends nothing.
        if (mWXScene == 0 && !isWXAppSupported(getContext())) {
            LogUtils.debug("weixin app not installed .");
            Toast.makeText(getContext(), "weixin app not installed .", Toast.LENGTH_SHORT).show();
            return;
        } else if (mWXScene == 1 && !isWXTimelineSupported(getContext())) {
            LogUtils.debug("weixin timeline not installed .");
            Toast.makeText(getContext(), "weixin timeline not installed .", Toast.LENGTH_SHORT).show();
            return;
        }

        WXMediaMessage msg = new WXMediaMessage();
        // title
        if (!TextUtils.isEmpty(mTitle)) {
            msg.title = mTitle;
        }
        // description
        if (!TextUtils.isEmpty(mContent)) {
            msg.description = mContent;
        }

        // With a page URL the message is always a webpage object, and an image only supplies its
        // thumbnail.
        if (!TextUtils.isEmpty(mPageUrl)) {
            // 有链接，没图片或图片，都分享 WXWebpageObject
            if (bitmap != null) {
                // Scales to 100 pixels wide. A 400x300 bitmap gives h = (int)(300 * 0.25) = 75.
                int h = (int) (bitmap.getHeight() * ((float) maxWidth / bitmap.getWidth()));
                Bitmap bmpScaled = Bitmap.createScaledBitmap(bitmap, maxWidth, h, false);
                msg.setThumbImage(bmpScaled);
            }
            // The constructor takes mContent, and webpageUrl is then set to the page URL.
            WXWebpageObject webObject = new WXWebpageObject(mContent);
            webObject.webpageUrl = mPageUrl;
            msg.mediaObject = webObject;
        } else {
            // no link
            if (TextUtils.isEmpty(mTitle) && TextUtils.isEmpty(mContent)) {
                // no link, no title, no description : it's picture only.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The full image is encoded as PNG at quality 100 to become imageData.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // 缩略图
                ByteArrayOutputStream thumbBos = new ByteArrayOutputStream();
                // Integer arithmetic: a 400x300 bitmap gives 300 * 100 / 400 = 75 pixels high,
                // with filtering enabled.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, maxWidth, bitmap.getHeight() * maxWidth / bitmap.getWidth(), true);
                thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, thumbBos);

                WXImageObject imgObject = new WXImageObject();
                imgObject.imageData = baos.toByteArray();
                msg.mediaObject = imgObject;
                msg.thumbData = thumbBos.toByteArray();
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the prefix cy plus the current time in milliseconds, which
        // distinguishes successive requests.
        req.transaction = ID + String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = mWXScene;
        // Sent through the shared static IWXAPI.
        getWechatAPI(getContext()).sendReq(req);
        Log.e("Garsavio", "send to wx: " + mTitle);
    }
}

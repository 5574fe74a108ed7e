/*
 * Builds one share platform per network and sends the dialog's share actions to them. setActivity
 * must run before any set…Platform call, because each builder passes mActivity into the platform
 * it constructs. Each shareTo… method then goes through checkAndShare, which shows a failure toast
 * when that platform was never set. Weibo results return through the SinaWeiboShareCallback
 * methods, since this fragment is the default callback, and activity results are passed on to the
 * QZone platform.
 */
package me.garsavio.base.sns;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import me.garsavio.base.sns.SinaWeiboSharePlatform.SinaWeiboShareCallback;
import me.garsavio.matdoctor.R;

public class SNSSimpleDialogFragment extends DialogFragment implements SinaWeiboShareCallback {
    /**
     * Weixin chat share built with scene 0, while mFriendsPlatform below uses scene 1, the Weixin
     * timeline.
     */
    protected WXSharePlatform mWeixinPlatform;
    protected WXSharePlatform mFriendsPlatform;
    protected SinaWeiboSharePlatform mWeiboPlatform;
    protected QZoneSharePlatform mQZonePlatform;

    /**
     * Used to build platforms and show toasts. It is set only by setActivity, separately from
     * getActivity(), which the Weibo callbacks use instead.
     */
    protected FragmentActivity mActivity;

    public void setActivity(FragmentActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog's title bar and applies the app's dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Widget_Dialog_Theme);
        setCancelable(true);
    }

    public void setWeixinPlatform(String title, String content, String imgUrl, String pageUrl) {
        mWeixinPlatform = new WXSharePlatform(mActivity, title, content, imgUrl, pageUrl, 0);
    }

    public void setWeixinPlatform(String title, String content, Bitmap bitmap, String pageUrl) {
        mWeixinPlatform = new WXSharePlatform(mActivity, title, content, bitmap, pageUrl, 0);
    }

    public void setFriendsPlatform(String title, String content, Bitmap bitmap, String pageUrl) {
        mFriendsPlatform = new WXSharePlatform(mActivity, title, content, bitmap, pageUrl, 1);
    }

    public void setFriendsPlatform(String title, String content, String imgUrl, String pageUrl) {
        mFriendsPlatform = new WXSharePlatform(mActivity, title, content, imgUrl, pageUrl, 1);
    }

    public void setQZonePlatform(String title, String content, String imgUrl, String pageUrl, String imgPath) {
        Log.e("DEBUG, qzone data", imgUrl + " " + imgPath);
        mQZonePlatform = new QZoneSharePlatform(mActivity, title, content, imgUrl, pageUrl, imgPath);
    }

    public void setQZonePlatform(String title, String content, String imgUrl, String pageUrl, Bitmap bitmap) {
        mQZonePlatform = new QZoneSharePlatform(mActivity, title, content, imgUrl, pageUrl, bitmap);
    }

    public void setWeiboPlatform(String content, String imgUrl, String pageUrl) {
        // Registers this fragment as the callback, so Weibo results appear as toasts.
        setWeiboPlatform(content, imgUrl, pageUrl, this);
    }

    public void setWeiboPlatform(String content, String imgUrl, String pageUrl, SinaWeiboShareCallback callback) {
        // Trims content so that content plus pageUrl fits MAX_CONTENT_LEN. With a 30-character URL
        // and 150-character content, content is cut to 100 characters, giving a 130-character
        // text. The URL is appended directly, with no separator.
        if (content.length() > SinaWeiboSharePlatform.MAX_CONTENT_LEN - pageUrl.length()) {
            content = content.substring(0, SinaWeiboSharePlatform.MAX_CONTENT_LEN - pageUrl.length());
        }
        setWeiboPlatform(content + pageUrl, imgUrl, callback);
    }

    public void setWeiboPlatform(String content, String imgUrl) {
        setWeiboPlatform(content, imgUrl, this);
    }

    public void setWeiboPlatform(String content, String imgUrl, SinaWeiboShareCallback callback) {
        mWeiboPlatform = new SinaWeiboSharePlatform(mActivity, content, imgUrl);
        mWeiboPlatform.setCallback(callback);
    }

    public void setWeiboPlatform(String content, Bitmap bitmap) {
        setWeiboPlatform(content, bitmap, this);
    }

    public void setWeiboPlatform(String content, Bitmap bitmap, SinaWeiboShareCallback callback) {
        mWeiboPlatform = new SinaWeiboSharePlatform(mActivity, content, bitmap);
        mWeiboPlatform.setCallback(callback);
    }

    public void shareToWeixin() {
        // The app check comes before the platform check, so a missing app gives the no-app toast
        // even when no Weixin platform was set.
        if (!WXSharePlatform.isWXAppSupported(mActivity)) {
            showToast(getString(R.string.no_weixin_app));
            return;
        }
        checkAndShare(mWeixinPlatform);
    }

    public void shareToFriends() {
        // The timeline also needs a high enough app API level, and both failures share the no-app
        // message.
        if (!WXSharePlatform.isWXTimelineSupported(mActivity)) {
            showToast(getString(R.string.no_weixin_app));
            return;
        }
        checkAndShare(mFriendsPlatform);
    }

    public void shareToWeibo() {
        checkAndShare(mWeiboPlatform);
    }

    public void shareToQZone() {
        checkAndShare(mQZonePlatform);
    }

    private void checkAndShare(SNSPlatform platform) {
        // A platform is null when its setter was never called, and the user then sees the generic
        // share-failed toast.
        if (platform != null) {
            platform.share();
        } else {
            showToast(getString(R.string.share_failed));
        }
    }

    @Override
    public void onWeiboShareOK() {
        // The result can arrive after the fragment is detached, and then getActivity() is null and
        // the result is dropped. Otherwise the toast is posted to the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    showToast(getString(R.string.share_success));
                }
            });
        }
    }

    @Override
    public void onWeiboShareFailed(final String message) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // An empty or null message falls back to the generic failure text.
                    if (TextUtils.isEmpty(message)) {
                        showToast(getString(R.string.share_failed));
                    } else {
                        showToast(message);
                    }
                }
            });
        }
    }

    private void showToast(String content) {
        Toast.makeText(mActivity, content, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only QZone gets forwarded results, because the Weibo flow receives its results in its
        // own progress fragment.
        if (mQZonePlatform != null) {
            mQZonePlatform.onActivityResult(requestCode, requestCode, data);
        }
    }
}

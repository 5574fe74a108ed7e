/*
 * Posts a status to Sina Weibo through the Weibo SDK after a login step and an editing step.
 * share() reads the stored OAuth2 token and opens a login screen when the session is invalid, or
 * the text editor otherwise. Both screens are launched from a retained progress dialog fragment,
 * whose onActivityResult moves from login to editing and from editing to _share. _share picks the
 * image source, shareWithImageBitmap uploads a picture with the text or the text alone, and
 * _RequestListener reports the outcome by toast, the optional callback and a local broadcast. The
 * inner fragment writes the outer fragmentActivity and content, so the edited text replaces the
 * constructor's.
 */
package me.garsavio.base.sns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.keep.AccessTokenKeeper;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.TextInputActivity;
import me.garsavio.cyutil.file.FileUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.user.User;

public class SinaWeiboSharePlatform extends SNSPlatform{
    /**
     * Upper length of the posted text. SNSSimpleDialogFragment subtracts the page URL length from
     * it when trimming.
     */
    public static final int MAX_CONTENT_LEN = 130;
    /**
     * Request codes for the two steps that return results. _ProgressDialogFragment.onCreate also
     * uses them to choose which screen to open.
     */
    private static final Integer SINA_LOGIN = 11;
    private static final Integer EDIT_CONTENT = 12;

    /**
     * Null unless setCallback is called, and each listener method checks it before use.
     */
    private SinaWeiboShareCallback callback;
    /**
     * Replaced in the progress fragment's onAttach, so fragment transactions and toasts target the
     * current activity after a rotation.
     */
    private FragmentActivity fragmentActivity;

    private String content;
    private String imgUrl;
    private Bitmap bitmap;

    /**
     * Each instance holds either an image URL or a bitmap, and _share prefers the bitmap when both
     * exist.
     */
    public SinaWeiboSharePlatform(FragmentActivity activity, String content, String imgUrl) {
        super(activity);
        this.imgUrl= imgUrl;
        _init(activity, content);
    }

    public SinaWeiboSharePlatform(FragmentActivity activity, String content, Bitmap bitmap) {
        super(activity);
        this.bitmap = bitmap;
        _init(activity, content);
    }

    private void _init(FragmentActivity activity, String content) {
        fragmentActivity = activity;
        this.content = content;
        setName("新浪微博分享");
    }

    @Override
    public void share() {
        loginAndEditContent();
    }

    /**
     * 如果需要登录，则跳转到登录页面，登录成功后跳转到Edit页
     */
    private void loginAndEditContent() {
        // Oauth2.0
        System.setProperty("weibo4j.oauth.consumerKey",
                        getContext().getString(R.string.SINA_KEY));
        System.setProperty("weibo4j.oauth.consumerSecret",
                        getContext().getString(R.string.SINA_SECRET));

        //Oauth2.0
        Oauth2AccessToken access_token = AccessTokenKeeper.readAccessToken(getContext());
        // Without a valid saved session the user logs in first, and a successful login then leads
        // to editing through onActivityResult.
        if (!access_token.isSessionValid()) {
            startLoginActivity();
        } else {
            startEditActivity();
        }
    }

    public void startLoginActivity() {
        // A new progress fragment starts the activity from onCreate, so the result returns to its
        // own onActivityResult. setReqCode must run before show, because onCreate reads it.
        _ProgressDialogFragment fragment = new _ProgressDialogFragment();
        fragment.setReqCode(SINA_LOGIN);
        fragment.show(fragmentActivity.getSupportFragmentManager(), "");
    }

    public void startEditActivity() {
        _ProgressDialogFragment fragment = new _ProgressDialogFragment();
        fragment.setReqCode(EDIT_CONTENT);
        fragment.show(fragmentActivity.getSupportFragmentManager(), "");
    }

    private void _share() {
        // Image sources are tried in order: the bitmap given at construction, then an image
        // downloaded from imgUrl, then text only. downloadImageAndShare belongs to the base class.
        if (bitmap != null) {
            shareWithImageBitmap(bitmap);
        } else  if(!TextUtils.isEmpty(imgUrl)){
            downloadImageAndShare(imgUrl);
        } else {
            // no image: share with content only.
            shareWithImageBitmap(null);
        }
    }

    @Override
    protected void shareWithImageBitmap(Bitmap bitmap) {
        Oauth2AccessToken access_token = AccessTokenKeeper.readAccessToken(getContext());
        StatusesAPI statuses = new StatusesAPI(access_token);
        RequestListener listener = new _RequestListener();
        // A null path leads to a text-only update instead of an upload. The no-image branch of
        // _share passes a null bitmap here.
        String filePath = FileUtils.savePic(bitmap);
        if (filePath != null) {
            statuses.upload(content, filePath, "0.0", "0.0", listener);
        } else {
            statuses.update(content, "0.0", "0.0", listener);
        }
    }

    private class _ProgressDialogFragment extends ProgressDialogFragment {
        private int reqCode;

        private void setReqCode(int reqCode) {
            this.reqCode = reqCode;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // After a rotation the kept fragment comes back in the new activity, where the share
            // goes on.
            fragmentActivity = (FragmentActivity) activity;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Kept through a rotation, so the step opened once here still returns its result to it.
            setRetainInstance(true);
            // reqCode selects the step, and NV.or opens it from this fragment so the result comes
            // back to its onActivityResult. The edit screen receives the current content under the
            // hp12 key.
            if (reqCode == SINA_LOGIN) {
                NV.or(this, SINA_LOGIN, "me.garsavio.GarsavioIntent.ACTION_THIRD_PARTY_LOGIN",
                        "c0", User.AccountType.SINA_ACCOUNT, "c1", true);
            } else if (reqCode == EDIT_CONTENT) {
                NV.or(this, EDIT_CONTENT, TextInputActivity.class, "hp12", content);
            }
        }

        @Override
        public void onDestroyView() {
            // The dialog that a rotation closes must not report a dismissal, which would remove
            // the kept fragment.
            if (getDialog() != null) {
                getDialog().setDismissMessage(null);
            }
            super.onDestroyView();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);

            // The dialog is dismissed on every result, including cancellations, so a cancelled
            // login or edit ends the share without a message.
            dismiss();
            if (requestCode == SINA_LOGIN && resultCode == Activity.RESULT_OK) {
                // Opens a new progress fragment for the edit step from the activity captured in
                // onAttach.
                startEditActivity();
            } else if (requestCode == EDIT_CONTENT && resultCode == Activity.RESULT_OK) {
                // The edited text returns under the same hp12 key it was sent with and replaces
                // content before posting.
                content = intent.getStringExtra("hp12");
                _share();
            }
        }
    }

    private class _RequestListener implements RequestListener {
        @Override
        public void onComplete(String response) {
            // showToast posts through runOnUiThread, while the callback is called directly on the
            // listener's thread.
            showToast(R.string.share_success);
            if (callback != null) {
                callback.onWeiboShareOK();
            }
            // A local broadcast with the action share_succeed lets other parts of the app react to
            // a finished post.
            Intent broadcast = new Intent("share_succeed");
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadcast);
        }

        @Override
        public void onIOException(IOException e){
            e.printStackTrace();;
            showToast(R.string.share_failed);
            if (callback != null) {
                // The exception message may be null or empty, and SNSSimpleDialogFragment then
                // shows its generic failure text.
                callback.onWeiboShareFailed(e.getMessage());
            }
        }
        @Override
        public void onError(WeiboException e){
            e.printStackTrace();
            showToast(R.string.share_failed);
            if (callback != null) {
                callback.onWeiboShareFailed(e.getMessage());
            }
        }

        private void showToast(int stringId) {
            final String text = fragmentActivity.getString(stringId);
            fragmentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(fragmentActivity, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Implemented by SNSSimpleDialogFragment, which is the default receiver of these results.
     */
    public interface SinaWeiboShareCallback {
        void onWeiboShareOK();
        void onWeiboShareFailed(String error);
    }

    public void setCallback(SinaWeiboShareCallback callback) {
        this.callback = callback;
    }
}

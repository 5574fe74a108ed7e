/*
 * Shows one health program tip in a web view and bridges the page with native screens. Page links
 * are intercepted in handleURL and routed to a record screen, a photo chooser, the comment box, a
 * ranking screen or sharing. Results from those screens, and newly posted comments, are pushed
 * back into the page as javascript: URLs whose string arguments pass through escapeJsString or
 * URLEncoder. Program and tip ids come from the extras or from mProgram, and a launch URI whose
 * path names them overrides both. A reply link sets mCommentId, and hiding the keyboard resets it
 * to -1.
 */
package me.garsavio.mediacenter.healthprogram;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.garsavio.G7Annotation.Annotation.BroadcastResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.base.activity.imagecrop.ImageCropActivity;
import me.garsavio.base.dialog.DialogBuilder;
import me.garsavio.base.sns.SNSDialogFragment;
import me.garsavio.base.utils.NoBlankTextWatcher;
import me.garsavio.cyutil.file.FileUtils;
import me.garsavio.cyutil.os.AppUtils;
import me.garsavio.cyutil.os.LogUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.mediacenter.healthprogram.data.HealthProgram;
import me.garsavio.mediacenter.healthprogram.data.HealthProgramComment;
import me.garsavio.mediacenter.healthprogram.data.HealthProgramTip;
import me.garsavio.mediacenter.healthprogram.loseweight.LoseWeightRecordActivity;
import me.garsavio.mediacenter.healthprogram.loseweight.operations.LoseWeightRecordOperation;
import me.garsavio.mediacenter.healthprogram.operations.HealthProgramAddCommentOperation;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.coins.CoinMission;
import me.garsavio.model.data.CoinTask;
import me.garsavio.model.data.mediacenter.HealthProgramDailyRecord;
import me.garsavio.model.network.CoinTaskShareOperation;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.GetLoseWeightRelatedInfoOperation;
import me.garsavio.widget.widget.KeyboardDetectorRelativeLayout;

@ContentView(idStr="activity_health_program_tip")
public class HealthProgramTipActivity extends CommonWebViewActivity40 {

    private static final String DIALOG_SUBMIT = "s";
    @IntentArgs(key = "hp5")
    private int mProgramId;
    @IntentArgs(key = "z4")
    private String mProgramType;
    @IntentArgs(key = "hp7_2")
    private String mProgramTitle;
    @IntentArgs(key = "hp6")
    private int mTipId;
    @IntentArgs(key = "hp7")
    protected HealthProgram mProgram;

    @ViewBinding(idStr = "tip_layout_bottom")
    protected View mBottomView;
    @ViewBinding(idStr = "tip_relative_layout_root")
    protected KeyboardDetectorRelativeLayout mRoot;
    @ViewBinding(idStr = "tip_edit_text_comment")
    protected EditText mComment;
    @ViewBinding(idStr = "tip_button_send", click = "sendComment")
    protected Button mSend;

    /**
     * Holds the temporary image file. It stays null if FileUtils throws in onContinueCreate, and
     * then upload-avatar links are consumed without showing the photo dialog.
     */
    private File mFileTemp;
    /**
     * Set when the intent action is the pull action; a back press that leaves the activity then
     * also opens home.
     */
    private boolean mIsFromPull = false;
    /**
     * -1 posts a top-level comment. isCommentReply stores the id of the comment being replied to,
     * and resetCommentId restores -1.
     */
    private int mCommentId = -1;
    /**
     * Uri of mFileTemp handed to the choose-photo dialog.
     */
    private Uri mPhotoUri;
    /**
     * Makes the coin query script run only after the first onPageFinished, not after later
     * navigations inside the web view.
     */
    private boolean mIsCoinJsCalled = false;

    @Override
    protected void parseExtras() {
        super.parseExtras();
        // A passed HealthProgram wins over the separate id, type and title extras.
        if (mProgram != null) {
            mProgramId = mProgram.getId();
            mProgramType = mProgram.getType();
            mProgramTitle = mProgram.getTitle();
            mTipId = mProgram.getTip().getId();
        }

        Uri data = this.getIntent().getData();
        if (data != null) {
            // For example, the path "/webapp/health_program/10/tip/37/" gives program 10, tip 37,
            // type "jianfei" and a rebuilt mUrl.
            Pattern pattern = Pattern.compile("/webapp/health_program/(\\d+)/tip/(\\d+)/");
            Matcher matcher = pattern.matcher(data.getPath());
            if (matcher.find()) {
                Log.e("URI", data.toString());
                int programId = 0;
                int tipId = 0;
                // The groups are digits only, but parseInt still throws on a digit run too long
                // for an int; the catch then keeps the current ids.
                try {
                    programId = Integer.parseInt(matcher.group(1));
                    tipId = Integer.parseInt(matcher.group(2));
                } catch (Exception e) {
                    programId = mProgramId;
                    tipId = mTipId;
                } finally {
                    mProgramId = programId;
                    mTipId = tipId;
                    // Only ids 9 and 10 map to a type; any other id keeps the mProgramType already
                    // set.
                    if (9 == mProgramId) {
                        mProgramType = "yuer";
                    } else if (10 == mProgramId) {
                        mProgramType = "jianfei";
                    }
                    mUrl = HealthProgramTip.getTipUrl(this, mProgramId, mTipId);
                }
            }
        }
    }

    /**
     * Posts the trimmed text with the current mCommentId, so it is a reply when a reply link set
     * the id. The progress dialog is registered under DIALOG_SUBMIT, and both callbacks dismiss
     * it.
     */
    protected void sendComment(View v) {
        String content = mComment.getText().toString().trim();
        HealthProgramAddCommentOperation.Params params = new HealthProgramAddCommentOperation.Params(
                mProgramId, mTipId, content, mCommentId);
        showDialog(new ProgressDialogFragment().setTitle(getString(R.string.please_wait)), DIALOG_SUBMIT);
        getScheduler().sendOperation(new HealthProgramAddCommentOperation(params, new EmptyWebOperationCallback(getApplication()) {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult requestResult) {
                super.operationExecutedSuccess(operation, requestResult);
                // Text fields are URL-encoded, the avatar URL is escaped with escapeJsString, and
                // the numeric arguments are inserted unquoted.
                HealthProgramComment comment = (HealthProgramComment)requestResult.getData();
                WebView webview = getWebViewFragment().getWebView();

                // Any exception while building or loading the script is only printed, so the input
                // is still cleared and the dialog dismissed.
                try {
                    String url = String.format(Locale.getDefault(),
                            "javascript:insert_health_program_comment_body(%s, '%s', '%s', %s, '%s', '%s', %s, %s, %s);",
                            comment.getNewCommentId(), URLEncoder.encode(comment.getContent()),
                            URLEncoder.encode(comment.getCommentator()), comment.getIsDoc() ? 1 : 0,
                            escapeJsString(comment.getDocAvatarUrl()), URLEncoder.encode(comment.getTimeStr()),
                            comment.getProgramId(), comment.getTipId(), comment.getCommentId());
                    webview.loadUrl(url);
                } catch (Exception e ) {
                    e.printStackTrace();
                }

                // Cleared only on success; after a failure the typed text stays in the box for
                // another try.
                mComment.setText("");
                AppUtils.hideSoftInput(HealthProgramTipActivity.this);
                dismissDialog(DIALOG_SUBMIT);
            }

            @Override
            public void operationExecutedFailed(WebOperation op, Exception error) {
                super.operationExecutedFailed(op, error);

                dismissDialog(DIALOG_SUBMIT);
            }
        }));
    }

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        initViews();

        // On failure mFileTemp stays null; handleURL checks for that.
        try {
            mFileTemp = FileUtils.getTempImageFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String action = getIntent().getAction();
        if ("me.garsavio.GarsavioApp.ACTION_FROM_PULL".equals(action)) {
            mIsFromPull = true;
        }
        // Once the first page has finished loading, this client runs a script that alerts the
        // result of whether_increase_gold_coin_android(). onJsAlert intercepts that alert.
        getWebViewFragment().setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!mIsCoinJsCalled) {
                    String coinQueryScript = "javascript:var coinTaskJson = whether_increase_gold_coin_android();"
                            + "alert(coinTaskJson);";
                    Log.e("URL", coinQueryScript);
                    view.loadUrl(coinQueryScript);
                    // Set after the load so that every later page finish skips the query.
                    mIsCoinJsCalled = true;
                }
            }
        });
    }

    private void initViews() {
        mComment.setImeOptions(EditorInfo.IME_ACTION_DONE);
        mComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Done sends only non-empty text. Otherwise it returns false and the key gets its
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE &&
                        !TextUtils.isEmpty(mComment.getText().toString())) {
                    sendComment(mSend);
                    handled = true;
                }
                return handled;
            }
        });

        mComment.addTextChangedListener(new NoBlankTextWatcher(mSend));

        mRoot.addKeyboardStateChangedListener(new KeyboardDetectorRelativeLayout.IKeyboardChanged() {

            @Override
            public void onKeyboardShown() {

            }

            @Override
            public void onKeyboardHidden() {
                // Hiding the keyboard drops any reply target and clears the text, so the next
                // comment is top-level.
                resetCommentId();
            }
        });
    }

    /**
     * Starts the crop with REQCODE_UPLOAD_AVATAR; its result is handled under that case in
     * onActivityResult.
     */
    private void startCropImage() {
        // mFileTemp must be non-null here. The photo dialog that leads here is only shown when it
        // is.
        NV.or(this, RequestCode.REQCODE_UPLOAD_AVATAR, ImageCropActivity.class, "hp5", mProgramId, "hp1", mFileTemp.getPath(),
                "hp2", false, "hp3", 3, "hp4", 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, and super is called only for them as well.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A camera result is cropped straight from mFileTemp, the file whose Uri was given
                // to the photo dialog.
                case RequestCode.REQCODE_TAKE_PHOTO:
                    startCropImage();
                    break;
                case RequestCode.REQCODE_GALLERY:
                    // Copies the picked content into mFileTemp before cropping. The nested finally
                    // blocks close both streams even if the copy throws, and any exception skips
                    // the crop.
                    try {
                        InputStream is = getContentResolver().openInputStream(data.getData());
                        try {
                            FileOutputStream fos = new FileOutputStream(mFileTemp);
                            try {
                                copyStream(is, fos);
                            } finally {
                                fos.close();
                            }
                        } finally {
                            is.close();
                        }
                        startCropImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case RequestCode.REQCODE_UPLOAD_AVATAR:
                    // The crop screen returns the uploaded avatar URL under "hp9", and the page is
                    // then refreshed with it.
                    String url = data.getStringExtra("hp9");
                    LogUtils.debug("avatar url is " + url);
                    try {
                        String script = String.format(Locale.getDefault(),
                                "javascript:refresh_health_program_device_avatar(%s, '%s');",
                                mProgramId, escapeJsString(url));
                        getWebViewFragment().loadUrl(script);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case RequestCode.REQCODE_RECORD_DAILY:
                    // The "hp8" extra is read by program type: a HealthProgramDailyRecord for
                    // "yuer" and a LoseWeightRecordOperation.Result for "jianfei". Any other type
                    // pushes nothing.
                    if ("yuer".equals(mProgramType)) {
                        HealthProgramDailyRecord record = (HealthProgramDailyRecord) data.getSerializableExtra("hp8");
                        try {
                            String script = String.format(Locale.getDefault(),
                                    "javascript:refresh_health_program_today_record(%s, '%s', '%s', '%s');",
                                    record.getEpisode(), escapeJsString(record.getLowValue()),
                                    escapeJsString(record.getHighValue()), escapeJsString(record.getUserValue()));
                            getWebViewFragment().loadUrl(script);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if ("jianfei".equals(mProgramType)) {
                        LoseWeightRecordOperation.Result info = (LoseWeightRecordOperation.Result)data.getSerializableExtra("hp8");
                        try {
                            String script = String.format(Locale.getDefault(),
                                    "javascript:refresh_health_program_weight_record('%s', '%s')",
                                    escapeJsString(info.weight), escapeJsString(info.changeStr));
                            getWebViewFragment().loadUrl(script);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Web history is walked back first. Only when it is exhausted does the activity close.
        if (getWebViewFragment().getWebView().canGoBack()) {
            getWebViewFragment().getWebView().goBack();
        } else {
            super.onBackPressed();
            if (mIsFromPull) {
                NV.o(this, "me.garsavio.GarsavioIntent.ACTION_HOME");
            }
        }
    }

    @Override
    public boolean handleURL(String url) {
        // Every intercepted pattern returns true, and unmatched URLs go to the base class.
        // isCommentReply also stores the reply id as a side effect of matching.
        boolean handled = true;
        // For example, ".../health_program/10/tip/37/record/" opens the type's record screen with
        // hp5=10 and hp6=37, and its result comes back as REQCODE_RECORD_DAILY.
        Pattern pattern = Pattern.compile("/webapp/health_program/([a-z0-9]+)/tip/([0-9]+)/record/$");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            Class<?> clazz = null;
            if ("yuer".equals(mProgramType)) {
                clazz = HealthProgramBabyWeightActivity.class;
            } else if ("jianfei".equals(mProgramType)) {
                clazz = LoseWeightRecordActivity.class;
            }

            Intent intent = NV.buildIntent(this, clazz, "hp5", Integer.valueOf(matcher.group(1)),
                    "hp6", Integer.valueOf(matcher.group(2)));
            intent.setAction("health_program_record");
            startActivityForResult(intent, RequestCode.REQCODE_RECORD_DAILY);
        } else if (isOpenImageCrop(url)) {
            // With no temp file the link is still reported as handled, but nothing is shown.
            if (mFileTemp == null) {
                return handled;
            }
            mPhotoUri = Uri.fromFile(mFileTemp);
            DialogFragment fragment = DialogBuilder.getChoosePhotoDialog(this, mPhotoUri,
                    getString(R.string.health_program_upload_image));
            showDialog(fragment, "dialog_photo");
        } else if (isComment(url)) {
            AppUtils.showSoftKeyBoard(this, mComment);
        } else if (isCommentReply(url)) {
            AppUtils.showSoftKeyBoard(this, mComment);
        } else if (isRanking(url)) {
            // The program id is passed under both "z0" and "hp5".
            NV.o(this, me.garsavio.mediacenter.healthprogram.loseweight.LoseWeightRankingActivity.class, "z0", mProgramId,
                    "hp5", mProgramId, "hp6", mTipId);
        } else if (isLoseWeightShare(url)) {
            getShareInfoAndShare();
        } else {
            handled = super.handleURL(url);
        }
        return handled;
    }

    @Override
    protected boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The alert text is HTML-decoded before being parsed as CoinTask JSON.
        message = Html.fromHtml(message).toString();
        Log.e("URL", "message: " + message + "\turl: url\tresult: " + result);
        CoinMission task = (CoinMission)new CoinTask().fromJSONString(message);
        // An alert that parses to a non-null task with a non-empty name is cancelled and reported
        // as handled, so no dialog appears. Every other alert goes to the base class.
        if (task != null && !TextUtils.isEmpty(task.name)) {
            result.cancel();
            return true;
        }
        return super.onJsAlert(view, url, message, result);
    }

    private void getShareInfoAndShare() {
        // Only success is overridden: the share info from the response is passed to share.
        EmptyWebOperationCallback callback = new EmptyWebOperationCallback(getApplication()) {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult requestResult) {
                GetLoseWeightRelatedInfoOperation.RelatedInfo info = (GetLoseWeightRelatedInfoOperation.RelatedInfo)
                        requestResult.getData();
                GetLoseWeightRelatedInfoOperation.ShareInfo shareInfo = info.shareInfo;
                share(shareInfo.content, shareInfo.image, shareInfo.minImage);
            }
        };
        GetLoseWeightRelatedInfoOperation operation = new GetLoseWeightRelatedInfoOperation(mProgramId, callback);
        // Sent as a blocking operation tied to this activity, with an empty tag.
        getScheduler().sendBlockOperation(this, operation, "");
    }

    /**
     * Builds a share dialog with three platforms. The content and image go to the first two, the
     * program title is used as the second platform's title, and the third gets only the image.
     */
    private void share(String content, String image, String thumb) {
        SNSDialogFragment fragment = new SNSDialogFragment(this)
                .addSinaWeiboPlatform(content, image, "")
                .addQZoneSharePlatform(mProgramTitle, content, image, "", "")
                .addWXSharePlatform("", "", image, "");
        showDialog(fragment, "");
    }

    private static String escapeJsString(Object value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '%' || c == '\u2028' || c == '\u2029') {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here; the caller
     * closes both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    private boolean isLoseWeightShare(String url) {
        // For program 10 this looks for "/webapp/health_program/10/share_program/" anywhere in the
        // URL.
        String sharePath = String.format("/webapp/health_program/%s/share_program/", mProgramId);
        return url.contains(sharePath);
    }

    private boolean isRanking(String url) {
        // Unlike the patterns below, this one is not anchored with $, so trailing text after
        // "rank_list/" still matches.
        Pattern pattern = Pattern.compile("/webapp/health_program/(\\d+)/tip/(\\d+)/rank_list/");
        Matcher matcher = pattern.matcher(url);
        return matcher.find();
    }

    private boolean isOpenImageCrop(String url) {
        boolean result = false;

        // The $ anchor means the URL must end right after the trailing slash; a query string or
        // fragment prevents a match.
        Pattern pattern = Pattern.compile("/webapp/health_program/([a-z0-9]+)/upload_avatar/$");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            result = true;
        }
        return result;
    }

    private boolean isComment(String url) {
        boolean result = false;

        Pattern pattern = Pattern.compile("/webapp/health_program/([a-z0-9]+)/tip/([0-9]+)/comment/$");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            result = true;
        }

        return result;
    }

    private boolean isCommentReply(String url) {
        boolean result = false;

        // For example, ".../tip/37/comment/512/reply/" matches and sets mCommentId to 512.
        Pattern pattern = Pattern.compile("/webapp/health_program/([a-z0-9]+)/tip/([0-9]+)/comment/([0-9]+)/reply/$");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            result = true;
            mCommentId = Integer.valueOf(matcher.group(3));
        }

        return result;
    }

    private void resetCommentId() {
        mCommentId = -1;
        mComment.setText("");
    }

    @BroadcastResponder(action = "share_succeed")
    protected void onShareSuccess(Context context, Intent intent) {
        CoinTaskShareOperation operation = new CoinTaskShareOperation("yuer", null);
        getScheduler().sendOperation(operation);
    }
}

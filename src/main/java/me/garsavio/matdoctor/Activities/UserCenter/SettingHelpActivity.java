/*
 * Runs the settings and help screen, whose rows open other screens, call customer service, check
 * for updates, log out and change the avatar. refreshViews runs on each resume: it shows the
 * password and avatar rows only for logged-in users of the app's own account type, and the logout
 * row for any logged-in user. Changing the avatar chains three steps: the photo dialog returns a
 * cropped image, uploadAndModifyPhoto scales and uploads it, and savePhoto sends the resulting URL
 * as a user update. A public static field points at the live instance.
 */
package me.garsavio.matdoctor.Activities.UserCenter;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.base.dialog.ChoosePhotoDialogFragment;
import me.garsavio.base.image.RoundedImageView;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.base.utils.UpdateUtils;
import me.garsavio.cyutil.image.ImageUtils;
import me.garsavio.cyutil.os.MashupAppUtils;
import me.garsavio.matdoctor.Activities.Account.ModifyPasswordActivity;
import me.garsavio.matdoctor.Activities.LocalWebActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.VersionInfo;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.WebOperationScheduler;
import me.garsavio.model.network.weboperations.MatOperation;
import me.garsavio.model.network.weboperations.MatUploadImageOperation;
import me.garsavio.model.user.User;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(idStr = "activity_setting_help")
public class SettingHelpActivity extends CYSupportActivity {
    /**
     * Public static handle on the current settings screen; it is null once that screen has been
     * destroyed.
     */
    public static SettingHelpActivity instances = null;
    @ViewBinding(idStr = "setting_check_update_version_tv")
    private TextView mCheckUpView;

    @ViewBinding(idStr = "setting_logout_tv")
    private TextView mLogoutView;
    
    @ViewBinding(idStr = "setting_change_pwd_tv")
    private TextView mPwdView;

    @ViewBinding(idStr = "setting_change_pwd_divider")
    private View mPwdDividerView;
    @ViewBinding(idStr = "setting_change_photo_iv")
    private RoundedImageView mPhotoImageView;

    @ViewBinding(idStr = "setting_change_photo_ll")
    private LinearLayout mPhotoView;

    @ViewBinding(idStr = "setting_change_photo_divider")
    private View mPhotoDividerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_and_help);
        instances = this;
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps a newer instance's reference in place when an older instance is
        // destroyed after the newer one was created.
        if (instances == this) {
            instances = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing on resume means that coming back from login, logout or the password screen
        // shows the right rows without recreating the activity.
        refreshViews();
        mCheckUpView.setText(("当前版本：" + VersionInfo.getShortAppVersion()));
    }

    private void refreshViews() {
        User user = User.getUser(this);
        // Three cases. Logged out hides the password, avatar and logout rows. Logged in with the
        // app's own account type shows all of them. Any other login shows only logout.
        if (user.isLoggedIn()) {

            if (User.getUser(this).getAccountType() == User.AccountType.GARSAVIO_ACCOUNT) {
                mPwdDividerView.setVisibility(View.VISIBLE);
                mPwdView.setVisibility(View.VISIBLE);

                mPhotoView.setVisibility(View.VISIBLE);
                mPhotoDividerView.setVisibility(View.VISIBLE);

                // The default avatar is set first, so it stays when the user has no image URL.
                mPhotoImageView.setDefaultResourceId(R.drawable.health_center_default_avatar);
                if (!TextUtils.isEmpty(user.getImage())) {
                    mPhotoImageView.setImageURL(user.getImage(), this);
                }

            } else {

                mPwdView.setVisibility(View.GONE);
                mPwdDividerView.setVisibility(View.GONE);

                mPhotoView.setVisibility(View.GONE);
                mPhotoDividerView.setVisibility(View.GONE);
            }

            mLogoutView.setVisibility(View.VISIBLE);
        } else {
            mPwdView.setVisibility(View.GONE);
            mPwdDividerView.setVisibility(View.GONE);

            mLogoutView.setVisibility(View.GONE);
            
            mPhotoView.setVisibility(View.GONE);
            mPhotoDividerView.setVisibility(View.GONE);
        }
    }

    @ClickResponder(idStr = "setting_msg_inform_tv")
    protected void onClickMsgInform(View view) {
        UsageInfoUploadService.recordUsageInfo("set_help_page", "message_set_page", "click");
        // Each navigation row opens its screen through NV.o with the target activity class; this
        // one also records a usage event first.
        NV.o(this, SettingsActivity.class);
    }
    
    @ClickResponder(idStr = "setting_change_pwd_tv")
    protected void onClickChangePwd(View view) {
        NV.o(this, ModifyPasswordActivity.class);
    }

    @ClickResponder(idStr = "setting_cus_service_tv")
    protected void onClickCusService(View view) {
        // Starts a call to the same feedback number the about screen dials.
        MashupAppUtils.makeCall(this, getString(R.string.mat_feedback_tel));
    }

    @ClickResponder(idStr = "setting_check_update_ll")
    protected void onClickCheckUp(View view) {
        UpdateUtils.searchUpdate(this, true, true);
    }

    @ClickResponder(id = R.id.setting_help_tv)
    protected void onClickHelp(View view) {
        // Extras go in as alternating keys and values: web_content set to web_help and web_title
        // set to the localized help string.
        NV.o(this, LocalWebActivity.class,
                "web_content", "web_help", "web_title", getString(R.string.help));
    }

    @ClickResponder(id = R.id.setting_declaration_tv)
    protected void onClickDeclaration(View view) {
        NV.o(this, LocalWebActivity.class,
                "web_content", "web_statement", "web_title", getString(R.string.declaration));
    }

    @ClickResponder(idStr = "setting_about_us_tv")
    protected void onClickAboutUs(View view) {
        NV.o(this, AboutUsActivity.class);
    }

    @ClickResponder(idStr = "setting_logout_tv")
    protected void onClickLogout(View view) {
        // The local session is cleared whether or not the server logoff succeeds. Both callbacks
        // dismiss the dialog, log the user out locally and leave the screen; a failure also shows
        // the exception text.
        showDialog("正在登出", "logout");
        WebOperationScheduler scheduler = new WebOperationScheduler(this);
        MatOperation operation = new MatOperation(
                this, "MSG_USER_LOGOFF_REQ", null,
                new WebOperation.WebOperationCallback[]{new WebOperation.WebOperationCallback() {

                    @Override
                    public void operationExecutedSuccess(WebOperation operation,
                            WebOperation.WebOperationRequestResult result) {
                        dismissDialog("logout");
                        logout();
                        onBackPressed();
                    }

                    @Override
                    public void operationExecutedFailed(WebOperation operation, Exception exception) {
                        dismissDialog("logout");
                        logout();
                        onBackPressed();
                        showToast(exception.toString());
                    }}});
        scheduler.sendOperation(operation);
    }

    /**
     * Clears only the local login; the server logoff request is sent from onClickLogout.
     */
    private void logout() {
        User.getUser(this).logout();
    }


    @ClickResponder(idStr = {"setting_change_photo_ll", "setting_change_photo_tv"})
    protected void onAvatarCellClicked(View v) {
        ChoosePhotoDialogFragment dialogFragment = ChoosePhotoDialogFragment.getNewInstance();
        dialogFragment.setPhotoCompletedCallback(new ChoosePhotoDialogFragment.PhotoCompletedCallBack() {
            @Override
            protected void onSuccess(Uri selectedImage, String imagePath) {
                uploadAndModifyPhoto(imagePath);
            }
        });
        // Cropping is switched on before the dialog is shown; the picked file path then goes to
        // uploadAndModifyPhoto.
        dialogFragment.setNeedCrop(true, 1, 1);
        dialogFragment.setTitle("");
        showDialog(dialogFragment, "upload_icon");
    }

    private void uploadAndModifyPhoto(String imagePath) {
        // The picked image is scaled to 200 by 200 before upload. If the scaled path comes back
        // empty, no upload is sent and the user gets no message.
        String tempImgPath = ImageUtils.scaleImageTo(imagePath, 200, 200);
        if (!TextUtils.isEmpty(tempImgPath)) {
            WebOperationScheduler scheduler = new WebOperationScheduler(this);
            scheduler.sendOperation(new MatUploadImageOperation(MatUploadImageOperation.USER_PHOTO, tempImgPath, new WebOperation.WebOperationCallback() {
                @Override
                public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                    // The upload reply is raw JSON text whose url field is read. A parse error or
                    // a missing field leaves the URL empty, and savePhoto then does nothing.
                    MatOperation.MatResonseJsonObject object = (MatOperation.MatResonseJsonObject)result.getData();
                    String imageUrl = "";
                    try {
                        JSONObject jsonObject = new JSONObject(object.responseJsonStr);
                        imageUrl = jsonObject.optString("url", "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    savePhoto(imageUrl);
                }
                @Override
                public void operationExecutedFailed(WebOperation operation, Exception exception) {
                    showToast(exception.toString());
                }
            }));
        }
    }

    /**
     * Sends the uploaded image URL as the user's photo field. Only after the server accepts it are
     * the avatar view and the User fetched before the request updated, so a failed update leaves
     * the old avatar showing.
     */
    public void savePhoto(final String url) {
        if (!TextUtils.isEmpty(url)) {
            final User user = User.getUser(this);
            WebOperationScheduler scheduler = new WebOperationScheduler(this);
            scheduler.sendOperation(new MatOperation(this, "MSG_UPDATE_USER_REQ", new Object[]{"photo", url},
                    new WebOperation.WebOperationCallback[]{new WebOperation.WebOperationCallback() {
                @Override
                public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                    showToast("头像修改成功");
                    mPhotoImageView.setImageURL(url, SettingHelpActivity.this);
                    user.setImage(url);
                }

                @Override
                public void operationExecutedFailed(WebOperation operation, Exception exception) {
                    showToast(exception.toString());
                }
            }}));
        }
    }

}

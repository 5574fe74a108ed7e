/*
 * Shows the cached profile photo, name and bound phone, and lets the user change the photo and
 * name or start phone binding. onResume renders the User fields and fetches VIP info when a phone
 * is bound but its number is not cached. A photo change goes through the pick-and-crop dialog, a
 * scale to 200 by 200, an upload, and then a ModUserInfoOperation carrying the uploaded URL; a
 * name change sends the same operation with the name instead. Each success updates both the view
 * and the cached User.
 */
package me.garsavio.matdoctor.Modules.CoinModule;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Collection;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.activity.account.BindPhoneActivity;
import me.garsavio.base.dialog.ChoosePhotoDialogFragment;
import me.garsavio.base.image.WebImageView;
import me.garsavio.cyutil.image.ImageUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.data.usercenter.MyVipInfo;
import me.garsavio.model.network.GarsavioMediaUploaderNew;
import me.garsavio.model.network.ModUserInfoOperation;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.model.user.User;

@ContentView(idStr = "activity_user_info")
public class UserInfoActivity extends CYSupportNetworkActivity {
    /**
     * Tag passed to showDialog for the photo picker dialog.
     */
    private static final String CHOOSE_PHOTO_DIALOG_TAG = "choose_photo_dialog";

    @ViewBinding(idStr = "mytask_iv_photo")
    private WebImageView mIvPhoto;

    @ViewBinding(idStr = "mytask_tv_name")
    private TextView mTvName;

    @ViewBinding(idStr = "mytask_tv_phone")
    private TextView mTvPhone;

    /**
     * Phone row whose click is bound to onBindPhoneClicked; onResume disables it once a phone is
     * bound.
     */
    @ViewBinding(idStr = "mytask_ll_phone")
    private View mVPhone;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        this.setTitle("个人信息");
    }

    @Override
    protected void onResume() {
        super.onResume();

        User user = User.getUser(this);

        if(!TextUtils.isEmpty(user.getImage())) {
            mIvPhoto.setImageURL(user.getImage(), this);
        }
        mTvName.setText(user.getDisplayName());
        // A disabled view performs no click, so onBindPhoneClicked cannot fire for an account that
        // already has a phone.
        if (user.isHasBindPhone()) {
            mVPhone.setEnabled(false);
            if(TextUtils.isEmpty(user.getBindPhone())) {
                updateVipStatus();//绑定了手机了更新手机号信息
            } else {
                mTvPhone.setText(user.getBindPhone());
            }
        }
    }

    protected void updateVipStatus() {
        WebOperation.WebOperationCallback cb = new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                // Same VIP update as in UserCenterActivity, without the coin refresh that follows
                // it there.
                MyVipInfo myVipInfo = (MyVipInfo) result.getData();
                final User user = User.getUser(UserInfoActivity.this);
                user.setVipStatus(myVipInfo.getVipStatus());
                user.setVipType(myVipInfo.getVipType());
                user.setBindPhone(myVipInfo.getBindPhone());
                user.setVipButtonText(myVipInfo.getVipTitle());
                myVipInfo.getBindPhone();
                mTvPhone.setText(user.getBindPhone());
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                showToast(R.string.network_error);
            }
        };
        String url = "/api/vip/info/";
        SimpleOperation simpleOperation = new SimpleOperation(url, MyVipInfo.class, cb);
        getScheduler().sendBlockOperation(this, simpleOperation);
    }

    @ClickResponder(idStr = "mytask_ll_photo")
    private void onPhotoClicked(View v) {
        // The completion callback is attached before the dialog is shown, so a picked photo's path
        // reaches uploadAndModifyPhoto.
        ChoosePhotoDialogFragment dialog = ChoosePhotoDialogFragment.getNewInstance();
        initChoosePhotoDialog(dialog);
        dialog.setNeedCrop(true, 100, 100);
        showDialog(dialog, CHOOSE_PHOTO_DIALOG_TAG);
    }

    private void initChoosePhotoDialog(ChoosePhotoDialogFragment dialog) {
        final ChoosePhotoDialogFragment.PhotoCompletedCallBack pcb = new ChoosePhotoDialogFragment.PhotoCompletedCallBack() {
            @Override
            protected void onSuccess(Uri uri, String path ) {
                uploadAndModifyPhoto(path);
            }
        };
        dialog.setPhotoCompletedCallback(pcb);
    }

    private void uploadAndModifyPhoto(String path) {
        // If scaling returns null or an empty path, the method returns with no upload and no
        // message.
        String scalePath = ImageUtils.scaleImageTo(path, 200, 200);
        if(!TextUtils.isEmpty(scalePath)) {
            GarsavioMediaUploaderNew.MediaUploadListener listener = new GarsavioMediaUploaderNew.MediaUploadListener() {
                @Override
                public void onUploadReturn(Collection<GarsavioMediaUploaderNew.ToUploadTask> toUploadTasks, Exception ex) {
                    // Closes the progress dialog shown before the upload on every outcome; only
                    // the first returned task's uploaded URL is used.
                    dismissProgressDialog();
                    if (ex != null) {
                        ex.printStackTrace();
                        showToast(R.string.upload_failed);
                    } else {
                        if (toUploadTasks != null && toUploadTasks.iterator().hasNext()) {
                            GarsavioMediaUploaderNew.ToUploadTask mediaTask = toUploadTasks.iterator().next();
                            modifyPhoto(mediaTask.uploadedUrl);
                        } else {
                            showToast(R.string.upload_failed);
                        }
                    }
                }
            };
            GarsavioMediaUploaderNew.ToUploadTask task = new GarsavioMediaUploaderNew.ToUploadTask(scalePath, 67);
            this.showProgressDialog(getString(R.string.uploading_hint));
            GarsavioMediaUploaderNew.uploadOneMedia(this, task, listener);
        }
    }

    private void modifyPhoto(final String imageUrl) {
        EmptyWebOperationCallback callback = new EmptyWebOperationCallback(this){
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                // The view and the cached User change only after the server call succeeds;
                // failures go to whatever EmptyWebOperationCallback does.
                mIvPhoto.setImageURL(imageUrl, UserInfoActivity.this);
                User.getUser(UserInfoActivity.this).setImage(imageUrl);
            }
        };
        // Passes no name and only the image URL; modifyName passes the name and no URL.
        ModUserInfoOperation operation = new ModUserInfoOperation(null, imageUrl, callback);
        getScheduler().sendBlockOperation(this, operation, getString(R.string.mytask_modifying_photo));
    }

    @ClickResponder(idStr = "mytask_ll_name")
    private void onSetNameClicked(View v) {
        // The anonymous subclass routes the submitted name to modifyName.
        SetNameDialogFragment dialog = new SetNameDialogFragment() {
            @Override
            protected void onSubmit(String name) {
                modifyName(name);
            }
        };
        showDialog(dialog, "set_name");
    }

    private void modifyName(final String name) {
        EmptyWebOperationCallback callback = new EmptyWebOperationCallback(this){
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                // Name text and cached display name change only after the server accepts the new
                // name.
                mTvName.setText(name);
                User.getUser(UserInfoActivity.this).setDisplayName(name);
            }
        };
        ModUserInfoOperation operation = new ModUserInfoOperation(name, null, callback);
        getScheduler().sendBlockOperation(this, operation, getString(R.string.mytask_modifying_name));
    }

    @ClickResponder(idStr = "mytask_ll_phone")
    private void onBindPhoneClicked(View v) {
        // Passes REQCODE_BINDING and BindPhoneActivity to NV.or; onResume reads the phone again
        // whenever this screen resumes.
        NV.or(this, RequestCode.REQCODE_BINDING, BindPhoneActivity.class);
    }
}

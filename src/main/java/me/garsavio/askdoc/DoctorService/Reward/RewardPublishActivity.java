/*
 * Lets a signed-in user post a reward made of a description, a price, a cellphone number and an
 * optional photo. The action bar's commit button runs onSubmit, which checks the three text
 * fields. It then either creates the reward at once or first uploads the photo and creates the
 * reward with the returned URL. The chosen photo's path travels through the image view's tag,
 * which the photo dialog callback fills and onDeletePhoto clears. Once the server accepts the
 * reward, the detail screen for its id opens and this screen closes.
 */
package me.garsavio.askdoc.DoctorService.Reward;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.Reward.Data.Reward;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.dialog.ChoosePhotoDialogFragment;
import me.garsavio.cyutil.garsavio.AccountUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.GarsavioMediaUploaderNew;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.user.User;

@ContentView(idStr = "activity_reward_publish")
@LoginRequired
public class RewardPublishActivity extends CYSupportNetworkActivity {

    @ViewBinding(idStr = "reward_edittext_content")
    private EditText mContentEdit;

    @ViewBinding(idStr = "reward_edittext_price")
    private EditText mPriceEdit;

    @ViewBinding(idStr = "reward_edittext_phone")
    private EditText mPhoneEdit;
    @ViewBinding(idStr = "reward_iv_image")
    private ImageView mImageView;

    @ViewBinding(idStr = "reward_tv_upload_photo")
    private TextView mUploadPhotoTextView;
    @ViewBinding(idStr = "reward_iv_delete_photo")
    private ImageView mDeletePhotoView;
    @ViewBinding(idStr = "reward_imageview_arrow")
    private ImageView mArrowRight;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        setTitle(R.string.reward_home_publish);

        getCYSupportActionBar().setNaviBtnWithBackground(R.drawable.button_bkg_cyan, getString(R.string.commit), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmit();
            }
        });
        getCYSupportActionBar().showNaviBtn(true);

        // Only accounts of the GARSAVIO_ACCOUNT type get the phone field prefilled with their
        // stored number; other users type it in.
        if (User.getUser(this).getAccountType() == User.AccountType.GARSAVIO_ACCOUNT) {
            mPhoneEdit.setText(User.getUser(this).getPhoneNo());
        }
    }

    @ClickResponder(idStr = "reward_layout_upload")
    private void onUploadImage(View view) {
        ChoosePhotoDialogFragment dlgFragment = ChoosePhotoDialogFragment.getNewInstance();
        // The base callback is given mImageView. The override here only switches the row from its
        // upload prompt to the preview with a delete button, and onDeletePhoto reverses each of
        // these visibility changes.
        dlgFragment.setPhotoCompletedCallback(new ChoosePhotoDialogFragment.PhotoCompletedCallBack(mImageView) {
            @Override
            protected void onSuccess(Uri fileProviderUri, String filePath) {
                super.onSuccess(fileProviderUri, filePath);
                mDeletePhotoView.setVisibility(View.VISIBLE);
                mUploadPhotoTextView.setVisibility(View.INVISIBLE);
                mArrowRight.setVisibility(View.INVISIBLE);
                mImageView.setVisibility(View.VISIBLE);
            }
        });
        dlgFragment.setMessage("请选择您的图片").setMessageDrawableLeft(getResources().getDrawable(R.drawable.myproblem_icon_safe));
        showDialog(dlgFragment, "");
    }

    @ClickResponder(idStr = "reward_iv_delete_photo")
    private void onDeletePhoto(View view) {
        // Clearing the tag is what drops the photo from submission, because onSubmit decides
        // whether to upload by reading this tag. Hiding the view alone would still upload the
        // photo.
        mImageView.setTag(null);
        mImageView.setVisibility(View.GONE);
        mDeletePhotoView.setVisibility(View.INVISIBLE);
        mUploadPhotoTextView.setVisibility(View.VISIBLE);
        mArrowRight.setVisibility(View.VISIBLE);
    }

    private void onSubmit() {
        // Only the description is trimmed, so a field of spaces counts as empty. Phone and price
        // are read exactly as typed.
        String content = mContentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast(getString(R.string.problem_init_input_empty_msg));
            return;
        }

        String phone = mPhoneEdit.getText().toString();
        if (!AccountUtils.isCellphoneValid(phone)) {
            showToast(R.string.register_username_err);
            return;
        }

        // The parsed value is thrown away; this check only proves that createReward's later parse
        // of the same field will succeed. For example "20" or "-5" passes, while "", "12.5" or
        // "99999999999" (which overflows int) shows the invalid-price toast.
        try {
            Integer.parseInt(mPriceEdit.getText().toString());
        } catch (Exception e) {
            showToast(R.string.reward_invalid_price);
            return;
        }

        // A null or empty tag means no photo was chosen, or it was deleted, so the reward is
        // created without any upload.
        String imageFilePath = (String) mImageView.getTag();

        if (TextUtils.isEmpty(imageFilePath)) {
            createReward(null, content);
        } else {
            uploadImageAndCreateReward(imageFilePath, content);
        }
    }

    private void uploadImageAndCreateReward(String imageFilePath, final String text) {

        GarsavioMediaUploaderNew.MediaUploadListener listener = new GarsavioMediaUploaderNew.MediaUploadListener() {
            @Override
            public void onUploadReturn(Collection<GarsavioMediaUploaderNew.ToUploadTask> taskList, final Exception exception) {
                // The progress dialog is closed before branching, so it does not stay up when the
                // upload fails.
                dismissProgressDialog();

                if (exception == null) {
                    // 上传成功
                    GarsavioMediaUploaderNew.ToUploadTask toUploadTask = taskList.iterator().next();
                    createReward(toUploadTask.uploadedUrl, text);
                } else if (exception instanceof IOException) {
                    // 上传失败
                    showToast("上传失败，可能是您的SD卡存在问题");
                } else {
                    showToast("上传失败");
                }
            }
        };

        final List<GarsavioMediaUploaderNew.ToUploadTask> taskList = new ArrayList<GarsavioMediaUploaderNew.ToUploadTask>();
        taskList.add(new GarsavioMediaUploaderNew.ToUploadTask(imageFilePath.replace ("file://", ""), 67));
        showProgressDialog("正在上传图片");
        GarsavioMediaUploaderNew.uploadMedia(taskList, listener, this);
    }

    /**
     * Sends the create request as a blocking operation and reads phone and price from the fields
     * again at this moment. imageUrl is null when no photo was chosen.
     */
    protected void createReward(String imageUrl, String text) {
        WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                showToast("提交成功");

                Reward reward = (Reward)result.getData();

                // The new reward's id goes under key "z0" with "is_mine" set to true. finish then
                // removes the publish screen, so pressing back does not return to the filled form.
                NV.o(RewardPublishActivity.this, RewardDetailActivity.class, "z0", reward.getRewardId(), "is_mine", true);
                finish();
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exp) {
                showToast("提交失败");
            }
        };
        getScheduler().sendBlockOperation(this, new CreateRewardOperation(text, imageUrl, mPhoneEdit.getText().toString(), Integer.parseInt(mPriceEdit.getText().toString()), callback), "正在提交问题");
    }
}

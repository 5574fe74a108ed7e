/*
 * Subscribes the user to a weight-loss program with an initial weight, a nickname and an optional
 * photo. onContinueCreate fills the form from LoseWeightDataManager. Picking a photo or confirming
 * the save writes the form back through saveInfo; the image view's tag holds the photo's local
 * path. Save checks the weight and nickname and asks for confirmation. It then either subscribes
 * at once or first uploads the photo and subscribes with the uploaded URL. On success it flags the
 * program list for refresh, broadcasts "plan_subscribed", marks the local push data as changed,
 * starts "local_tip" and turns short-news push on.
 */
package me.garsavio.mediacenter.healthprogram.loseweight;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collection;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Service.SV;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.dialog.ChoosePhotoDialogFragment;
import me.garsavio.base.dialog.NumberPickerDialog;
import me.garsavio.cyutil.image.ImageUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.mediacenter.healthprogram.data.HealthPlanLocalPushManager;
import me.garsavio.mediacenter.healthprogram.data.HealthProgram;
import me.garsavio.mediacenter.healthprogram.operations.LoseWeightProgramSubscribeOperation;
import me.garsavio.model.app.NetworkConfig;
import me.garsavio.model.datamanager.DeviceSettingManager;
import me.garsavio.model.network.GarsavioMediaUploader;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.utils.RefreshService;
import me.garsavio.widget.dialog.AlertDialogFragment;

@ContentView(idStr = "activity_lose_weight_subscribe")
public class LoseWeightSubscribeActivity extends CYSupportNetworkActivity {

    /**
     * Used both to show and to dismiss the fragment dialog, so both calls must use it.
     */
    private static final String DIALOG_WEIGHT = "dialog_weight";
    @ViewBinding(idStr = "loseweightsubscribe_iv_photo")
    private ImageView mPhotoView;
    @ViewBinding(idStr = "loseweightsubscribe_tv_weight")
    private TextView mWeightView;
    @ViewBinding(idStr = "loseweightsubscribe_et_nickname")
    private EditText mNicknameView;
    @ViewBinding(idStr = "loseweightsubscribe_btn_save")
    private Button mSaveView;
    /**
     * Sent to the server as a string inside subscribe.
     */
    @IntentArgs(key = "z0")
    private int mProgramId;

    /**
     * Set to the program returned by a successful subscription.
     */
    private HealthProgram mProgram = null;

    @ClickResponder(idStr = "loseweightsubscribe_iv_photo")
    private void onPhotoClicked(View v) {
        ChoosePhotoDialogFragment dialogFragment = ChoosePhotoDialogFragment.getNewInstance();
        // The callback is given the image view. saveInfo runs after the base onSuccess, so it
        // stores whatever path the view's tag holds at that point.
        ChoosePhotoDialogFragment.PhotoCompletedCallBack callBack = new ChoosePhotoDialogFragment.PhotoCompletedCallBack(mPhotoView) {
            @Override
            protected void onSuccess(Uri uri, String path, Bitmap thumb) {
                super.onSuccess(uri, path, thumb);
                saveInfo();
            }
        };
        dialogFragment.setPhotoCompletedCallback(callBack);
        dialogFragment.setNeedCrop(true);
        dialogFragment.show(getSupportFragmentManager(), "");
    }

    private void saveInfo() {
        // Stores the trimmed weight and nickname texts as shown, plus the tag as the photo path; a
        // null tag is passed through as null.
        LoseWeightDataManager.setData(this
                , mWeightView.getText().toString().trim()
                , mNicknameView.getText().toString().trim()
                , (String) mPhotoView.getTag());
    }

    @ClickResponder(idStr = "loseweightsubscribe_btn_save")
    private void onSave(View v) {

        // Weight is checked before nickname; each failed check shows its own toast and stops the
        // save.
        if (TextUtils.isEmpty(mWeightView.getText().toString().trim())) {
            showToast(R.string.loseweight_subscribe_need_weight);
            return;
        }

        if (TextUtils.isEmpty(mNicknameView.getText().toString().trim())) {
            showToast(R.string.loseweight_subscribe_need_nickname);
            return;
        }

        AlertDialogFragment dialogFragment = new AlertDialogFragment();
        dialogFragment.setTitle("和健康小助手");
        // The prompt shows the displayed weight text and warns that the initial weight cannot be
        // changed after saving.
        String weightFormat = "确定当前体重为%s？初始体重保存后不可修改";
        String msg = String.format(weightFormat, mWeightView.getText().toString());
        dialogFragment.setMessage(msg);
        dialogFragment.setButtons(getString(R.string.ok), getString(R.string.cancel));
        dialogFragment.setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Index 0 is handled as the first button, the OK label given to setButtons; any
                // other index closes without doing anything.
                if (i == 0) {

                    // Saving locally before the network call keeps the form even if the
                    // subscription fails.
                    saveInfo();

                    // 做网络请求
                    showProgressDialog("正在订阅");
                    // An empty or null tag means no photo, so nothing is uploaded and subscribe
                    // gets an empty URL.
                    if (TextUtils.isEmpty((String) mPhotoView.getTag())) {
                        // 说明没有图片，不需要上传图片
                        subscribe("");

                    } else {
                        GarsavioMediaUploader uploader = new GarsavioMediaUploader(LoseWeightSubscribeActivity.this);
                        // Uploads the local path. Success continues in onSuccess with the uploaded
                        // URL; failures are handled in onUploadReturn.
                        uploader.fastUploadImage((String) mPhotoView.getTag(), new GarsavioMediaUploader.SimpleUploadListener() {

                            @Override
                            protected void onSuccess(GarsavioMediaUploader.ToUploadTask task) {
                                // 发送网络请求
                                subscribe(task.uploadedUrl);
                            }

                            @Override
                            public void onUploadReturn(Collection<GarsavioMediaUploader.ToUploadTask> tasks, Exception exception) {
                                // The base handling runs before the failure check below.
                                super.onUploadReturn(tasks, exception);
                                // A failed upload ends the subscription as subscribe's failure does.
                                if (exception != null) {
                                    dismissProgressDialog();
                                    showToast("订阅失败");
                                }
                            }

                        });
                    }
                }

            }
        });
        showDialog(dialogFragment, "");
    }

    @ClickResponder(idStr = "loseweightsubscribe_tv_weight")
    private void onWeightViewClicked(View v) {

        // Devices below Honeycomb get the dialog fragment; newer ones get NumberPickerDialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            showOldNumberPickerDialog();
        } else {
            showNumberPickderDialog();
        }

    }

    private void onWeightChoosed(String weight) {
        // Only the displayed text changes here; nothing is saved until a photo is picked or the
        // save is confirmed.
        mWeightView.setText(new StringBuilder(String.valueOf(weight)).append("公斤").toString());
    }

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        setTitle(R.string.loseweight_subscribe_title);

        String path = LoseWeightDataManager.getPhotoPath(this);
        String weight = LoseWeightDataManager.getWeight(this);
        String nickname = LoseWeightDataManager.getNick(this);

        // The thumbnail is bounded to 480×800. The path also goes into the tag, which saveInfo and
        // the upload read later.
        Bitmap thumb = ImageUtils.getThumb(path, 480, 800);
        mPhotoView.setImageBitmap(thumb);
        mPhotoView.setTag(path);
        // The stored weight is shown as it was saved. The picker helpers strip 公斤 only when it is
        // present, so either form can seed them.
        mWeightView.setText(weight);
        mNicknameView.setText(nickname);
    }

    private void subscribe(String uploadedUrl) {
        // 请求订阅
        String profile = TextUtils.isEmpty(uploadedUrl) ? "" : uploadedUrl;
        WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                dismissProgressDialog();
                // The refresh flag is set before finish, so the program list can reload when it
                // shows again.
                RefreshService.setRefresh(RefreshService.Key.HEALTH_PROGRAM_LIST);
                mProgram = (HealthProgram) result.getData();
                showToast("订阅成功");
                setResult(RESULT_OK);
                finish();

                Intent intent = new Intent();
                intent.setAction("plan_subscribed");
                // Other screens listening for "plan_subscribed" on the local broadcast manager are
                // told of the new subscription.
                LocalBroadcastManager.getInstance(LoseWeightSubscribeActivity.this).sendBroadcast(intent);

                HealthPlanLocalPushManager.setHasChange(LoseWeightSubscribeActivity.this, true);
                SV.startService(LoseWeightSubscribeActivity.this, "local_tip");
                DeviceSettingManager.getDeviceSetting(getApplicationContext()).setIsRevShortNewsPush(true);
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                dismissProgressDialog();
                showToast("订阅失败");
            }
        };
        // The first argument is the constant "1". The weight and nickname are sent as displayed,
        // without the trimming that onSave checks.
        WebOperation operation = new LoseWeightProgramSubscribeOperation("1", String.valueOf(mProgramId),
                NetworkConfig.getInstance(getApplicationContext()).onlineImageHost() + "/media/" + profile,
                mWeightView.getText().toString(), mNicknameView.getText().toString(), callback);
        getScheduler().sendOperation(operation);
    }

    /**
     * Seeds the dialog fragment with the current weight without its suffix; confirm passes the
     * picked value to onWeightChoosed.
     */
    private void showOldNumberPickerDialog() {
        // 弹出数字选择
        String weight = mWeightView.getText().toString();
        if (!TextUtils.isEmpty(weight) && weight.contains("公斤")) {
            weight = weight.replace("公斤", "");
        }

        LoseWeightRecordDialogFragment dialogFragment = new LoseWeightRecordDialogFragment(weight, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(DIALOG_WEIGHT);
                String weight = view.getTag().toString();
                onWeightChoosed(weight);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 取消按钮
                dismissDialog(DIALOG_WEIGHT);
            }
        });
        showDialog(dialogFragment, DIALOG_WEIGHT);
    }

    private void showNumberPickderDialog() {

        String weight = mWeightView.getText().toString();
        if (!TextUtils.isEmpty(weight) && weight.contains("公斤")) {
            weight = weight.replace("公斤", "");
        }

        // Same bounds as the record screen: "299.9" and "000.0", starting from the stripped
        // current weight.
        NumberPickerDialog weightPickerDialog = new NumberPickerDialog(this, getString(R.string.loseweight_record_dialog_title), "299.9", "000.0", weight) {
            @Override
            public void onOk(String num) {
                super.onOk(num);
                onWeightChoosed(num);
            }
        };
        weightPickerDialog.show();
    }

}

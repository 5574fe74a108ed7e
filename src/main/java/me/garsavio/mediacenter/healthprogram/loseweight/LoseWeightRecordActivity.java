/*
 * Lets the user record today's weight for a program and tip. On create, the stored weight is shown
 * with a 公斤 suffix. Tapping it opens a picker: the dialog fragment below Honeycomb,
 * NumberPickerDialog otherwise. Both strip the suffix before seeding and pass the chosen value to
 * onWeightChoosed. That method saves the date and weight locally, then sends
 * LoseWeightRecordOperation. On success the result goes back to the caller under "hp8", and unless
 * return_immediately is set, the ranking screen opens with the same program and tip ids.
 */
package me.garsavio.mediacenter.healthprogram.loseweight;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.dialog.NumberPickerDialog;
import me.garsavio.cyutil.os.TimeUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.mediacenter.healthprogram.loseweight.operations.LoseWeightRecordOperation;
import me.garsavio.model.network.WebOperation;

@ContentView(idStr = "activity_lose_weight_record")
public class LoseWeightRecordActivity extends CYSupportNetworkActivity {

    /**
     * Used both to show and to dismiss the fragment dialog, so the two calls must use the same
     * tag.
     */
    private static final String DIALOG_WEIGHT = "dialog_weight";

    @IntentArgs(key = "hp5")
    protected int mProgramId;

    @IntentArgs(key = "hp6")
    protected int mTipId;

    /**
     * When true, success only returns the result to the caller and does not open the ranking.
     */
    @IntentArgs(key = "return_immediately")
    protected boolean mReturnOnly = false;

    @ViewBinding(idStr = "loseweightrecord_tv_weight")
    private TextView mWeightView;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        setTitle(R.string.loseweight_record_title);

        // 初始化体重
        String weight = LoseWeightDataManager.getWeight(this);
        // The suffix added here is stripped again by both picker helpers before they seed their
        // dialogs.
        mWeightView.setText(new StringBuilder(String.valueOf(weight)).append("公斤").toString());
    }

    @ClickResponder(idStr = "loseweightrecord_tv_weight")
    private void onWeightViewClicked(View v) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            showOldNumberPickerDialog();
        }else {
            showNumberPickderDialog();
        }

    }

    private void onWeightChoosed(String weight) {
        mWeightView.setText(new StringBuilder(String.valueOf(weight)).append("公斤").toString());

        // The local save runs before the upload, so the stored date and weight change even when
        // the upload later fails.
        LoseWeightDataManager.setRecordDate(this, TimeUtils.getTodayInt());
        LoseWeightDataManager.setWeight(this, weight);

        // 开始上传
        showProgressDialog();
        WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {

                dismissProgressDialog();
                showToast(R.string.loseweight_record_success);

                Intent intent = new Intent();
                // The success data is a LoseWeightRecordOperation.Result and is passed back to the
                // caller under "hp8".
                LoseWeightRecordOperation.Result data = (LoseWeightRecordOperation.Result) result.getData();
                intent.putExtra("hp8", data);
                setResult(RESULT_OK, intent);
                finish();

                // The ranking is started after finish, so pressing back from it does not return to
                // this screen.
                if (!mReturnOnly) {
                    NV.o(LoseWeightRecordActivity.this, LoseWeightRankingActivity.class,
                            "hp5", mProgramId,
                            "hp6", mTipId);
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                dismissProgressDialog();
                // On failure the screen stays open so the user can pick again; the weight saved
                // locally above is kept.
                showToast(R.string.loseweight_record_faild);
            }
        };
        LoseWeightRecordOperation operation = new LoseWeightRecordOperation(mProgramId, mTipId, weight, callback);
        getScheduler().sendOperation(operation);
    }

    private void showOldNumberPickerDialog() {
        // 弹出数字选择
        String weight = mWeightView.getText().toString();
        // Stripping the suffix leaves a bare number such as "65.5", which the fragment pads into
        // its ddd.d form.
        if (!TextUtils.isEmpty(weight) && weight.contains("公斤")) {
            weight = weight.replace("公斤", "");
        }
        LoseWeightRecordDialogFragment dialogFragment = new LoseWeightRecordDialogFragment(weight, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog(DIALOG_WEIGHT);
                // The fragment stores the picked weight as the confirm button's tag before calling
                // this listener.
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

        // The dialog gets the title, the bounds "299.9" and "000.0", and the stripped current
        // weight.
        NumberPickerDialog weightPickerDialog = new NumberPickerDialog(this, getString(R.string.loseweight_record_dialog_title), "299.9", "000.0", weight) {
            @Override
            public void onOk(String num) {
                // The base onOk runs before the value is recorded.
                super.onOk(num);
                onWeightChoosed(num);
            }
        };
        weightPickerDialog.show();
    }
}

/*
 * Lets the user book a phone consultation with a family doctor on top of the inherited phone-ask
 * screen. The inherited balance lookup is disabled. A confirm button that the parent does not use
 * is shown. Tapping it runs the time fragment's pre-check and then asks for confirmation in a
 * dialog. Confirming POSTs the doctor id, the chosen date and time, and the phone number, and
 * parses the reply into AddPhoneAskResult. One PaymentResultDialogFragment reports the outcome. On
 * success, dismissing it closes this screen and opens the doctor question screen for the returned
 * problem id.
 */
package me.garsavio.askdoc.DoctorService.FamilyDoctor;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import java.util.Locale;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.askdoc.DoctorService.AskDoctor.DoctorPhoneAskPayActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.StartDoctorAskActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.payment.dialog.PaymentResultDialogFragment;
import me.garsavio.widget.dialog.AlertDialogFragment;
import me.garsavio.widget.dialog.CYDialogFragment;

/**
 * 预约电话页面
 */
public class FamilyDoctorStartPhoneAskActivity extends DoctorPhoneAskPayActivity {

    @Override
    public void onContinueCreate(Bundle savedInstaneState) {
        super.onContinueCreate(savedInstaneState);
        // Made visible after the parent's setup so the user can reach onSubmitClicked, which is
        // bound to this id through its ClickResponder annotation.
        findViewById(R.id.phoneask_tv_confirm).setVisibility(View.VISIBLE);
    }

    /**
     * The empty body replaces the parent's implementation, so nothing is requested or updated when
     * this hook runs.
     */
    @Override
    protected void queryBalance() {
        //预约电话不需要查询余额
    }

    /**
     * 点击确定按钮
     *
     * @param view 确定按钮
     */
    @ClickResponder(idStr = "phoneask_tv_confirm")
    protected void onSubmitClicked(View view) {
        // If the pre-check fails, no dialog is built and no request is sent.
        if (mSelectTimeFragment.preCheckPayment()) {
            // 弹出确认dialog
            final AlertDialogFragment dialogFragment = new AlertDialogFragment();
            dialogFragment.setTitle(getString(R.string.family_doc_confirm_dialog_title));
            // The confirmation text shows the date text, one space, then the time text, exactly as
            // the time fragment returns them.
            String time = mSelectTimeFragment.getDate() + " " + mSelectTimeFragment.getTime();
            dialogFragment.setMessage(getString(R.string.family_doc_confirm_dialog_content, mDoctorName,
                    time));
            dialogFragment.setButtons(getString(R.string.family_doc_confirm_dialog_confirm),
                    getString(R.string.cancel));

            dialogFragment.setOnButtonClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The switch relies on the button indices following the order passed to
                    // setButtons: the first label is index 0 and the second is index 1.
                    switch (which) {
                        // 确定按钮
                        case 0:
                            // 发送预约请求
                            sendSubmitOperation();
                            break;
                        // 取消按钮
                        case 1:
                            // 关闭dialog
                            dialogFragment.dismiss();
                            break;
                        default:
                            break;
                    }
                }
            });

            // Shown under the tag "confirm_dialog", which is separate from the "result_dialog" tag
            // used for the outcome.
            showDialog(dialogFragment, "confirm_dialog");
        }
    }

    /**
     * 发送预约请求
     */
    private void sendSubmitOperation() {
        // 预约结果对话框
        final PaymentResultDialogFragment dialogFragment = new PaymentResultDialogFragment();
        // One instance reports both success and failure, so the success listener and the result
        // flag are set on it before it is shown.
        dialogFragment.setDuration(1500L);

        // Keys and values alternate in one flat array. inquiry_time appends ":00" for seconds, so
        // a time of "09:30" is sent as the date, a space, then "09:30:00".
        String[] params = {
                "doctor_id", mDoctorId,
                "inquiry_time", mSelectTimeFragment.getDate()
                        + " " + mSelectTimeFragment.getTime() + ":00",
                "tel_no", mSelectTimeFragment.getPhoneNum()};
        // The reply body is parsed into AddPhoneAskResult, which is what the instanceof check in
        // the success callback expects.
        WebOperation webOp = new SimpleOperation("/api/v5/family_doctor/inquiry/create",
                AddPhoneAskResult.class,
                params, G7HttpMethod.POST, new EmptyWebOperationCallback(this) {

            @Override
            public void operationExecutedSuccess(WebOperation op, WebOperation.WebOperationRequestResult result) {
                // A response counts as a booking only if it carries an AddPhoneAskResult whose
                // success flag is true. Anything else is routed to the failure path below.
                if (result != null && result.getData() != null && result.getData() instanceof AddPhoneAskResult
                        && ((AddPhoneAskResult) result.getData()).mSucc) {
                    // 产生了预约记录
                    final AddPhoneAskResult payResult = (AddPhoneAskResult) result.getData();
                    dialogFragment.setResult(true);

                    // The listener is attached before showDialog, so leaving the screen and
                    // navigating happen only after the result dialog is dismissed, not when it
                    // first appears.
                    dialogFragment.setOnDismissListener(new CYDialogFragment.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // This activity finishes first, then the question screen opens with
                            // the returned problem id and a title built from the doctor's name.
                            finish();
                            // 跳转到医生页面
                            NV.o(FamilyDoctorStartPhoneAskActivity.this, StartDoctorAskActivity.class,
                                    "f1", payResult.mProblemId,
                                    "d5", String.format(Locale.getDefault(), "向%s医生提问", mDoctorName),
                                    "f6", true);
                        }
                    });
                    showDialog(dialogFragment, "result_dialog");
                } else {
                    // The failure handler is reused with a null exception, so a rejected booking
                    // shows the same failure dialog as a network error.
                    operationExecutedFailed(op, null);
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation op, Exception exp) {
                super.operationExecutedFailed(op, exp);
                // The failure result is set on the shared dialog before it is shown.
                dialogFragment.setResult(false);
                showDialog(dialogFragment, "result_dialog");
            }

        });
        // This is sent as a blocking operation with a progress message, so the user waits on that
        // message until one of the callbacks above runs.
        getScheduler().sendBlockOperation(this, webOp, "正在提交");
    }

    /**
     * Reply model filled through JSONDict from the keys success, error_msg and problem_id. Only
     * mSucc and mProblemId are read in this class.
     */
    public static class AddPhoneAskResult extends JSONableObject {
        @JSONDict(key = "success")
        public boolean mSucc;
        @JSONDict(key = "error_msg")
        public String mErrorMsg;
        @JSONDict(key = "problem_id")
        public String mProblemId;
    }
}

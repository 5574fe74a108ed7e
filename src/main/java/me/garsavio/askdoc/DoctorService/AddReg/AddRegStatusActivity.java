/*
 * Shows the state of one registration request: the doctor's portrait, name and hospital, plus a
 * status panel chosen from the request's status code. The detail either arrives in the intent or
 * is fetched by id through GetAddRegDetailOperation, and both paths end in renderView. renderView
 * picks one of three panel builders, and two of them also show the steps fragment and set its
 * step. The panel builders and click handlers read the detail field directly rather than a
 * parameter. A RESULT_OK return from another screen triggers a fresh fetch and redraw.
 */
package me.garsavio.askdoc.DoctorService.AddReg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.StepsFragment;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.image.WebImageView;
import me.garsavio.cyutil.os.MashupAppUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.dailyreq.DailyRequestManager;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;

@ContentView(idStr = "activity_add_reg_status")
public class AddRegStatusActivity extends CYSupportNetworkActivity {

    /**
     * Request detail passed in by the caller; when null it is fetched using id. Panel builders and
     * click handlers read this field, so it must hold the latest detail before any redraw.
     */
    @IntentArgs(key = "add_reg_detail")
    private AddRegDetail detail;
    /**
     * Id of the request, used for the first fetch when no detail was passed and for every reload
     * after an edit.
     */
    @IntentArgs(key = "add_reg_id")
    private String id;

    @ViewBinding(idStr = "add_reg_iv_portrait")
    private WebImageView portraitView;
    @ViewBinding(idStr = "add_reg_tv_doc_name")
    private TextView docNameView;
    @ViewBinding(idStr = "add_reg_tv_hospital")
    private TextView hospitalView;
    @ViewBinding(idStr = "add_reg_layout_status_container")
    private ViewGroup statusContainerLayout;
    /**
     * Step indicator from the layout; it stays hidden unless the status is waiting or accepted.
     */
    private StepsFragment stepsFragment;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        stepsFragment = (StepsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_steps);
        // Step labels come from a string array, and the fragment starts hidden until renderView
        // knows the status.
        stepsFragment.setTexts(getResources().getStringArray(R.array.add_reg_steps));
        stepsFragment.getView().setVisibility(View.GONE);

        // An intent-supplied detail renders at once with no network call; otherwise the screen
        // waits for the fetch.
        if (detail != null) {
            renderView(detail);
        } else {
            loadDetailAndRenderView();
        }
    }

    /**
     * Fetches the detail by id and stores it in the field before rendering, because getAcceptView,
     * getFailedView and the click listeners read the field rather than renderView's argument.
     */
    private void loadDetailAndRenderView() {
        new GetAddRegDetailOperation(id, new EmptyWebOperationCallback(this) {
            @Override
            public void operationExecutedSuccess(
                    WebOperation operation,
                    WebOperation.WebOperationRequestResult result) {
                detail = (AddRegDetail) result.getData();
                renderView(detail);
            }
        }).sendOperation(getScheduler());
    }

    /**
     * The action bar title and the name line use the same format string with the doctor's name.
     */
    private void renderView(AddRegDetail detail) {
        getCYSupportActionBar().setTitle(getString(R.string.add_reg_pay_doc_name, detail.doctor.mDoctorName));
        portraitView.setImageURL(detail.doctor.mAvatar, this);
        docNameView.setText(getString(R.string.add_reg_pay_doc_name, detail.doctor.mDoctorName));
        hospitalView.setText(detail.doctor.mHospital);

        // Status codes: "n" waiting (step 2), "r" rejected, "a" accepted (step 3). Any other
        // value, including null, adds no status view. A redraw after an edit replaces the old one.
        statusContainerLayout.removeAllViews();
        // Hiding the steps first means a redraw into the rejected status, or an unknown one, does
        // not keep a step indicator left over from an earlier render.
        stepsFragment.getView().setVisibility(View.GONE);
        if ("n".equals(detail.status)) {
            statusContainerLayout.addView(getWaitingView());
        } else if ("r".equals(detail.status)) {
            statusContainerLayout.addView(getFailedView());
        } else if ("a".equals(detail.status)) {
            statusContainerLayout.addView(getAcceptView());
        }
    }

    /**
     * Waiting panel: marks step 2 and inflates a static layout with no data bound. It is attached
     * by the caller's addView.
     */
    private View getWaitingView() {
        stepsFragment.getView().setVisibility(View.VISIBLE);
        stepsFragment.setCurrentStep(2);
        View v = getLayoutInflater().inflate(R.layout.layout_add_reg_status_new, null);
        return v;
    }

    /**
     * Accepted panel: marks step 3 and fills in the service code, available time and address. The
     * button shares the same values by SMS, unless the request has expired.
     */
    private View getAcceptView() {
        stepsFragment.getView().setVisibility(View.VISIBLE);
        stepsFragment.setCurrentStep(3);
        View v = getLayoutInflater().inflate(R.layout.layout_add_reg_status_accept, null);

        TextView codeView = (TextView) v.findViewById(R.id.add_reg_tv_code);
        View expiredView = v.findViewById(R.id.add_reg_iv_expired);
        TextView datetimeView = (TextView) v.findViewById(R.id.add_reg_tv_datetime);
        TextView addressView = (TextView) v.findViewById(R.id.add_reg_tv_address);
        View divider2View= v.findViewById(R.id.divider2);
        TextView tipsView = (TextView) v.findViewById(R.id.add_reg_tv_tips);
        final Button sendCodeView = (Button) v.findViewById(R.id.add_reg_btn_send_code);

        codeView.setText(getString(R.string.add_reg_code, detail.serviceCode));
        datetimeView.setText(getString(R.string.add_reg_datetime, detail.availableTime));
        addressView.setText(getString(R.string.add_reg_address, detail.address));

        // The listener reads the detail field when clicked, so it uses whatever detail is current
        // at that moment.
        sendCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String content = getString(R.string.add_reg_sms_content, detail.doctor.mDoctorName, detail.availableTime,
                        detail.serviceCode, detail.address);
                MashupAppUtils.sendSms(AddRegStatusActivity.this, "", content);
            }
        });

        // An expired request greys the code and hides the divider and tips. Setting a second
        // listener replaces the SMS one, so the button then dials the feedback phone instead.
        if (detail.isExpired) {
            expiredView.setVisibility(View.VISIBLE);
            codeView.setTextColor(getResources().getColor(R.color.text_gray));
            divider2View.setVisibility(View.GONE);
            tipsView.setVisibility(View.GONE);
            sendCodeView.setText(R.string.add_reg_contact_cy);
            sendCodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    onFeedbackPhoneClicked(sendCodeView);
                }
            });
        }
        return v;
    }

    /**
     * Rejected panel: the steps stay hidden from renderView. TextUtils.isEmpty is true for both
     * null and "", so either one falls back to a message naming the doctor.
     */
    private View getFailedView() {
        View v = getLayoutInflater().inflate(R.layout.layout_add_reg_status_failed, null);
        TextView reasonView = (TextView) v.findViewById(R.id.add_reg_tv_reason);

        if (TextUtils.isEmpty(detail.reason)) {
            reasonView.setText(getString(R.string.add_reg_status_failed_tips, detail.doctor.mDoctorName));
        } else {
            reasonView.setText(detail.reason);
        }

        v.findViewById(R.id.add_reg_tv_contact_cy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Passing null is fine because onFeedbackPhoneClicked never reads its argument.
                onFeedbackPhoneClicked(null);
            }
        });
        return v;
    }

    @ClickResponder(idStr = "add_reg_tv_view_detail")
    private void onViewDetailClicked(View view) {
        // Opens the edit screen with the doctor's id and name and the whole current detail. After
        // an edit, this screen is refreshed only through the RESULT_OK reload in onActivityResult.
        NV.or(this, 0, AddRegEditInfoActivity.class,
                "f4", detail.doctor.mDoctorId,
                "f5", detail.doctor.mDoctorName,
                "add_reg_detail", detail);
    }

    @ClickResponder(idStr = "add_reg_tv_contact_cy")
    protected void onFeedbackPhoneClicked(View view) {

        MashupAppUtils.makeCall(this, DailyRequestManager.getInstance().getLocalData().getFeedbackPhone());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result refetches by id, whatever the request code. A cancelled result leaves the
        // current display as it is.
        if (resultCode == RESULT_OK) {
            loadDetailAndRenderView();
        }
    }
}

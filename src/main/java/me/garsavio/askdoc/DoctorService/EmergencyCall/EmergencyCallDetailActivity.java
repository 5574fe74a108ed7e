/*
 * Shows one emergency call's details: clinic, phone and creation time, a doctor card when a doctor
 * is attached, and a status line. The call either arrives as an intent extra and is rendered at
 * once, or only its id arrives and a blocking request fetches it, with the success callback
 * storing and rendering the result. Tapping the doctor card opens that doctor's home screen, and
 * closing the screen opens the user center and the service history tabs.
 */
package me.garsavio.askdoc.DoctorService.EmergencyCall;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.AskDoctor.ClinicDoctorHomeActivity;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ServiceHisTabActivity;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.image.WebImageView;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.emergency.EmergencyCall;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;

@ContentView(idStr = "activity_emergencycall_detail")
public class EmergencyCallDetailActivity extends CYSupportNetworkActivity {

    /**
     * Read from the intent under "z13"; when non-null, onContinueCreate renders it directly and
     * sends no request.
     */
    @IntentArgs(key = "z13")
    private EmergencyCall mEmergencyCall;

    /**
     * Only used to fetch the call when no call object was passed; otherwise it is overwritten with
     * that call's id.
     */
    @IntentArgs(key = "z0")
    private String mEmergencyId;

    @ViewBinding(idStr = "emergencycall_iv_portrait")
    private WebImageView portriatView;

    @ViewBinding(idStr = "emergencycall_tv_doc_name")
    private TextView docNameView;

    @ViewBinding(idStr = "emergencycall_tv_doc_title")
    private TextView docTitleView;

    @ViewBinding(idStr = "emergencycall_tv_clinic")
    private TextView clinicView;

    @ViewBinding(idStr = "emergencycall_tv_hospital")
    private TextView hospitalView;

    @ViewBinding(idStr = "emergencycall_tv_phone")
    private TextView phoneView;

    @ViewBinding(idStr = "emergencycall_tv_time")
    private TextView timeView;

    @ViewBinding(idStr = "emergencycall_layout_doc")
    private ViewGroup docLayout;

    @ViewBinding(idStr = "emergencycall_tv_status")
    private TextView statusView;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle("快捷电话");
        // A passed call takes priority over a passed id, and its id replaces mEmergencyId so the
        // field matches what is shown.
        if (mEmergencyCall != null) {
            mEmergencyId = mEmergencyCall.id;
            this.renderView(mEmergencyCall);
        } else {
            WebOperation.WebOperationCallback userInfoCallback = new EmptyWebOperationCallback(this) {
                @Override
                public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult rawResult) {
                    super.operationExecutedSuccess(operation, rawResult);
                    // The result is kept in the field as well as rendered, because the status
                    // lines in renderView and onDoctorClicked read mEmergencyCall rather than an
                    // argument.
                    EmergencyCallDetailActivity.this.mEmergencyCall = (EmergencyCall) rawResult.getData();
                    EmergencyCallDetailActivity.this.renderView(EmergencyCallDetailActivity.this.mEmergencyCall);
                }
            };
            WebOperation op = new GetEmergencyCallDetailOperation(mEmergencyId, userInfoCallback);
            // Sent as a blocking operation through the activity's scheduler; the views stay
            // unfilled until the success callback runs.
            this.getScheduler().sendBlockOperation(EmergencyCallDetailActivity.this, op);
        }
    }

    /**
     * Each text view gets its field formatted into a string resource. The doctor section is made
     * visible only when the call has a doctor, and set to GONE otherwise so it takes no space.
     */
    private void renderView(EmergencyCall emergencyCall) {
        clinicView.setText(this.getString(R.string.emergency_call_detail_clinic, new Object[]{emergencyCall.clinicName}));
        phoneView.setText(this.getString(R.string.emergency_call_detail_phone, new Object[]{emergencyCall.cellphone}));
        timeView.setText(this.getString(R.string.emergency_call_detail_time, new Object[]{emergencyCall.createTime}));

        if (emergencyCall.doctor != null) {
            docLayout.setVisibility(View.VISIBLE);
            this.portriatView.setImageURL(emergencyCall.doctor.mAvatar, this);
            this.docNameView.setText(emergencyCall.doctor.mDoctorName);
            this.docTitleView.setText(emergencyCall.doctor.mDoctorTitle);
            this.hospitalView.setText(emergencyCall.doctor.mHospital);
        } else {
            docLayout.setVisibility(View.GONE);
        }

        // With servicePrice 0 the whole price is shown as refunded, e.g. price 15 gives 15;
        // otherwise the refund is price minus servicePrice and the rest is paid, e.g. price 15 and
        // servicePrice 5 give 10 refunded and 5 paid. Status "c" shows the completed text, and any
        // other status leaves the view as the layout set it.
        if ("r".equals(emergencyCall.status)) { // 退款
            if (mEmergencyCall.servicePrice == 0) {
                statusView.setText(String.format("无医生回应，已退款%d元", mEmergencyCall.price));
            } else {
                statusView.setText(String.format("医生回应后未通话，退款%d元，支付%d元",
                        mEmergencyCall.price - mEmergencyCall.servicePrice, mEmergencyCall.servicePrice));
            }
        } else if ("c".equals(emergencyCall.status)) {
            statusView.setText(this.getString(R.string.emergency_call_detail_complete));
        }
    }

    /**
     * Bound to the same layout that renderView shows only when the call has a doctor; passes the
     * doctor's id and name under "f4" and "f5".
     */
    @ClickResponder(idStr = "emergencycall_layout_doc")
    private void onDoctorClicked(View v) {
        NV.o(this,
                ClinicDoctorHomeActivity.class,
                "f4", mEmergencyCall.doctor.mDoctorId,
                "f5", mEmergencyCall.doctor.mDoctorName);
    }

    /**
     * Every close of this screen first opens the user center action and then the service history
     * tabs with "f0" set to "p".
     */
    @Override
    public void finish() {
        NV.o(this, "me.garsavio.GarsavioIntent.ACTION_USERCENTER");
        NV.o(this, ServiceHisTabActivity.class, "f0", "p");
        super.finish();
    }
}

/*
 * Shows the chosen doctor's details, a countdown of the remaining wait and a contact phone for an
 * emergency call. onContinueCreate fills the views from intent extras and starts the timer.
 * onResume refetches the call detail each time the screen returns, and a status of "c" moves on to
 * the call detail screen. When the countdown ends, the timeout view replaces the waiting view, and
 * onDestroy cancels the timer.
 */
package me.garsavio.askdoc.DoctorService.EmergencyCall;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ServiceHisTabActivity;
import me.garsavio.askdoc.DoctorService.StepsFragment;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.image.WebImageView;
import me.garsavio.cyutil.os.MashupAppUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.emergency.EmergencyCall;
import me.garsavio.model.network.WebOperation;

/**
 * 选定医生之后的倒计时界面
 */
@ContentView(idStr = "activity_emergency_selected_doctor")
public class EmergencyDoctorActivity extends CYSupportNetworkActivity {

    private boolean mPhoneStarted = false;
    private boolean mPhoneFinished = false;
    /**
     * Wall-clock seconds at creation, set in onContinueCreate.
     */
    private long mStartTime = 0;
    private CountDownTimer mCountDownTimer;
    private static final long MAX_WAITING_TIME = 3600;
    @ViewBinding(idStr = "steps_fragment")
    private StepsFragment mStepsFragment;

    @ViewBinding(idStr = "emergency_doctor_layout_waiting")
    private View mWaitingView;

    @ViewBinding(idStr = "emergency_doctor_view_timeout")
    private View mTimeoutView;
    @ViewBinding(idStr = "emergency_doctor_imageview_portrait")
    private WebImageView mPortraitView;
    @ViewBinding(idStr = "emergency_doctor_textview_name")
    private TextView mNameView;
    @ViewBinding(idStr = "emergency_doctor_textview_title")
    private TextView mTitleView;
    @ViewBinding(idStr = "emergency_doctor_textview_hospital")
    private TextView mHospitalView;
    @ViewBinding(idStr = "emergency_doctor_textview_goodat")
    private TextView mGoodAtView;
    @ViewBinding(idStr = "emergency_doctor_textview_phone")
    private TextView mPhoneView;
    @ViewBinding(idStr = "emergency_doctor_textview_time")
    private TextView mTimeView;

    /**
     * Extras read from the launching intent under these short keys. mCallId picks the call fetched
     * in onResume and is passed on to the detail screen, and mRemainMS is the countdown length in
     * milliseconds.
     */
    @IntentArgs(key = "g8")
    private String mDoctorImage;
    @IntentArgs(key = "f4")
    private String mDoctorId;
    @IntentArgs(key = "f5")
    private String mDoctorName;
    @IntentArgs(key = "d5")
    private String mDoctorTitle;
    @IntentArgs(key = "j3")
    private String mHospital;
    @IntentArgs(key = "g14")
    private String mGoodat;
    @IntentArgs(key = "z0")
    private String mCallId;
    @IntentArgs(key = "h13")
    private long mRemainMS;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle(R.string.emergency_call_title);
        mPortraitView.setDefaultResourceId(R.drawable.default_doc_portrait);
        mPortraitView.setImageURL(mDoctorImage, this);
        mNameView.setText(mDoctorName);
        mTitleView.setText(mDoctorTitle);
        mHospitalView.setText(mHospital);
        mGoodAtView.setText(mGoodat);
        mStepsFragment.setTexts(getResources().getStringArray(R.array.emergency_call_steps));
        mStepsFragment.setCurrentStep(2);
        // The phone line stays blank until the detail request in onResume returns.
        mPhoneView.setText("");
        mStartTime = System.currentTimeMillis() / 1000;
        startCallTimer();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // Built on every resume, so the status and phone are refreshed whenever the user comes
        // back to this screen.
        WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult result) {
                EmergencyCall emergencyCall = (EmergencyCall)result.getData();
                // Status "c" launches the user center, then the service history tab with "f0" set
                // to "p", then the call detail for mCallId, and finishes this screen.
                if("c".equals(emergencyCall.status)){
                    NV.o(EmergencyDoctorActivity.this, "me.garsavio.GarsavioIntent.ACTION_USERCENTER");
                    NV.o(EmergencyDoctorActivity.this, ServiceHisTabActivity.class, "f0", "p");
                    NV.o(EmergencyDoctorActivity.this, EmergencyCallDetailActivity.class, "z0", mCallId);
                    finish();
                }
                // Runs even after finish() above, filling in the cellphone from the returned call
                // detail.
                mPhoneView.setText(getString(R.string.emergency_call_insure_phone, emergencyCall.cellphone));
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {

            }
        };

        GetEmergencyCallDetailOperation operation = new GetEmergencyCallDetailOperation(mCallId, callback);
        getScheduler().sendBlockOperation(this, operation ,  getString(R.string.loading));

    }

    /**
     * 呼叫倒计时
     */
    protected void startCallTimer(){
        // Counts down from mRemainMS in one-second steps; a remaining time of zero or less goes
        // straight to onFinish without any tick.
        CountDownTimer countDownTimer = new CountDownTimer(mRemainMS, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Minutes are counted in total, so a remaining time of an hour or more is shown
                // as minutes past 59.
                long totalSeconds = millisUntilFinished / 1000;
                // For example, 125000 ms left gives 125 seconds and the text 02:05.
                mTimeView.setText(String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60));
            }

            @Override
            public void onFinish() {
                // A forced final tick shows 00:00, since the last regular tick lands before zero.
                onTick(0l);
                mTimeoutView.setVisibility(View.VISIBLE);
                mWaitingView.setVisibility(View.INVISIBLE);
            }
        };
        countDownTimer.start();
        mCountDownTimer = countDownTimer;
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy stops later ticks and onFinish from touching this
        // screen's views; the field is null only if startCallTimer never ran.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    @ClickResponder(idStr = "emergency_doctor_textview_call")
    protected void onClickCallPhone(View view) {
        MashupAppUtils.makeCall(this, getString(R.string.emergency_service_phone));
    }

}

/*
 * Runs the screen an emergency call stays on while it waits for doctors to reply. On create it
 * starts a five-minute elapsed-time waiting timer and polls the waiting_info endpoint, re-polling
 * every 10 seconds while the result has fewer than three doctors or the request fails. Each poll
 * result redraws the list of replying doctors, and the first result with doctors swaps the waiting
 * timer for a one-shot countdown taken from the server deadline or one hour. Each resume fetches
 * the call detail, and a status of "c", "r" or "o" closes the screen. The give-up button, the back
 * key and the waiting-timeout dialog can each lead to sendGiveupAndFinish, which cancels the call
 * on the server. A non-null mCallTimer marks that replies have arrived, and choosing a doctor only
 * works after that.
 */
package me.garsavio.askdoc.DoctorService.EmergencyCall;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.OS.SafeHandler;
import me.garsavio.G7Annotation.Utils.ViewBinder;
import me.garsavio.askdoc.DoctorService.AskDoctor.History.ServiceHisTabActivity;
import me.garsavio.askdoc.DoctorService.EmergencyCall.Data.EmergencyStatus;
import me.garsavio.askdoc.DoctorService.EmergencyCall.Network.ConfirmEmergencyCallOperation;
import me.garsavio.askdoc.DoctorService.StepsFragment;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.cyutil.garsavio.AppEnvUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.matdoctor.tools.ConfigUtils;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;
import me.garsavio.model.data.emergency.EmergencyCall;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.SimpleOperation;
import me.garsavio.widget.dialog.AlertDialogFragment;

@ContentView(idStr = "activity_emergency_waiting")
@LoginRequired
public class EmergencyCallWaitingActivity extends CYSupportNetworkActivity {

    /**
     * Result code set just before finishing after a successful cancel, so the caller can tell a
     * give-up from other exits.
     */
    public static final int RESULT_GIVE_UP = 256;

    // 紧急呼叫总时间
    private static final int REMAIN_CALL_MS = 60 * 60 * 1000;
    /**
     * Length of the waiting timer; when it runs out the timeout dialog offers to give up or wait
     * another five minutes.
     */
    private static final int WAITING_MS = 5 * 60 * 1000;

    /**
     * Every request path and every saved last-exit record is built from this call id.
     */
    @IntentArgs(key = "z0")
    private String mCallId;

    /**
     * Stays null until the first poll that returns doctors, so several methods use it as the
     * "replies have arrived" flag.
     */
    private CallTimer mCallTimer;
    private CountDownTimer mWaitingTimer;
    /**
     * Kept in a field so onResume can show it again when hasLostShow reports that an earlier show
     * did not happen.
     */
    private AlertDialogFragment mWaitingTimeoutDialog;
    /**
     * Last call detail from the detail fetch or the cancel request; it is null until one of them
     * succeeds, and its status decides the give-up dialogs and what onDestroy records.
     */
    private EmergencyCall mEmergencyCall;
    /**
     * Latest poll result; the give-up dialog reads it to know whether any doctor has replied.
     */
    private EmergencyStatus mStatus;

    @ViewBinding(idStr = "emergency_textview_time")
    private TextView mTimeView;

    @ViewBinding(idStr = "emergency_textview_counter_tips")
    private TextView mCounterTipsView;

    @ViewBinding(idStr = "emergency_view_giveup")
    private View mGiveupView;

    @ViewBinding(idStr = "emergency_textview_doctor_num")
    private TextView mDoctorNumView;

    @ViewBinding(idStr = "emergency_layout_doctors")
    private LinearLayout mDoctorsLayout;

    @ViewBinding(idStr = "emergency_fragment_steps")
    private StepsFragment mStepsFragment;

    /**
     * Built once in queryCallStatus and resent on every poll; CallTimer.onFinish cancels it.
     */
    private WebOperation mQueryOperation;
    /**
     * stopQueryCallStatus sets this to null, after which scheduleNextQueryCallStatus posts
     * nothing, so polling cannot restart.
     */
    private SafeHandler mQueryCallStatusHandler;//针对callstatus独立的timer

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        this.setTitle(R.string.emergency_call_title);
        mStepsFragment.setTexts(getResources().getStringArray(R.array.emergency_call_steps));
        mStepsFragment.setCurrentStep(1);


        // Only when ConfigUtils reports a test environment, an id of "0" is replaced before any
        // request uses it.
        if (ConfigUtils.isOnTest() && "0".equals(mCallId)) {
            mCallId = "20";
        }

        mDoctorNumView.setText(R.string.emergency_sending);

        // Must exist before the first queryCallStatus, because a failed or short poll schedules
        // the next one through it.
        this.mQueryCallStatusHandler = new SafeHandler(this);
        // mCallTimer is still null here, so this always creates and starts the waiting timer;
        // startCallTimerIfUnstarted relies on that.
        startWaitingTimeer();
        queryCallStatus();
        // Records this screen with its call id through AppEnvUtils; later steps clear or rewrite
        // the record as the status changes.
        AppEnvUtils.setLastExitActivity(this, this, "z0", mCallId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending delayed polls so none runs after the activity is gone.
        stopQueryCallStatus();
        if (mWaitingTimer != null) {
            mWaitingTimer.cancel();
        }
        if (mCallTimer != null) {
            mCallTimer.cancel();
        }
        // With a known detail, only the "n" and "a" statuses write the record again; other
        // statuses leave it as it is. With no detail ever fetched, the record is cleared.
        if (mEmergencyCall != null) {
            if ("n".equals(mEmergencyCall.status) || "a".equals(mEmergencyCall.status)){//没互动结束
                AppEnvUtils.setLastExitActivity(this, this, "z0", mCallId);
            }
        }else{
            AppEnvUtils.setLastExitActivity(this, null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-shows the timeout dialog if the waiting timer ran out at a time when the dialog could
        // not be shown.
        if (mWaitingTimeoutDialog != null && mWaitingTimeoutDialog.hasLostShow()) {
            mWaitingTimeoutDialog.show(getSupportFragmentManager(), "waiting_timeout");
        }

        // Runs on every resume, not just once, so a status change made while the screen was away
        // is acted on when it returns.
        fetchEmergencyCallDetail();
    }

    private void fetchEmergencyCallDetail() {
        WebOperation.WebOperationCallback callback = new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                mEmergencyCall = (EmergencyCall) data.getData();
                // Status "c" clears the record, opens the home action, the service history tab and
                // then this call's detail screen, and finishes this screen.
                if ("c".equals(mEmergencyCall.status)) {
                    AppEnvUtils.setLastExitActivity(EmergencyCallWaitingActivity.this, null);

                    NV.o(EmergencyCallWaitingActivity.this, "me.garsavio.GarsavioIntent.ACTION_HOME", "f0", 0);
                    NV.o(EmergencyCallWaitingActivity.this, ServiceHisTabActivity.class, "f0", "p");

                    NV.o(EmergencyCallWaitingActivity.this, EmergencyCallDetailActivity.class, "z0", mCallId);
                    finish();
                } else if ("r".equals(mEmergencyCall.status) || "o".equals(mEmergencyCall.status)) {
                    AppEnvUtils.setLastExitActivity(EmergencyCallWaitingActivity.this, null);
                    finish();
                }
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                // Retry repeats the whole fetch, and cancel closes the screen, so a failed fetch
                // never leaves mEmergencyCall half set.
                AlertDialogFragment dialog = new AlertDialogFragment();
                dialog.setMessage(getString(R.string.default_network_error)).setButtons(getString(R.string.retry), getString(R.string.cancel));
                dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 0 is the right button ("retry"), 1 the left one ("cancel").
                        if (which == 0) {
                            fetchEmergencyCallDetail();
                        } else if (which == 1) {
                            finish();
                        }
                    }
                });
                showDialog(dialog, "");
            }
        };

        GetEmergencyCallDetailOperation operation = new GetEmergencyCallDetailOperation(mCallId, callback);
        // Sent as a blocking operation with a loading message.
        getScheduler().sendBlockOperation(this, operation, getString(R.string.loading));
    }

    protected void queryCallStatus() {
        // The operation and its callback are created only on the first poll and reused afterwards.
        if (mQueryOperation == null) {
            mQueryOperation = new SimpleOperation("/api/v5/emergency_call/" + mCallId + "/waiting_info",
                    EmergencyStatus.class, new WebOperation.WebOperationCallback() {
                @Override
                public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                    EmergencyStatus emergencyStatus = (EmergencyStatus) data.getData();
                    updateStatus(emergencyStatus);

                    // No replies yet: poll again in 10 seconds and leave the timers alone.
                    if (emergencyStatus.mDoctors == null || emergencyStatus.mDoctors.isEmpty()) {
                        scheduleNextQueryCallStatus();
                    } else {
                        startCallTimerIfUnstarted(getRemainMS(emergencyStatus));// timer 只有一次

                        if (emergencyStatus.mDoctors.size() < 3) {
                            scheduleNextQueryCallStatus();// 让医生一定要在该界面展示3个医生
                        }
                    }

                }

                // Parses the deadline as "yyyy-MM-dd HH:mm:ss" in the device's default time zone
                // and subtracts the current time; a deadline ten minutes ahead gives 600000. An
                // empty or unparsable deadline leaves -1, which becomes REMAIN_CALL_MS (3600000).
                // A deadline already past gives a negative value other than -1, which is returned
                // unchanged.
                private long getRemainMS(EmergencyStatus emergencyStatus) {//如果不存在，赋值1个小时
                    long remainMS = -1;
                    if (!TextUtils.isEmpty(emergencyStatus.deadline)) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        try {
                            Date deadLineDate = simpleDateFormat.parse(emergencyStatus.deadline);
                            remainMS = deadLineDate.getTime() - Calendar.getInstance().getTimeInMillis();
                        } catch (ParseException e) {
                            remainMS = -1;
                            e.printStackTrace();
                        }
                    }
                    if (remainMS == -1){
                        remainMS = REMAIN_CALL_MS;
                    }
                    return remainMS;
                }

                @Override
                public void operationExecutedFailed(WebOperation operation, Exception exception) {
                    // A failed poll is retried on the normal 10-second schedule, with no limit on
                    // attempts.
                    scheduleNextQueryCallStatus();
                }
            });
        }
        getScheduler().sendOperation(this.mQueryOperation);
    }

    /**
     * Each call posts one delayed poll; the next one is posted only from the result of this one,
     * so polls never overlap through this path.
     */
    private void scheduleNextQueryCallStatus() {
        if (mQueryCallStatusHandler != null) {
            mQueryCallStatusHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryCallStatus();
                }
            }, 10 * 1000);//每10秒一次
        }
    }

    private void stopQueryCallStatus() {
        if (mQueryCallStatusHandler != null) {
            // Passing null removes every pending Runnable and message on this handler.
            mQueryCallStatusHandler.removeCallbacksAndMessages(null);
            mQueryCallStatusHandler = null;
        }
    }

    /**
     * Once the call timer exists, the waiting timer is only cancelled, never restarted. Otherwise
     * it is created once and started; CountDownTimer.start counts again from the full five
     * minutes, which is how "continue waiting" in the timeout dialog restarts it.
     */
    private void startWaitingTimeer() {
        if (mCallTimer != null) {
            if (mWaitingTimer != null) {
                mWaitingTimer.cancel();
            }
        } else {
            if (mWaitingTimer == null) {
                mWaitingTimer = new WaitingTimer(WAITING_MS, 1000);
            }
            mWaitingTimer.start();
        }
    }

    protected void startCallTimerIfUnstarted(long totalMS) {
        // Cancelled on every poll that has doctors, even after the call timer exists.
        mWaitingTimer.cancel();

        // Only the first call creates the timer; totalMS from later polls is ignored, which keeps
        // the countdown from jumping.
        if (mCallTimer == null) {
            mCallTimer = new CallTimer(totalMS, 1000);
            mCallTimer.start();
        }
    }

    // region 医生轮询结果显示
    private void updateStatus(EmergencyStatus status) {
        mStatus = status;
        // Removes every child except the first by repeatedly removing index 1; with 4 children the
        // loop runs 3 times and leaves child 0.
        int count = mDoctorsLayout.getChildCount();
        for (int i = 0; i < count - 1; ++i) {
            mDoctorsLayout.removeViewAt(1);
        }

        // No replies yet: show how many doctors the call was sent to and a waiting tip, and hide
        // the doctor list.
        if (status.getDoctors() == null || status.getDoctors().isEmpty()) {
            mDoctorNumView.setText(getString(R.string.emergency_sent_out, status.getDoctorNum()));

            mCounterTipsView.setText(R.string.emergency_waiting);

            mDoctorsLayout.setVisibility(View.GONE);
        } else {
            mDoctorNumView.setText(getString(R.string.emergency_has_reply, status.getDoctors().size()));

            mCounterTipsView.setText(R.string.emergency_call_in_60min);
            // The green tip colour is set only here.
            mCounterTipsView.setTextColor(getResources().getColor(R.color.text_green_4));

            mDoctorsLayout.setVisibility(View.VISIBLE);
            // One holder is reused for every cell: bindView points it at each new view before
            // setData fills it. The click listener captures the doctor, not the holder.
            final EmergencyRepliedDoctorViewHolder viewHolder = new EmergencyRepliedDoctorViewHolder();
            for (final ClinicDoctorDetail doctor : status.getDoctors()) {
                View view = getLayoutInflater().inflate(R.layout.cell_emergency_replied_doctor, null);
                ViewBinder.bindView(view, viewHolder);
                viewHolder.setData(this, doctor);
                mDoctorsLayout.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onChooseDoctor(doctor);
                    }
                });
            }
        }
    }

    /**
     * Taps before the call timer exists are ignored. After the server confirms this doctor, the
     * doctor screen opens.
     */
    protected void onChooseDoctor(final ClinicDoctorDetail doctor) {
        if (mCallTimer != null) {
            getScheduler().sendBlockOperation(this, new ConfirmEmergencyCallOperation(mCallId, doctor.mDoctorId, new EmptyWebOperationCallback(this) {
                @Override
                public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                    gotoEmergencyDoctorActivity(doctor);
                }
            }), getString(R.string.submitting));
        }
    }

    /**
     * "h13" passes the call timer's last ticked remaining time. Before any reply has started the
     * timer, as for a half-complete call, it passes the same hour as an unknown deadline.
     */
    private void gotoEmergencyDoctorActivity(ClinicDoctorDetail doctor) {
        // 打开医生详情页
        NV.o(EmergencyCallWaitingActivity.this, EmergencyDoctorActivity.class
                , "f4", doctor.mDoctorId, "f5", doctor.mDoctorName, "d5", doctor.mDoctorTitle, "j3", doctor.mHospital
                , "g8", doctor.mAvatar, "g14", doctor.mGoodAt, "z0", mCallId
                , "h13", mCallTimer != null ? mCallTimer.getRemainMS() : REMAIN_CALL_MS);
    }

    // endregion

    // region 挂断逻辑

    @ClickResponder(idStr = "emergency_view_giveup")
    protected void onClickGiveup(View v) {
        // No detail yet: fetch it instead of showing a dialog, so the user must tap again once it
        // arrives.
        if (mEmergencyCall == null) {
            fetchEmergencyCallDetail();
        } else if ("na".equals(mEmergencyCall.status)) {
            giveupHalfCompleteCall(mEmergencyCall);
        } else {
            String hint;
            // For "n" the hint depends on whether the last poll had doctors, while "a" always uses
            // the has-doctor hint.
            if ("n".equals(mEmergencyCall.status)){
                if (mStatus != null && mStatus.mDoctors != null && mStatus.mDoctors.size() > 0) {
                    hint = getString(R.string.emergency_giveup_hint_has_doc);// 有抢单
                }else{
                    hint = getString(R.string.emergency_giveup_hint_no_doc);// 没有抢单
                }
            }else if ("a".equals(mEmergencyCall.status)){
                hint = getString(R.string.emergency_giveup_hint_has_doc);
            }else{
                // For any other status the hint again follows the last poll: no doctors gives the
                // title text, and some doctors give the has-doctor hint.
                if (mStatus == null || mStatus.mDoctors == null || mStatus.mDoctors.isEmpty()) {
                    if ("na".equals(mEmergencyCall.status)){
                        hint = getString(R.string.emergency_giveup_hint_half_complete);
                    }else{
                        hint = getString(R.string.emergency_giveup_hint_title);
                    }
                } else {
                    hint = getString(R.string.emergency_giveup_hint_has_doc);
                }
            }

            // Decides only the label of the second button, "continue waiting" while no doctor has
            // replied and "cancel" after.
            boolean isWaiting = (mStatus == null || mStatus.getDoctors() == null || mStatus.getDoctors().isEmpty());

            AlertDialogFragment giveupDialog = new AlertDialogFragment();
            giveupDialog.setTitle(getString(R.string.emergency_giveup_hint_title)).setMessage(hint).setCanCancel(false)
                    .setButtons(
                            getString(R.string.emergency_giveup_ok),
                            isWaiting ? getString(R.string.emergency_continue_waiting) : getString(R.string.cancel))
                    .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the first button acts; the second does nothing here.
                            if (which == 0) {
                                sendGiveupAndFinish();
                            }
                        }
                    });
            showDialog(giveupDialog, "");
        }
    }


    /**
     * Needs call.doctor to be set, since both the message and "continue" use it. The first button
     * opens the doctor screen and any other button gives up.
     */
    private void giveupHalfCompleteCall(final EmergencyCall call) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setTitle(getString(R.string.emergency_giveup_hint_title_half_complete))
                .setMessage(getString(R.string.emergency_giveup_hint_half_complete, call.doctor.mDoctorName))
                .setButtons(getString(R.string.emergency_call_continue_call), getString(R.string.emergency_giveup))
                .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            gotoEmergencyDoctorActivity(call.doctor);
                        } else {
                            sendGiveupAndFinish();
                        }
                    }
                });
        showDialog(dialog, "giveup_half_complete");
    }

    @Override
    public void onBackPressed() {
        // After the countdown has run out, back opens the user centre and the history tab before
        // the normal back. Before that, including when no doctor has replied yet, back goes
        // through the give-up flow.
        if (mCallTimer != null && mCallTimer.isFinished()) {
            NV.o(this, "me.garsavio.GarsavioIntent.ACTION_USERCENTER");
            NV.o(this, ServiceHisTabActivity.class, "f0", "p");
            super.onBackPressed();
        } else {
            onClickGiveup(null);
        }
    }

    /**
     * Cancels the call on the server. Only on success does it clear the record, set
     * RESULT_GIVE_UP, finish and open the detail for the returned call id. On failure it shows a
     * toast and the screen stays.
     */
    protected void sendGiveupAndFinish() {
        final WebOperation operation = new SimpleOperation(("/api/v5/emergency_call/" + mCallId + "/cancel"),
                EmergencyCall.class, new WebOperation.WebOperationCallback() {
            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult data) {
                mEmergencyCall = (EmergencyCall) data.getData();
                AppEnvUtils.setLastExitActivity(EmergencyCallWaitingActivity.this, null);
                setResult(RESULT_GIVE_UP);
                finish();

                NV.o(EmergencyCallWaitingActivity.this,
                        EmergencyCallDetailActivity.class, "z0", mEmergencyCall.id);
            }

            @Override
            public void operationExecutedFailed(WebOperation operation, Exception exception) {
                showToast(R.string.default_network_error);
            }
        });
        getScheduler().sendBlockOperation(this, operation, getString(R.string.emergency_giving_up));
    }


    // endregion


    // region timers

    private class CallTimer extends CountDownTimer {

        /**
         * Remaining time from the latest tick; it stays 0 until the first tick.
         */
        private long remainMS;
        private boolean isFinished = false;

        public CallTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long remainMS) {
            this.remainMS = remainMS;

            // Minute and second fields of a UTC calendar show the remaining time without the hour:
            // 3599000 ms shows "59:59", and a full 3600000 ms shows "00:00".
            Calendar remainTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            remainTime.setTimeInMillis(remainMS);
            mTimeView.setText(String.format("%02d:%02d", remainTime.get(Calendar.MINUTE), remainTime.get(Calendar.SECOND)));
        }

        @Override
        public void onFinish() {
            // Forces the display to 00:00 and remainMS to 0.
            onTick(0);

            // Cancels any in-flight poll and removes pending ones, so the doctor list stops
            // changing after the countdown ends.
            mQueryOperation.cancel();

            mCounterTipsView.setTextColor(getResources().getColor(R.color.text_red_2));
            mCounterTipsView.setText(R.string.emergency_call_timeout);
            mTimeView.setVisibility(View.INVISIBLE);
            mGiveupView.setVisibility(View.GONE);

            // onBackPressed reads this flag to let back leave the screen without a give-up dialog.
            isFinished = true;
            stopQueryCallStatus();
        }

        public long getRemainMS() {
            return remainMS;
        }

        public boolean isFinished() {
            return this.isFinished;
        }
    }

    /**
     * Counts up instead of down: it shows elapsed time since the last start and shows the timeout
     * dialog at the end.
     */
    private class WaitingTimer extends CountDownTimer {

        /**
         * Kept because CountDownTimer only passes the remaining time to onTick, and elapsed time
         * is derived from it.
         */
        private long totalMS;

        public WaitingTimer(long totalMS, long interval) {
            super(totalMS, interval);
            this.totalMS = totalMS;
        }

        @Override
        public void onTick(long remainMS) {
            // With totalMS 300000 and 287000 remaining, 13000 ms have passed and the view shows
            // "00:13".
            long passedMS = this.totalMS - remainMS;

            Calendar passedTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            passedTime.setTimeInMillis(passedMS);
            mTimeView.setText(String.format("%02d:%02d", passedTime.get(Calendar.MINUTE), passedTime.get(Calendar.SECOND)));
        }

        @Override
        public void onFinish() {
            // Passing 0 gives passed = totalMS, so the view ends on "05:00".
            onTick(0);
            // Built once and reused on later timeouts; the first button gives up the call and the
            // other restarts the five-minute wait.
            if (mWaitingTimeoutDialog == null) {
                mWaitingTimeoutDialog = new AlertDialogFragment();
                mWaitingTimeoutDialog.setTitle(getString(R.string.emergency_giveup_hint_title)).setCanCancel(false)
                        .setMessage(getString(R.string.emergency_waiting_timeout_tips))
                        .setButtons(getString(R.string.emergency_giveup_waiting), getString(R.string.emergency_continue_waiting));

                mWaitingTimeoutDialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            sendGiveupAndFinish();
                        } else {
                            startWaitingTimeer();
                        }
                    }
                });
            }
            mWaitingTimeoutDialog.show(getSupportFragmentManager(), "waiting_timeout");
        }

    }
    // endregion
}

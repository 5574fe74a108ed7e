/*
 * Collects a baby's birthday, sex and nickname and submits them as a subscription to one health
 * program, chosen by the program id passed in the intent. A single Calendar holds the birthday:
 * the date picker writes it, loaded subscription info writes it, and the label and the request
 * read it. In modify mode the current subscription is fetched first and shown in the form. On
 * submit, a birthday equal to today needs confirmation. The request then runs behind a progress
 * dialog, and on success the activity finishes with RESULT_OK and broadcasts the change.
 */
package me.garsavio.mediacenter.healthprogram;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Calendar;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.G7Annotation.Service.SV;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.utils.NoBlankTextWatcher;
import me.garsavio.matdoctor.R;
import me.garsavio.mediacenter.healthprogram.data.HealthPlanLocalPushManager;
import me.garsavio.mediacenter.healthprogram.data.HealthProgram;
import me.garsavio.mediacenter.healthprogram.operations.HealthProgramSubscribeOperation;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.GetSubscribeInfoOperation;
import me.garsavio.model.utils.RefreshService;
import me.garsavio.widget.dialog.AlertDialogFragment;

@ContentView(idStr = "activity_health_program_subscribe")
@URLRegister(url = "garsavio://mediacenter/healthprogram_subscribe/")
public class HealthProgramSubscribeActivity extends CYSupportNetworkActivity {

    /**
     * Program id sent with the subscribe request and used to fetch existing subscription info in
     * modify mode.
     */
    @IntentArgs(key = "z0")
    protected int mProgramId;

    /**
     * When true, onContinueCreate loads the stored subscription instead of just showing the
     * default birthday.
     */
    @IntentArgs(key = "hp20")
    protected boolean mIsModify = false;

    @ViewBinding(idStr = "subscribe_relative_layout_birthday")
    protected RelativeLayout mBirthdayBar;

    @ViewBinding(idStr = "subscribe_text_view_birthday")
    protected TextView mBirthdayView;
	
	@ViewBinding(idStr = "subscribe_radio_button_boy")
	protected RadioButton mRadioBoy;
	
	@ViewBinding(idStr = "subscribe_radio_button_girl")
	protected RadioButton mRadioGirl;
	
	@ViewBinding(idStr = "subscribe_edit_text_nickname")
	protected EditText mNickname;

    @ViewBinding(idStr = "subscribe_button_subscribe", click = "subscribeHealthProgram")
    protected Button mSubscribe;
	
    protected HealthProgram mProgram;

    /**
     * Holds the chosen birthday; it starts at the current moment, so the default birthday is
     * today.
     */
    private Calendar mCalendar = Calendar.getInstance();

    /**
     * Upper bound for picked dates and reference for the today check; it is created once in
     * onContinueCreate and not refreshed afterwards.
     */
    private Calendar mToday;

	/**
	 * Three spaces; initRadioButton covers the first one with an icon span over range 0 to 1,
	 * leaving two spaces between icon and label.
	 */
	private static final String EMPTY_SEP = "   ";

    /**
     * Id for the activity's managed dialogs, handled in onCreateDialog and onPrepareDialog.
     */
    private static final int DATE_DIALOG_ID = 1;

    /**
     * Tag of the progress dialog, so both the success and failure callbacks can dismiss it.
     */
    private static final String DIALOG_SUBMIT = "s";
	
    private DatePickerDialog.OnDateSetListener mDateSetListener
            = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // after() compares full instants, so a picked future day is reset field by field to
            // today's year, month and day; the time of day stays as it was.
            if (mCalendar.after(mToday)) {
                // 不能晚于今天
                mCalendar.set(Calendar.YEAR, mToday.get(Calendar.YEAR));
                mCalendar.set(Calendar.MONTH, mToday.get(Calendar.MONTH));
                mCalendar.set(Calendar.DAY_OF_MONTH, mToday.get(Calendar.DAY_OF_MONTH));
            }
            // Refreshes the label in both cases, so a clamped pick shows today rather than the
            // rejected date.
            updateBirthdayView();
        }
    };

    @ClickResponder(idStr = {"subscribe_relative_layout_birthday", "subscribe_iamgeview_birthday"})
    private void chooseBirthday(View view) {
        // showDialog reuses the managed dialog, and onPrepareDialog moves it to the current
        // mCalendar each time it opens.
        showDialog(DATE_DIALOG_ID);
    }

    /**
     * Performs the actual submission; the View overload calls it directly or after the user
     * confirms.
     */
    private void subscribeHealthProgram() {
        String nickname = mNickname.getText().toString().trim();
        // If the boy button is not checked, the girl button's tag is used, even when neither
        // button is checked.
        String sex =
                (String) (mRadioBoy.isChecked() ? mRadioBoy.getTag() : mRadioGirl.getTag());

        HealthProgramSubscribeOperation.Params params = new HealthProgramSubscribeOperation.Params(
                mProgramId,
                buildBirthdayString(),
                sex,
                nickname
        );

        showDialog(new ProgressDialogFragment()
                        .setTitle(getString(R.string.please_wait))
                , DIALOG_SUBMIT);
        getScheduler().sendOperation(
                new HealthProgramSubscribeOperation(params,
                        new EmptyWebOperationCallback(getApplication()) {

                            @Override
                            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult re) {
                                dismissDialog(DIALOG_SUBMIT);
                                // Flags the program list for refresh, since the new or changed
                                // subscription alters it.
                                RefreshService.setRefresh(RefreshService.Key.HEALTH_PROGRAM_LIST);

                                mProgram = (HealthProgram) re.getData();

                                // finish() does not stop this method, so the broadcast, flag and
                                // service start below still run.
                                setResult(RESULT_OK);
                                finish();

                                Intent intent = new Intent();
                                intent.setAction("plan_subscribed");

                                LocalBroadcastManager.getInstance(HealthProgramSubscribeActivity.this).sendBroadcast(intent);
                                HealthPlanLocalPushManager.setHasChange(HealthProgramSubscribeActivity.this, true);
                                SV.startService(HealthProgramSubscribeActivity.this, "local_tip");
                            }

                            @Override
                            public void operationExecutedFailed(WebOperation operation, Exception error) {
                                super.operationExecutedFailed(operation, error);
                                // Only the progress dialog is removed here, so the form stays
                                // filled in for another attempt.
                                dismissDialog(DIALOG_SUBMIT);
                            }

                        }));
    }

    /**
     * Compares only year, month and day, so the time-of-day part of either Calendar does not
     * affect the check.
     */
    private void subscribeHealthProgram(View view) {
        if (mCalendar.get(Calendar.YEAR) == mToday.get(Calendar.YEAR)
                && mCalendar.get(Calendar.MONTH) == mToday.get(Calendar.MONTH)
                && mCalendar.get(Calendar.DAY_OF_MONTH) == mToday.get(Calendar.DAY_OF_MONTH)) {
            // 确认生日
            AlertDialogFragment dialog = new AlertDialogFragment();
            dialog.setTitle("宝宝生日确认")
                    .setMessage("您确定选择今天作为宝宝生日吗？")
                    .setButtons("确定", "重新选择")
                    .setOnButtonClickListener(new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 0 submits as is; 1 reopens the picker without submitting, so the
                            // user must press subscribe again.
                            if (which == 0) {
                                // 确定
                                subscribeHealthProgram();
                            } else if (which == 1) {
                                // 重新选择
                                showDialog(DATE_DIALOG_ID);
                            }
                        }
                    });
            dialog.show(getSupportFragmentManager(), "");
        } else {
            subscribeHealthProgram();
        }
    }

    @Override
    protected void onContentViewSet() {
        super.onContentViewSet();

        // Runs once the content view is set, because both helpers use bound views.
        initRadioButton();
        initListeners();
    }

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        // Captured here, before any date can be picked or loaded, so the clamp and the today check
        // have a reference.
        mToday = Calendar.getInstance();
        if (mIsModify) {
            loadSubscribeInfo();
        } else {
            // A new subscription shows the default birthday, which is today.
            updateBirthdayView();
        }

        setTitle(R.string.health_program_subscribe_settings);
    }

    private void loadSubscribeInfo() {
        EmptyWebOperationCallback callback = new EmptyWebOperationCallback(getApplication()) {

            @Override
            public void operationExecutedSuccess(WebOperation operation, WebOperation.WebOperationRequestResult re) {
                GetSubscribeInfoOperation.SubscribeInfo data = (GetSubscribeInfoOperation.SubscribeInfo) re.getData();
                renderSubscribeInfo(data);
            }
        };
        GetSubscribeInfoOperation op = new GetSubscribeInfoOperation(mProgramId, callback);
        // The blocking send shows the loading text while the existing subscription is fetched.
        getScheduler().sendBlockOperation(this, op, getString(R.string.loading));
    }

    private void renderSubscribeInfo(GetSubscribeInfoOperation.SubscribeInfo info) {
        if (null != info) {
            // Expects year-month-day separated by dashes; the string month is one-based and
            // Calendar months are zero-based, so "03" becomes MONTH 2.
            String[] chunks = info.birthday.split("-");
            mCalendar.set(Calendar.YEAR, Integer.parseInt(chunks[0]));
            mCalendar.set(Calendar.MONTH, Integer.parseInt(chunks[1]) - 1);
            mCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(chunks[2]));
            // Shows the server string as received rather than reformatting it through
            // buildBirthdayString.
            mBirthdayView.setText(info.birthday);

            // Only "m" and "f" change the selection; any other value leaves the radio buttons as
            // they were.
            if (info.sex.equals("m")) {
                mRadioBoy.setChecked(true);
            } else if (info.sex.equals("f")) {
                mRadioGirl.setChecked(true);
            }

            mNickname.setText(info.nickname);
        }
    }
	
	private void initListeners() {

		// The watcher gets the subscribe button, so nickname edits can act on it.
		mNickname.addTextChangedListener(new NoBlankTextWatcher(mSubscribe));
	}
	
	private void initRadioButton() {
		// The span covers index 0 only, so the image replaces the first padding space and the
		// label text stays visible.
		Spannable spannableBoy = new SpannableString(EMPTY_SEP + getString(R.string.health_program_boy));
		spannableBoy.setSpan(new ImageSpan(getApplicationContext(), R.drawable.icon_boy),
				0,
				1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mRadioBoy.setText(spannableBoy);
		
		Spannable spannableGirl = new SpannableString(EMPTY_SEP + getString(R.string.health_program_girl));

		spannableGirl.setSpan(new ImageSpan(getApplicationContext(), R.drawable.icon_girl),
				0,
				1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mRadioGirl.setText(spannableGirl);
	}

    private void updateBirthdayView() {
        mBirthdayView.setText(buildBirthdayString());
    }

    private String buildBirthdayString() {
        // Adds one to the zero-based month and zero-pads month and day: MONTH 0 with day 7 gives
        // "-01-07".
        return String.format("%s-%02d-%02d", mCalendar.get(Calendar.YEAR),
                (1 + mCalendar.get(Calendar.MONTH)), mCalendar.get(Calendar.DAY_OF_MONTH));

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                // DatePickerDialog takes a zero-based month, so Calendar fields are passed
                // unchanged.
                dialog = new DatePickerDialog(this,
                        mDateSetListener,
                        mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH));
                break;

        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            // onCreateDialog runs only once for this id, so the cached picker is moved to
            // mCalendar here before each showing, which picks up loaded or clamped dates.
            case DATE_DIALOG_ID:
                ((DatePickerDialog) dialog).updateDate(mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH));
                break;
        }
    }

}

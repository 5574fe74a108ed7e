/*
 * Lets the user pick a baby weight for a health program tip and uploads it as a daily record. The
 * last chosen weight is kept in preferences under KEY_WEIGHT and shown with a unit suffix. A new
 * value comes from a picker dialog chosen by SDK level; updateWeight then saves it, shows a
 * progress dialog and sends HealthProgramRecordSaveOperation with the program and tip ids from the
 * intent. On success the returned HealthProgramDailyRecord goes into the result intent under "hp8"
 * and the activity finishes with RESULT_OK; on failure it stays open.
 */
package me.garsavio.mediacenter.healthprogram;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.dialog.NumberPickerDialog;
import me.garsavio.matdoctor.R;
import me.garsavio.mediacenter.healthprogram.loseweight.LoseWeightRecordDialogFragment;
import me.garsavio.mediacenter.healthprogram.operations.HealthProgramRecordSaveOperation;
import me.garsavio.model.data.mediacenter.HealthProgramDailyRecord;
import me.garsavio.model.network.EmptyWebOperationCallback;
import me.garsavio.model.network.WebOperation;

@ContentView(idStr = "activity_health_program_baby_weight")
@URLRegister(url = "garsavio://mediacenter/healthprogram_baby_weight/")
public class HealthProgramBabyWeightActivity extends CYSupportNetworkActivity {
	private static final String DEFAULT_UNIT = " 公斤";
	private static final String DEFAULT_WEIGHT = "5.0";

	/**
	 * Taps on this layout and on the image view named in chooseWeight's ClickResponder both route
	 * to chooseWeight.
	 */
	@ViewBinding(click = "chooseWeight", idStr = "baby_weight_relative_layout_weight")
	protected RelativeLayout mHeightLayout;

	@ViewBinding(idStr = "baby_weight_text_view_weight")
	protected TextView mWeightView;

	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);

		setTitle(R.string.health_program_daily_status);
		String weight = PreferenceUtils.getPreference(this, KEY_WEIGHT);
		// The emptiness check also guards charAt(0) in buildDisplayWeight; a stored "05.0" is
		// shown as "5.0" followed by the unit.
		if (!TextUtils.isEmpty(weight)) {
			weight = buildDisplayWeight(weight);
			mWeightView.setText(weight + DEFAULT_UNIT);
		} else {
			mWeightView.setText(DEFAULT_WEIGHT + DEFAULT_UNIT);
		}
		mWeightView.getText().toString();
	}

	@IntentArgs(key = "hp5")
	protected int mProgramId;

	@IntentArgs(key = "hp6")
	protected int mTipId;

	@ClickResponder(idStr = "baby_weight_image_view_weight")
	protected void chooseWeight(View v) {
		if (Build.VERSION.SDK_INT < 11) {
			showOldNumberPickerDialog();
		} else {
			showNumberPickderDialog();
		}
	}

	/**
	 * Rebuilds the picker's starting value from the label by stripping the unit suffix and spaces,
	 * then padding to DEFAULT_WEIGHT's length: a label of "5.0" plus the unit gives "5.0", left
	 * unpadded since it already has three characters.
	 */
	private String getCurrentWeight() {
		return buildFormatedWeight(mWeightView.getText().toString()
				.replace(DEFAULT_UNIT, "").replace(" ", ""));
	}

	private void updateWeight(String weight) {
		// The preference and label are updated before the upload, so they keep the new weight even
		// if the request fails.
		PreferenceUtils.setPreference(this.getApplication(), KEY_WEIGHT, weight);
		mWeightView.setText(buildDisplayWeight(weight) + DEFAULT_UNIT);

		// 上传数据
		final HealthProgramRecordSaveOperation.Params params = new HealthProgramRecordSaveOperation.Params(
				mProgramId, mTipId, weight);
		// 显示弹出框
		showDialog(
				new ProgressDialogFragment().setTitle(getString(R.string.please_wait)),
				DIALOG_SUBMIT);
		getScheduler().sendOperation(
				new HealthProgramRecordSaveOperation(params,
						new EmptyWebOperationCallback(HealthProgramBabyWeightActivity.this
								.getApplication()) {
							@Override
							public void operationExecutedSuccess(
									WebOperation operation,
									WebOperation.WebOperationRequestResult result) {
								// Both outcomes dismiss the DIALOG_SUBMIT progress dialog shown
								// above, but only success sets a result and finishes.
								dismissDialog(DIALOG_SUBMIT);

								HealthProgramDailyRecord record = (HealthProgramDailyRecord) result
										.getData();

								Intent intent = new Intent();
								intent.putExtra("hp8", record);
								
								setResult(RESULT_OK, intent);
								finish();
							}

							@Override
							public void operationExecutedFailed(
									WebOperation operation, Exception error) {
								super.operationExecutedFailed(operation, error);
								dismissDialog(DIALOG_SUBMIT);
							}
						}));
	}

	private static final String KEY_WEIGHT = "baby_weight";

	private String buildDisplayWeight(String weight) {
		// Drops one leading zero: "05.0" becomes "5.0", while "12.5" is unchanged.
		return weight.charAt(0) == '0' ? weight.substring(1) : weight;
	}

	private String buildFormatedWeight(String weight) {
		// Strings shorter than DEFAULT_WEIGHT's three characters get a leading zero, so "5"
		// becomes "05"; longer ones pass through.
		return (weight.length() < DEFAULT_WEIGHT.length()) ? "0" + weight
				: weight;
	}

	/**
	 * showDialog and dismissDialog find a dialog by this tag, so both calls must use the same
	 * constant.
	 */
	private final static String DIALOG_WEIGHT = "h";

	/**
	 * for versions before android 3.0
	 */
	private void showOldNumberPickerDialog() {
		final String weight = getCurrentWeight();
		// Both buttons read the chosen weight from the clicked view's tag and close the dialog by
		// DIALOG_WEIGHT before uploading.
		LoseWeightRecordDialogFragment dialog = new LoseWeightRecordDialogFragment(
				weight, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissDialog(DIALOG_WEIGHT);
						onWeightChoosed(v.getTag().toString());

					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissDialog(DIALOG_WEIGHT);
						onWeightChoosed(v.getTag().toString());
					}
				});
		showDialog(dialog, DIALOG_WEIGHT);

	}

	private final static String DIALOG_SUBMIT = "s";

	/**
	 * for android 3.0 or higher
	 */
	private void showNumberPickderDialog() {
		final String weight = getCurrentWeight();

		// The picker is given the bounds "99.9" and "00.0" and starts at the current weight; onOk
		// runs the base handling first, then uploads the chosen string.
		NumberPickerDialog numPickerDlg = new NumberPickerDialog(this,
				getString(R.string.loseweight_record_dialog_title), "99.9",
				"00.0", weight) {

			@Override
			public void onOk(String number) {
				super.onOk(number);
				onWeightChoosed(number);
			}

		};
		numPickerDlg.show();
	}

	protected void onWeightChoosed(String weight) {
		updateWeight(weight);
	}
}

/*
 * Collects gender and age for a self-check and writes them to the shared SelfCheckProfile. The age
 * picker is filled with 0 to 100. Shortly after creation, the gender buttons and the age picker
 * are preset from the stored profile. Scroll callbacks show a floating tip while the picker moves
 * and copy the final value into mAgeView when it stops. The action-bar submit button saves these
 * values, sets RESULT_OK and finishes.
 */
package me.garsavio.knowledge;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.knowledge.data.SelfCheckProfile;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.PatientProfileInfo;
import me.garsavio.widget.widget.AgeHorizontalScrollView;

/**
 * Class to ask patient info for self check
 */
@ContentView(idStr = "activity_self_check_patient")
public class SelfCheckPatientActivity extends CYSupportNetworkActivity {

	@ViewBinding(idStr = "patient_profile_rb_female")
	protected RadioButton mFemaleButton;

	@ViewBinding(idStr = "patient_profile_rb_male")
	protected RadioButton mMaleButton;

	@ViewBinding(idStr = "patient_profile_scrollview_age")
	protected AgeHorizontalScrollView mAgeScrollView;

	@ViewBinding(idStr = "patient_profile_tv_age")
	protected TextView mAgeView;

	@ViewBinding(idStr = "patient_profile_tv_age_tip")
	protected TextView mAgeTipView;

	/**
	 * The age list runs from 0 to this value inclusive, giving 101 entries.
	 */
	private static final int DEFAUTL_AGE_MAX_YEAR = 100;
	private static final int DEFAUTL_AGE_MAX_MONTH = 11;
	
	@Override
	protected void onContinueCreate(Bundle savedInstanceState) {
		super.onContinueCreate(savedInstanceState);
		this.setTitle(R.string.selfcheck_add_condition);
		
		this.getCYSupportActionBar().setNaviBtnWithBackground(R.drawable.button_bkg_cyan, getString(R.string.submit),
				new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				saveProfile();
			}
		});
		this.getCYSupportActionBar().showNaviBtn(true);

		this.initAgeScrollView();
		// Initialize according to user profile
		this.getSafeHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				PatientProfileInfo info = SelfCheckProfile.getInstance().get();
				// Any gender other than this literal value, including an empty one, checks the
				// male button.
				if (info.getGender().equals("女")) {
					mFemaleButton.setChecked(true);
				} else {
					mMaleButton.setChecked(true);
				}
				// If the stored age cannot be read, the picker falls back to 35.
				try {
					int lastAge = info.getPatientAge();
					mAgeScrollView.setSelectedItem(lastAge);
				} catch (Exception e) {
					mAgeScrollView.setSelectedItem(35);
				}
			}
		}, 200);
	}
	private void initAgeScrollView() {
		mAgeScrollView.setSelectedChagedListener(new AgeHorizontalScrollView.ScrollStatusChangedListener() {
			@Override
			public void onSelectedChanged(int position, String content) {
				mAgeTipView.setText(processAge(position, content));
			}

			@Override
			public void onStart(int position, String content) {
				mAgeTipView.setVisibility(View.VISIBLE);
				mAgeTipView.setText(processAge(position, content));
			}

			// Only onStop writes the chosen age into mAgeView, so it holds the last value the
			// picker settled on.
			@Override
			public void onStop(int position, String content) {
				mAgeTipView.setVisibility(View.GONE);
				mAgeView.setText(processAge(position, content));
				mAgeView.setTag(content);
			}
		});

		ArrayList<String> list = new ArrayList<String>();
		int ageMax = DEFAUTL_AGE_MAX_YEAR;
		for (int i = 0; i <= ageMax; i++) {
			list.add(Integer.toString(i));
		}
		mAgeScrollView.setContents(list);
	}

	/**
	 * Save current profile
	 */
	private void saveProfile() {
		// The saved gender value is the checked button's tag, not its label.
		String genderValue = (String) (mMaleButton.isChecked() ? mMaleButton.getTag() : mFemaleButton.getTag());
		PatientProfileInfo info = SelfCheckProfile.getInstance().get();

		// Relies on mAgeView holding the digits written by onStop, which parseInt then converts.
		String age = mAgeView.getText().toString();
		info.setPatientAge(Integer.parseInt(age));
		info.setGender(genderValue);
		SelfCheckProfile.getInstance().save();
		
		this.setResult(Activity.RESULT_OK);
		this.finish();
	}


	
	/**
	 * Returns the picker text unchanged, so the tip and the age view show the plain number.
	 */
	private String processAge(int position, String content){
		return content;
	}
}

/*
 * Screen where a baby's sex and birth date are chosen with a radio group and a date picker bound
 * from the layout. The action bar's confirm button reads both controls, then reports RESULT_OK to
 * the caller and closes the screen.
 */
package me.garsavio.ehr.EHRAccount;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.ehr.EHRWidget.DatePickerFragment;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_ehr_baby_profile")
public class EHRBabyProfileActivity extends CYSupportActivity {
    /**
     * UI Binding
     */
    @ViewBinding(idStr = "ehr_baby_profile_fragment_birth")
    private DatePickerFragment mDatePicker;
    @ViewBinding(idStr = "ehr_baby_profile_radio_group")
    private RadioGroup mRadioGroup;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle(R.string.ehr_suggestion_baby_profile_title);
        getCYSupportActionBar().showNaviBtn(true);
        getCYSupportActionBar().setNaviBtnWithBackground(R.drawable.button_bkg_cyan, getString(R.string.ok),
        new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Boxed Boolean, so it stays null when neither button is checked; male maps to
                // true and female to false.
                Boolean gender = null;
                if (mRadioGroup.getCheckedRadioButtonId() == R.id.ehr_baby_profile_radio_male) {
                    gender = true;
                } else if (mRadioGroup.getCheckedRadioButtonId() == R.id.ehr_baby_profile_radio_female) {
                    gender = false;
                }

                // The birth date comes from the picker's calendar as epoch milliseconds.
                long birthday = mDatePicker.getCalendar().getTimeInMillis();

                // Only the OK code is returned; no data Intent is attached.
                setResult(Activity.RESULT_OK);
                finish();
            }

        });
    }

    /**
     * The annotation routes clicks on both gender radio buttons here by their ids.
     */
    @ClickResponder(idStr={"ehr_baby_profile_radio_male", "ehr_baby_profile_radio_female"})
    private void onGenderClick(View v) {

    }
}

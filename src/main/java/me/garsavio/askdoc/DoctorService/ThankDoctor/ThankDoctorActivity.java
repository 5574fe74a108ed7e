package me.garsavio.askdoc.DoctorService.ThankDoctor;

import android.os.Bundle;

import me.garsavio.base.fragment.FragmentWraperActivity2;
import me.garsavio.base.fragment.RefreshableListFragment;
import me.garsavio.matdoctor.R;

/**
 * 感谢医生：hosts ThankDoctorMessageListFragment, which reads the doctor ("f4") and the problem
 * ("f1") from the extras and runs pay and share.
 */
public class ThankDoctorActivity extends FragmentWraperActivity2 {

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        setTitle(R.string.thank_doctor_activity_title);
    }

    @Override
    protected RefreshableListFragment createFragment(Class<? extends RefreshableListFragment> fragClz) {
        return super.createFragment(ThankDoctorMessageListFragment.class);
    }
}

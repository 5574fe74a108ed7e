/*
 * Hosts a doctor home fragment declared in the layout, hands it the doctor id, name and any detail
 * passed in the intent, then asks it to load. The id comes from the f4 extra, or from a doctor_id
 * query parameter on the intent's data URI, which overrides the extra.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.clinic.ClinicDoctorDetail;

/**
 * Home page of a clinic doctor
 * 
 */
@ContentView(idStr = "activity_clinic_doctor_home_470")
public class ClinicDoctorHomeActivity extends CYSupportActivity {

    @IntentArgs(key = "f4")
    protected String mDoctorId;

    @IntentArgs(key = "f5")
    protected String mDoctorName;

    /**
     * Detail object passed in under z13 and forwarded to the fragment as is.
     */
    @IntentArgs(key = "z13")
    protected ClinicDoctorDetail mDoctorDetail;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        loadDoctorDetail();
    }

    /**
     * Reads the doctor id from the intent's data URI, if present
     */
    @Override
    protected void parseExtras() {
        super.parseExtras();
        final Intent intent = getIntent();
        Uri dataUri = intent.getData();
        if (dataUri != null) {
            String docId = dataUri.getQueryParameter("doctor_id");
            if (!TextUtils.isEmpty(docId)) {
                // Only a non-empty value replaces the id read from the extras.
                mDoctorId = docId;
            }

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reload doctor info for the new intent
        mDoctorDetail = null;
        // The detail is cleared before reloading, so the fragment receives null instead of the
        // earlier object, while the id and name fields are reused as they stand.
        loadDoctorDetail();
    }

    protected void loadDoctorDetail() {
        // The fragment is found by the doctor_home_fragment id; its fields are set before
        // loadDoctorInfo so the load sees them.
        ClinicDoctorHomeFragment fragment = (ClinicDoctorHomeFragment) (getSupportFragmentManager().findFragmentById(R.id.doctor_home_fragment));
        fragment.setDoctorId(mDoctorId);
        fragment.setDoctorName(mDoctorName);
        fragment.mDoctorDetail = mDoctorDetail;
        fragment.loadDoctorInfo();
    }

}

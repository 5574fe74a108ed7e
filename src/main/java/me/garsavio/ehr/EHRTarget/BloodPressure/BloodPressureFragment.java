/*
 * Configures the blood-pressure screen of the shared target fragment: it names
 * BloodPressureRecordsFragment as the record list and supplies the arguments that list is built
 * from.
 */
package me.garsavio.ehr.EHRTarget.BloodPressure;

import android.content.Context;

import me.garsavio.ehr.EHRTarget.EHRTargetFragment;
import me.garsavio.ehr.EHRTool.BloodPressure.BloodPressureRecord;
import me.garsavio.matdoctor.R;

public class BloodPressureFragment extends EHRTargetFragment {

    @Override
    protected String getTargetType() {
        return "";
    }

    @Override
    protected Class getRecordFragmentClass() {
        return BloodPressureRecordsFragment.class;
    }

    @Override
    protected Object[] getRecordFragmentArgs(Context context) {
        // The array is a type number, the localized title, the record class and the row view
        // holder, in that order.
        return new Object[] {
                1,
                context.getString(R.string.ehr_target_name_blood_pressure),
                BloodPressureRecord.class,
                BloodPressureViewHolder.class,
        };
    }
}

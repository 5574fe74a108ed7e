/*
 * Configures the glucose screen of the shared target fragment by supplying the arguments for its
 * record list: type number 2, the localized glucose title, GlucoseRecord and GlucoseViewHolder.
 */
package me.garsavio.ehr.EHRTarget.Glucose;

import android.content.Context;

import me.garsavio.ehr.EHRTarget.EHRTargetFragment;
import me.garsavio.ehr.EHRTool.Glucose.GlucoseRecord;
import me.garsavio.matdoctor.R;

public class GlucoseFragment extends EHRTargetFragment {

    @Override
    protected String getTargetType() {
        return "";
    }

    @Override
    protected Object[] getRecordFragmentArgs(Context context) {
        return new Object[] {
                2,
                context.getString(R.string.ehr_target_name_glucose),
                GlucoseRecord.class,
                GlucoseViewHolder.class,
        };
    }
}

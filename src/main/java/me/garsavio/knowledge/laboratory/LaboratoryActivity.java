/*
 * Hosts one LaboratoryFragment chosen by the type index in the intent, and turns its entries into
 * a report. The clear and submit buttons delegate to the fragment created in onContinueCreate.
 * Submit asks the fragment for a complication message first. A non-empty message is shown as a
 * toast; otherwise the fragment's report content goes to LabReportActivity under z13, where it is
 * read back as mReport.
 */
package me.garsavio.knowledge.laboratory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.knowledge.laboratory.Tests.LaboratoryFragment;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_laboratory")
public class LaboratoryActivity extends CYSupportActivity {

    /**
     * The type index sent by LabSelectionActivity, which uses 0 to 5.
     */
    @IntentArgs(key = "z4")
    private int mType = 0;

    private LaboratoryFragment mFragmentContent;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        mFragmentContent = LaboratoryFragment.newInstance(mType);
        // When newInstance returns null for this type, only an error toast is shown and no
        // fragment is attached.
        if (mFragmentContent == null) {
            showToast(R.string.error_msg);
        } else {
            setTitle(mFragmentContent.getName());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.laboratory_fl_container, mFragmentContent).commitAllowingStateLoss();
        }
    }

    @ClickResponder(idStr = "laboratory_tv_clear")
    public void clear(View view) {
        mFragmentContent.clear();
    }

    @ClickResponder(idStr = "laboratory_tv_submit")
    public void submit(View view) {
        String complication = mFragmentContent.getComplication();
        // A non-empty complication message blocks submission, so no report is built until the
        // fragment's check passes.
        if (!TextUtils.isEmpty(complication)) {
            showToast(complication);
        } else {
            NV.o(this, LabReportActivity.class,
                    "z13", mFragmentContent.getReportContent());
        }
    }
}

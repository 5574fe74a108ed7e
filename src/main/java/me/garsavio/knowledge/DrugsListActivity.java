/*
 * Opens the drug list screen; it only sets the title from a string resource, and the rest comes
 * from the activity_drug_list layout.
 */
package me.garsavio.knowledge;

import android.os.Bundle;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_drug_list")
public class DrugsListActivity extends CYSupportActivity {
    @Override
    public void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle(R.string.selfcheck_drugs_title);
    }
}

/*
 * Opens a disease detail screen. It takes a disease id and name from the launching intent, and an
 * id query parameter on the intent's URI can replace that id. It then hosts a
 * DiseaseDetailFragment that does the loading and rendering.
 */
package me.garsavio.knowledge;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_disease_detail_40")
@SuppressLint("DefaultLocale")
public class DiseaseDetailActivity40 extends CYSupportNetworkActivity {

    @IntentArgs(key = "z0")
    protected String mId;

    @IntentArgs(key = "z1")
    protected String mName;

    @Override
    protected void parseExtras() {
        super.parseExtras();

        // When the screen is started from a URI, its "id" query parameter replaces any id passed
        // as the z0 extra, but the name still comes only from the z1 extra.
        Uri data = getIntent().getData();
        if (data != null) {
            mId = data.getQueryParameter("id");
        }
    }

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        
        setTitle(mName);
        DiseaseDetailFragment frag = new DiseaseDetailFragment();
        Bundle bundle = new Bundle();
        // The fragment reads z0 and z1 back through its IntentArgs fields, so a key renamed on
        // only one side breaks the hand-off.
        bundle.putString("z0", mId);
        bundle.putString("z4", "disease");
        bundle.putString("z1", mName);
        frag.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.disease_fl_container, frag)
                .commitAllowingStateLoss();
    }
}

/*
 * Self-check screen with two tabs that swap AvatarFragment (body figure) and SymptomFragment
 * (symptom list) into one container. Both fragments are created once and reused on every switch,
 * and the body tab is selected at start. The action bar search button records a usage event and
 * opens search history. Results from the add-patient screen are passed on to the avatar fragment.
 * The shared SelfCheckProfile instance is dropped when the activity is destroyed.
 */
package me.garsavio.knowledge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.knowledge.data.SelfCheckProfile;
import me.garsavio.knowledge.search.SearchHistoryActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.app.RequestCode;
import me.garsavio.model.data.PatientProfileInfo;

@ContentView(idStr = "activity_avatar")
public class AvatarActivity extends CYSupportActivity {

    @ViewBinding(idStr = "avatar_tv_symptom")
    private TextView mTvSymptom;

    @ViewBinding(idStr = "avatar_tv_body")
    private TextView mTvBody;

    /**
     * Kept as fields so tab switches reuse the same fragment objects instead of building new ones.
     */
    private SymptomFragment mSymptomFragment;
    private AvatarFragment mAvatarFragment;

    @Override
    public void onContinueCreate(Bundle savedInstanceStated) {
        super.onContinueCreate(savedInstanceStated);
        setTitle(R.string.selfcheck_symptoms_title);

        getCYSupportActionBar().setNaviImgBtn(R.drawable.icon_search, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UsageInfoUploadService.recordUsageInfo("selfcheck", "search_selfcheck", "click");
                NV.o(AvatarActivity.this, SearchHistoryActivity.class);
            }
        });
        // Colour 0 is fully transparent, clearing the button's background.
        getCYSupportActionBar().getNaviImgBtn().setBackgroundColor(0);
        mAvatarFragment = new AvatarFragment();
        mSymptomFragment = new SymptomFragment();

        // Called directly to select the body tab on start; the view argument is not used.
        onBodyClick(mTvBody);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the SelfCheckProfile singleton that both this activity and AvatarFragment read
        // through getInstance.
        SelfCheckProfile.destroyInstance();
    }

    @ClickResponder(idStr = "avatar_tv_body")
    private void onBodyClick(View view) {
        // A disabled view receives no clicks, so tapping the already active tab does nothing.
        mTvBody.setEnabled(false);
        mTvSymptom.setEnabled(true);
        // commitAllowingStateLoss lets the swap run even after state was saved, at the risk that
        // it is not restored later.
        getSupportFragmentManager().beginTransaction().replace(R.id.avatar_fl_container, mAvatarFragment).commitAllowingStateLoss();
    }

    @ClickResponder(idStr = "avatar_tv_symptom")
    public void onAvatarClick(View view) {
        mTvSymptom.setEnabled(false);
        mTvBody.setEnabled(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.avatar_fl_container, mSymptomFragment).commitAllowingStateLoss();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // AvatarFragment starts SelfCheckPatientActivity through the activity with this request
        // code, so the result arrives here. The "m8" extra is used if present, otherwise the
        // shared profile.
        if (requestCode == RequestCode.REQCODE_ADD_PATIENT && resultCode == RESULT_OK) {
            PatientProfileInfo patient = null;
            if (data != null && data.hasExtra("m8")) {
                patient = (PatientProfileInfo) data.getSerializableExtra("m8");
            } else {
                patient = SelfCheckProfile.getInstance().get();
            }
            mAvatarFragment.setPatientProfile(patient);
        }
    }
}

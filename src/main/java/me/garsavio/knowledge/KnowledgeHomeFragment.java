/*
 * Knowledge home screen. When its view is set up it fills the banner from the launch data that
 * LaunchRequestManager holds locally. On every resume it sets the action bar title, hides the
 * navigation button and makes the search bar read-only. Each annotated click handler moves the
 * user on to one screen: search history, avatar, disease, drug or clinic lists, or nearby
 * hospitals or pharmacies.
 */
package me.garsavio.knowledge;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.knowledge.nearby.NearbyHospitalActivity;
import me.garsavio.knowledge.nearby.NearbyPharmacyActivity;
import me.garsavio.knowledge.search.SearchHistoryActivity;
import me.garsavio.knowledge.widget.BannerImageView;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.LaunchData;
import me.garsavio.model.data.SelfBanner;
import me.garsavio.model.datamanager.LaunchRequestManager;

@ContentView(idStr = "fragment_knowledge_home_40")
public class KnowledgeHomeFragment extends CYDoctorFragment {

    /**
     * Filled only by showBanner. It is left at its layout default when there is no banner data.
     */
    @ViewBinding(idStr = "knowledge_home_iv_banner")
    private BannerImageView mBannerImageView;

    @Override
    protected boolean useDefaultActionBar() {
        return false;
    }

    @Override
	protected void initView(View rootView) {
		super.initView(rootView);

        this.showDrugAdImage();
        this.showBanner();
	}

    @Override
    public void onResume() {
        super.onResume();

        // Done in onResume rather than initView, so the title and the hidden navigation button are
        // applied again each time the user comes back to this screen.
        this.getGarsavioActionBar().setTitle(R.string.knowledge_title);
        this.getGarsavioActionBar().showNaviBtn(false);

        // Clearing the key listener stops typing into the field. Taps then reach onClickTxtInput,
        // which is bound to this view id as well as to its container.
        EditText searchbar = (EditText) this.findViewById(R.id.search_bar_edittext);
        searchbar.setKeyListener(null);
    }

    private void showDrugAdImage() {
    }

    private void showBanner() {
        // If the launch data or its banner is null, nothing below runs and the banner view keeps
        // its default state.
        LaunchData launchData = LaunchRequestManager.getInstance(getActivity()).getLocalData();

        if(null != launchData) {
            final SelfBanner selfBanner = launchData.getSelfBanner();

            if(null != selfBanner) {
                String imageUrl = selfBanner.getImage();
                int width = selfBanner.getWidth();
                int height = selfBanner.getHeight();

                // An empty image URL also skips everything below, so the banner gets neither an
                // image nor a click listener. The width and height are passed with the URL, so the
                // view can size itself from them.
                if(!TextUtils.isEmpty(imageUrl)) {
                    this.mBannerImageView.setImageProperty(imageUrl, this.getActivity(), width, height);

                    // A click listener is added only when the target URL is non-empty, so a banner
                    // image without a link is not clickable. title and url are final so the
                    // anonymous listener can capture them.
                    final String url = selfBanner.getUrl();
                    if(!TextUtils.isEmpty(url)) {
                        final String title = selfBanner.getTitle();

                        this.mBannerImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the banner title under "z6", the target url under "z5"
                                // and block_image false.
                                NV.o(getActivity(),
                                        CommonWebViewActivity40.class, "z6", title, "z5", url,
                                        "block_image", false
                                );
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * One handler serves both the input container and the read-only edit text.
     */
    @ClickResponder(idStr = {"knowledge_home_linearlayout_input", "search_bar_edittext"})
    public void onClickTxtInput(View v) {
        NV.o(this, SearchHistoryActivity.class);
    }

    @ClickResponder(idStr = "knowledge_home_relativelayout_symptoms")
    public void onClickSymptoms(View v) {
        NV.o(this, AvatarActivity.class);
    }

    @ClickResponder(idStr = "knowledge_home_relativelayout_diseases")
    public void onClickDisease(View v) {
        NV.o(this, DiseaseListActivity.class);
    }

    @ClickResponder(idStr = "knowledge_home_relativelayout_drugs")
    public void onClickDrugs(View v) {
        NV.o(this, DrugsListActivity.class);
    }

    @ClickResponder(idStr = "knowledge_home_relativelayout_clinics")
    public void onClickClinics(View v) {
        NV.o(this, ClinicsListActivity.class);

    }

    @ClickResponder(idStr = "knowledge_home_relativelayout_nearby_hospital")
    public void onClickNearbyHospital(View v) {
        NV.o(this, NearbyHospitalActivity.class);
    }

    @ClickResponder(idStr = "knowledge_home_relativelayout_nearby_pharmacy")
    public void onCLickNearbyPharmacy(View v) {
        NV.o(this, NearbyPharmacyActivity.class);
    }
}

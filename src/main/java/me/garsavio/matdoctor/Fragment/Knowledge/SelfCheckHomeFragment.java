/*
 * Builds the self-check home screen. It has a search box that opens the search history, four
 * tappable cells leading to symptom self-check, disease list, lab report selection and drug list,
 * and an optional ad banner. initView inflates the cells from three parallel resource arrays
 * paired with a listener array, then calls initAdBanner. The banner's settings come from launch
 * data held locally, and the ad area becomes visible only once its image has downloaded.
 * Dismissing the banner writes a suppression deadline to the "self_check_ad" preferences, which
 * canShowAd reads the next time the banner is set up.
 */
package me.garsavio.matdoctor.Fragment.Knowledge;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CommonWebViewActivity40;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.base.image.WebImageView;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.knowledge.AvatarActivity;
import me.garsavio.knowledge.DiseaseListActivity;
import me.garsavio.knowledge.DrugsListActivity;
import me.garsavio.knowledge.laboratory.LabSelectionActivity;
import me.garsavio.knowledge.search.SearchHistoryActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.LaunchData;
import me.garsavio.model.data.SelfBanner;
import me.garsavio.model.datamanager.LaunchRequestManager;

@ContentView(idStr = "fragment_self_check_home")
public class SelfCheckHomeFragment extends CYDoctorFragment {
    /**
     * Its value matches the preference key literal that the banner's cancel handler writes and
     * canShowAd reads, so keep them in sync if either changes.
     */
    public static final String SF_FORBIDDEN_TIME = "sf_forbidden_time";
    /**
     * Wraps the whole banner; every path through initAdBanner hides it except a successful image
     * download.
     */
    @ViewBinding(idStr = "self_check_layout_ad")
    private View mAdLayout;

    @ViewBinding(idStr = "self_check_imageview_cancel_ad")
    private ImageView mCancelIcon;

    @ViewBinding(idStr = "self_check_container_ll")
    private LinearLayout mContainer;

    @ViewBinding(idStr = "self_check_imageview_ad_banner")
    private WebImageView mWebImageView;
    /**
     * mTitles, mSubTitles, mIcons and the listeners array in initView are parallel: index i of
     * each describes the same cell. The loop bound comes from mTitles, so all four must keep the
     * same length and order.
     */
    private int[] mTitles = {R.string.symptom_self_check, R.string.disease_lib, R.string.lab_report, R.string.drug_lib};
    private int[] mSubTitles = {R.string.symptoms_self_check_subtitle, R.string.disease_lib_subtitle, R.string.lab_report_subtitile, R.string.drug_lib_subtitle};
    private int[] mIcons = {R.drawable.self_item_symptoms_icon, R.drawable.self_item_disease_icon, R.drawable.self_item_labreport_icon, R.drawable.self_item_drug_icon};
    private View.OnClickListener mSymptomListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UsageInfoUploadService.recordUsageInfo("diagnose", "preselfcheck", "click");
            NV.o(SelfCheckHomeFragment.this, AvatarActivity.class);
        }
    };
    private View.OnClickListener mDiseaseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UsageInfoUploadService.recordUsageInfo("diagnose", "commondisease", "click");
            NV.o(SelfCheckHomeFragment.this, DiseaseListActivity.class);
        }
    };
    private View.OnClickListener mDrugListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UsageInfoUploadService.recordUsageInfo("diagnose", "commondrug", "click");
            NV.o(SelfCheckHomeFragment.this, DrugsListActivity.class);
        }
    };
    private View.OnClickListener mLabReportListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UsageInfoUploadService.recordUsageInfo("diagnose", "inspectionlist", "click");
            NV.o(SelfCheckHomeFragment.this, LabSelectionActivity.class);
        }
    };

    @ClickResponder(idStr = {"self_check_search_et"})
    protected void onClickSearchEdit(View view) {
        UsageInfoUploadService.recordUsageInfo("diagnose", "search", "click");
        NV.o(this, SearchHistoryActivity.class);
    }

    @Override
    public void onResume() {
        super.onResume();
        // With its key listener removed the box accepts no typing, so a tap reaches
        // onClickSearchEdit and opens the search history screen instead.
        EditText searchView = (EditText) findViewById(R.id.self_check_search_et);
        searchView.setKeyListener(null);
    }

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        // The order is symptom, disease, lab report, drug, matching mTitles; it differs from the
        // order in which the listener fields are declared.
        View.OnClickListener[] listeners = {this.mSymptomListener, this.mDiseaseListener, this.mLabReportListener, this.mDrugListener};
        LayoutInflater inflater = getActivity().getLayoutInflater();
        for (int i = 0; i < this.mTitles.length; i++) {
            // Inflated without a parent and then appended to mContainer below, so the cells appear
            // top to bottom in array order.
            View view = inflater.inflate(R.layout.cell_self_check_item, null);
            view.setOnClickListener(listeners[i]);
            if (i == 0) {
                View divider = view.findViewById(R.id.self_item_divider);
                // The first cell shows no divider.
                divider.setVisibility(View.GONE);
            }
            TextView titleText = (TextView) view.findViewById(R.id.self_item_title_tv);
            titleText.setText(this.mTitles[i]);
            TextView subTitle = (TextView) view.findViewById(R.id.self_item_subtitle_tv);
            subTitle.setText(this.mSubTitles[i]);
            ImageView icon = (ImageView) view.findViewById(R.id.self_item_icon_iv);
            icon.setImageResource(this.mIcons[i]);
            // The last cell keeps its divider but gets the stroke_default colour; with four cells
            // this is index 3.
            if (i == this.mTitles.length - 1) {
                View divider2 = view.findViewById(R.id.self_item_divider);
                divider2.setBackgroundColor(getResources().getColor(R.color.stroke_default));
            }
            this.mContainer.addView(view);
        }
        initAdBanner();
    }

    private void initAdBanner() {
        // Only launch data held locally is consulted; if it or its banner is absent, the ad area
        // is hidden.
        LaunchData launchData = LaunchRequestManager.getInstance(getActivity()).getLocalData();
        if (launchData != null && launchData.getSelfBanner() != null) {
            final SelfBanner selfBanner = launchData.getSelfBanner();
            // Needs both an expired suppression deadline and a non-empty image URL; otherwise
            // control falls through and the ad area is hidden.
            if (canShowAd(selfBanner) && !TextUtils.isEmpty(selfBanner.getImage())) {
                // The layout stays hidden until the image actually arrives, so a failed download
                // shows nothing.
                this.mWebImageView.setImageDownloadSuccessListener(new WebImageView.ImageDownloadSuccessListener() {
                    @Override
                    public void onImageDownloadSuccess(Bitmap bitmap, String url) {
                        SelfCheckHomeFragment.this.mAdLayout.setVisibility(View.VISIBLE);
                    }
                });
                this.mWebImageView.setImageURL(selfBanner.getImage(), getActivity());
                this.mWebImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click with an empty target URL does nothing, not even record usage.
                        if (!TextUtils.isEmpty(selfBanner.getUrl())) {
                            UsageInfoUploadService.recordUsageInfo("self_banner", selfBanner.getUrl(), null);
                            NV.o(SelfCheckHomeFragment.this.getActivity(), CommonWebViewActivity40.class, "z5", selfBanner.getUrl(), "z6", selfBanner.getTitle(), "block_image", false);
                        }
                    }
                });
                this.mCancelIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SelfCheckHomeFragment.this.mAdLayout.setVisibility(View.GONE);
                        // canShowAd reads the same file and key.
                        SharedPreferences preference = SelfCheckHomeFragment.this.getActivity().getSharedPreferences("self_check_ad", Context.MODE_PRIVATE);
                        // getXTime is treated as minutes: for xTime 30, 30*60*1000 = 1,800,000 ms,
                        // so the banner is suppressed for half an hour from now.
                        long forbiddenTime = (selfBanner.getXTime() * 60 * 1000) + System.currentTimeMillis();
                        preference.edit().putLong("sf_forbidden_time", forbiddenTime).commit();
                    }
                });
                return;
            }
            this.mAdLayout.setVisibility(View.GONE);
            return;
        }
        this.mAdLayout.setVisibility(View.GONE);
    }

    /**
     * Returns true only when the current time is past the stored deadline; with nothing stored,
     * the default of 0 lets the ad show.
     */
    private boolean canShowAd(SelfBanner selfBanner) {
        SharedPreferences preference = getActivity().getSharedPreferences("self_check_ad", Context.MODE_PRIVATE);
        long forbiddenTime = preference.getLong("sf_forbidden_time", 0L);
        long currentTime = System.currentTimeMillis();
        // Clamps a stored deadline that lies further out than the banner's current xTime window:
        // with xTime 30 and a deadline 5 hours away, the stored value is cut to now plus 30
        // minutes.
        if ((selfBanner.getXTime() * 60 * 1000) + currentTime < forbiddenTime) {
            preference.edit().putLong("sf_forbidden_time", (selfBanner.getXTime() * 60 * 1000) + currentTime).commit();
        }
        // Compares against the value read before clamping, so a deadline that was just clamped
        // still blocks the ad on this call.
        return currentTime > forbiddenTime;
    }
}

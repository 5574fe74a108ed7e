/*
 * Presents the grid of doctor-service entries and launches the matching screen when one is tapped,
 * through @ClickResponder methods bound to each layout id. initView sets a badge label from the
 * time since first launch. The volunteer and register entries both open DoctorListActivity, giving
 * it the mode under "z4" and the row class under "view_holder_class". These are the same extras
 * the banner's register type uses.
 */
package me.garsavio.askdoc.DoctorService;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.askdoc.DoctorService.AskDoctor.StartAskActivity;
import me.garsavio.askdoc.DoctorService.DoctorList.DoctorListActivity;
import me.garsavio.askdoc.DoctorService.DoctorList.DoctorListViewHolder;
import me.garsavio.askdoc.DoctorService.DoctorList.VolunteerDoctorListViewHolder;
import me.garsavio.askdoc.DoctorService.EmergencyCall.EmergencyCallPublishActivity;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.matdoctor.Activities.MatCommonWebviewActivity;
import me.garsavio.matdoctor.R;
import me.garsavio.model.utils.FirstLaunchUtility;

@ContentView(idStr = "fragment_doc_service_home_services")
public class DoctorServicesFragment extends CYDoctorFragment {

    /**
     * 24 * 60 * 60 * 1000 * 3 = 259,200,000 ms, which is three days and fits in an int before
     * widening to long.
     */
    private static final long THREE_DAY = 24 * 60 * 60 * 1000 * 3;
    @ViewBinding(idStr = "doc_service_layout_free_ask")
    private View mFreeAskLayout;
    @ViewBinding(idStr = "doc_service_layout_volunteer")
    private View mVolunteerLayout;
    @ViewBinding(idStr = "doc_service_layout_emergency_call")
    private View mEmergenctCallLayout;
    @ViewBinding(idStr = "doc_service_layout_add_reg")
    private View mAddRedLayout;
    @ViewBinding(idStr = "doc_service_layout_smartstore")
    private View mSmartStoreLayout;

    @Override
    protected void initView(View contentView) {
        super.initView(contentView);
        TextView badgeTv = (TextView) contentView.findViewById(R.id.doc_service_tv_badge);
        long installInterval = FirstLaunchUtility.getFirstLaunchInterval(getActivity());
        // For example, an interval of two days, 172,800,000 ms, is below the threshold and shows
        // the first label; from three days on, the second label is shown.
        badgeTv.setText((installInterval < THREE_DAY) ? "限时" : "推荐");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @ClickResponder(idStr = "doc_service_layout_free_ask")
    private void onFreeAskClick(View v) {
        HashMap<String, String> argMap = new HashMap<String, String>();
        argMap.put("点击种类", getString(R.string.doc_service_home_free_ask));
        // Of the five entries, only free-ask calls recordUsageInfo directly.
        UsageInfoUploadService.recordUsageInfo("hospital", "tiwen", "");
        NV.o(getActivity(), StartAskActivity.class);
    }

    @ClickResponder(idStr = "doc_service_layout_volunteer")
    private void onVolunteerClick(View v) {
        HashMap<String, String> argMap = new HashMap<String, String>();
        argMap.put("点击种类", getString(R.string.doc_service_home_volunteer));
        // Volunteer mode pairs the "volunteer" string with the volunteer row class; changing one
        // without the other mismatches the list and its rows.
        NV.o(getActivity(), DoctorListActivity.class,
                "z4", "volunteer",
                "view_holder_class",
                VolunteerDoctorListViewHolder.class);
    }

    @ClickResponder(idStr = "doc_service_layout_emergency_call")
    private void onEmergencyCallClick(View v) {
        logFlurryEvent(getString(R.string.doc_service_home_emergency_call));
        NV.o(getActivity(), EmergencyCallPublishActivity.class);
    }

    @ClickResponder(idStr = "doc_service_layout_add_reg")
    private void onAddRegClick(View v) {
        logFlurryEvent(getString(R.string.doc_service_home_add_reg));
        NV.o(getActivity(), DoctorListActivity.class,
                "z4", "register",
                "view_holder_class",
                DoctorListViewHolder.class);
    }

    @ClickResponder(idStr = "doc_service_layout_smartstore")
    private void onStoreClick(View v) {
        logFlurryEvent(getString(R.string.doc_service_home_smartstore));
        // The page address and title go under "z5" and "z6", the same keys the banner uses for web
        // pages.
        NV.o(getActivity(), MatCommonWebviewActivity.class,
                "z5", "http://smartstore.example/?mm_gxbid=YOUR_AFFILIATE_ID ",
                "z6", getString(R.string.doc_service_home_smartstore));
    }

    private void logFlurryEvent(String serviceType) {
        HashMap<String, String> argMap = new HashMap<String, String>();
        argMap.put("点击种类", "空中医院医生服务项");
        argMap.put("空中医院医生服务种类", serviceType);
    }
}

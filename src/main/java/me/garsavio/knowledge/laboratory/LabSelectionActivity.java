/*
 * Offers a menu of lab test kinds. Three headers expand or collapse their own detail panel, and
 * six entries each log a usage event and open LaboratoryActivity with a type index under z4. The
 * indexes run 0 to 5 in the order of the goto handlers and are what LaboratoryFragment.newInstance
 * receives, so they must match the kinds it builds.
 */
package me.garsavio.knowledge.laboratory;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.base.statistics.UsageInfoUploadService;
import me.garsavio.matdoctor.R;

@ContentView(idStr = "activity_lab_selection")
public class LabSelectionActivity extends CYSupportActivity {

    @ViewBinding(idStr = "lab_selection_tv_tgrt")
    private TextView mTVTgrt;

    @ViewBinding(idStr = "lab_selection_ll_tgrt")
    private LinearLayout mLLTgrt;

    @ViewBinding(idStr = "lab_selection_tv_liver")
    private TextView mTVLiver;

    @ViewBinding(idStr = "lab_selection_ll_liver")
    private LinearLayout mLLLiver;

    @ViewBinding(idStr = "lab_selection_tv_kidney")
    private TextView mTVKidney;

    @ViewBinding(idStr = "lab_selection_ll_kidney")
    private LinearLayout mLLKidney;

    @Override
    protected void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);
        setTitle("化验单解读");
    }

    @ClickResponder(idStr = "lab_selection_tv_tgrt")
    public void showTgrt(View view) {
        // Each header handler passes its own text and panel pair to reverseDetail, so the three
        // groups toggle independently.
        reverseDetail(mTVTgrt, mLLTgrt);
    }

    @ClickResponder(idStr = "lab_selection_tv_liver")
    public void showLiver(View view) {
        reverseDetail(mTVLiver, mLLLiver);
    }

    @ClickResponder(idStr = "lab_selection_tv_kidney")
    private void showKidney(View view) {
        reverseDetail(mTVKidney, mLLKidney);
    }

    @ClickResponder(idStr = "lab_selection_tv_blood_rt")
    private void gotoBloodRt(View view) {
		UsageInfoUploadService.recordUsageInfo("inspectionlist", "xuechanggui", "click");

        // Type 0 reaches LaboratoryActivity as mType; the other entries pass 1 to 5 the same way.
        NV.o(this, LaboratoryActivity.class, "z4", 0);
    }

    @ClickResponder(idStr = "lab_selection_tv_urine_rt")
    private void gotoUrineRt(View view) {
		UsageInfoUploadService.recordUsageInfo("inspectionlist", "niaochanggui", "click");

        NV.o(this, LaboratoryActivity.class, "z4", 1);
    }

    @ClickResponder(idStr = "lab_selection_tv_stool_rt")
    private void gotoStoolRt(View view) {
		UsageInfoUploadService.recordUsageInfo("inspectionlist", "bianchanggui", "click");

        NV.o(this, LaboratoryActivity.class, "z4", 2);
    }

    @ClickResponder(idStr = "lab_selection_tv_hepatitis_rt")
    private void gotoHepatitisRt(View view) {
    	UsageInfoUploadService.recordUsageInfo("inspectionlist", "yiganwuxiang", "click");
    	
        NV.o(this, LaboratoryActivity.class, "z4", 3);
    }

    @ClickResponder(idStr = "lab_selection_tv_liver_rt")
    private void gotoLiverRt(View view) {
    	UsageInfoUploadService.recordUsageInfo("inspectionlist", "gangongneng", "click");
    	
        NV.o(this, LaboratoryActivity.class, "z4", 4);
    }

    @ClickResponder(idStr = "lab_selection_tv_kidney_rt")
    private void gotoKidneyRt(View view) {
    	UsageInfoUploadService.recordUsageInfo("inspectionlist", "shengongneng", "click");
    	
        NV.o(this, LaboratoryActivity.class, "z4", 5);
    }

    @SuppressWarnings("deprecation")
	private void reverseDetail(TextView tv, LinearLayout ll) {
        // A visible panel becomes GONE with a down arrow; a panel in any other state, INVISIBLE or
        // GONE, becomes VISIBLE with an up arrow. The arrow therefore always matches the new
        // state.
        boolean isShown = ll.getVisibility() == View.VISIBLE;
        if (isShown) {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, 
                    getResources().getDrawable(R.drawable.icon_arrow_down), null);
            ll.setVisibility(View.GONE);
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, 
                    getResources().getDrawable(R.drawable.icon_arrow_up), null);
            ll.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Shows a two-pane picker of diseases grouped by clinic. The left list holds the clinic groups
 * from GroupedDiseasesManager, and the right list holds the disease names of the selected group.
 * initView loads the groups, marks the first one selected and fills the right list through
 * showDisease. Tapping a clinic moves the selected flag, redraws the left list and refills the
 * right one. Tapping a disease name opens Level2SearchResultActivity with that name.
 */
package me.garsavio.knowledge.selfcheck;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Adapter.G7BaseAdapter;
import me.garsavio.G7Annotation.Adapter.G7ViewHolder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.fragment.CYDoctorFragment;
import me.garsavio.knowledge.Level2SearchResultActivity;
import me.garsavio.knowledge.selfcheck.GroupedDiseasesManager.Diseases;
import me.garsavio.matdoctor.R;

/**
 * The layout is shared with DiseasesOfPeopleFragment, so both fragments bind the same two list
 * ids.
 */
@ContentView(idStr = "fragment_2level_list")
public class DiseasesOfClinicFragment extends CYDoctorFragment {
    /**
     * The left pane: one row per clinic group, drawn by ClinicHolder.
     */
    @ViewBinding(idStr = "symptoms_layout_bodyparts")
    private ListView mLvClinic;
    /**
     * The right pane: the plain disease-name strings of the selected clinic, drawn by
     * DiseaseHolder.
     */
    @ViewBinding(idStr = "symptoms_listview_symptoms")
    private ListView mLvDiseases;

    /**
     * The one group whose selected flag is true; the click handler clears this object's flag
     * before replacing it, which keeps exactly one row highlighted.
     */
    private GroupedDiseasesManager.Diseases mSelectedClinic;
    private G7BaseAdapter mAdapterClinic;
    private G7BaseAdapter mAdapterDisease;

    @Override
    protected void initView(View view) {
        super.initView(view);
        // The manager is a process-wide singleton that caches its lists, so these are the same
        // Diseases objects any earlier instance of this fragment saw.
        ArrayList<Diseases> diseasesOfClinic = GroupedDiseasesManager.getInstance(getAppContext()).getGroups(GroupedDiseasesManager.GROUPFAMILY_CLINIC);
        mAdapterClinic = new G7BaseAdapter(getActivity());
        mAdapterClinic.setHolderForObject(Diseases.class, ClinicHolder.class);
        // Clears flags that an earlier fragment instance may have left set on the shared cached
        // objects; without this, two rows could render as selected.
        for (Diseases diseases : diseasesOfClinic) {
            diseases.selected = false;
        }
        // Requires at least one clinic group, because the first group is selected by default and
        // its names fill the right pane.
        mSelectedClinic = diseasesOfClinic.get(0);
        mSelectedClinic.selected = true;
        mAdapterClinic.addAllItems(diseasesOfClinic);
        mLvClinic.setAdapter(mAdapterClinic);
        mLvClinic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The old flag must be cleared before the field is reassigned; afterwards the
                // previous object is no longer reachable here.
                mSelectedClinic.selected = false;
                mSelectedClinic = (Diseases) mAdapterClinic.getItem(position);
                mSelectedClinic.selected = true;
                // Re-runs ClinicHolder.setData for the visible rows, so the icon and background of
                // both the old and the new selection update.
                mAdapterClinic.notifyDataSetChanged();
                showDisease(mSelectedClinic.names);
            }
        });

        // Must be created before the showDisease call at the end of this method, which writes into
        // this adapter.
        mAdapterDisease = new G7BaseAdapter(getActivity());
        mAdapterDisease.setHolderForObject(String.class, DiseaseHolder.class);
        mLvDiseases.setAdapter(mAdapterDisease);
        mLvDiseases.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Items in this adapter are the raw strings from the group's names list, so the
                // cast always matches what showDisease added.
                String disease = (String) mAdapterDisease.getItem(position);
                // The tapped name is passed as the value of both the "z7" and "z1" keys; the other
                // two pairs are fixed for every disease.
                NV.o(getActivity(), Level2SearchResultActivity.class,
                        "z4", "self_disease",
                        "z7", disease,
                        "k1", 8,
                        "z1", disease);
            }
        });

        // Initial fill of the right pane with the default (first) clinic's names, before the user
        // taps anything.
        showDisease(mSelectedClinic.names);
    }

    /**
     * Replaces the right pane's contents. Clearing first keeps names from an earlier clinic from
     * piling up. The list passed in is the group's own names list from the cached Diseases object.
     */
    protected void showDisease(ArrayList<String> diseases) {
        mAdapterDisease.clearItems();
        mAdapterDisease.addAllItems(diseases);
        mAdapterDisease.notifyDataSetChanged();
    }

    /**
     * Renders one clinic group: its category text as the label, and an icon and background chosen
     * from the selected flag.
     */
    public static class ClinicHolder extends G7ViewHolder<Diseases> {
        @ViewBinding(idStr="tab_iv_image")
        private ImageView mIvImage;

        @ViewBinding(idStr="tab_tv_name")
        private TextView mTvName;

        @ViewBinding(idStr="tab_ll_container")
        private LinearLayout mLlContainer;

        @Override
        public int getViewLayout(Diseases clinic) {
            return R.layout.view_tab_body_part;
        }

        @Override
        protected void setData(Context context, Diseases clinic) {
            mTvName.setText(clinic.category);
            // A selected row gets the full-colour icon on a white background; every other row gets
            // the gray icon on the activity background colour.
            if (clinic.selected) {
                mIvImage.setImageResource(this.getResSelected(clinic.category));
                mLlContainer.setBackgroundResource(R.color.text_white);
            } else {
                mIvImage.setImageResource(this.getResDefault(clinic.category));
                mLlContainer.setBackgroundResource(R.color.cy_activity_bg);
            }
        }

        /**
         * Maps the category text to its gray icon. The case labels must match the category strings
         * in the raw data exactly; any other text falls to the default.
         */
        private int getResDefault(String clinic) {
            switch (clinic) {
                case "心血管内科":
                    return R.drawable.ic_clinic_angiocarpy_gray;
                case "泌尿外科":
                    return R.drawable.ic_clinic_urinary_gray;
                case "普外科":
                    return R.drawable.ic_clinic_surgery_gray;
                case "关节科":
                    return R.drawable.ic_clinic_arthrophlogosis_gray;
                case "创伤科":
                    return R.drawable.ic_clinic_traumatology_gray;
                case "性病科":
                    return R.drawable.ic_clinic_sexually_gray;
                case "风湿免疫科":
                    return R.drawable.ic_clinic_rheumatism_gray;
                case "皮肤科":
                    return R.drawable.ic_clinic_dermatology_gray;
                case "肝胆外科":
                    return R.drawable.ic_clinic_hepatobiliary_gray;
                case "精神心理科":
                    return R.drawable.ic_clinic_psychological_gray;
                case "肛肠外科":
                    return R.drawable.ic_clinic_anorectal_gray;
                case "内分泌与代谢科":
                    return R.drawable.ic_clinic_endocrinology_gray;
                case "消化内科":
                    return R.drawable.ic_clinic_gastroenterology_gray;
                case "耳鼻咽喉科":
                    return R.drawable.ic_clinic_otolaryngology_gray;
                case "眼科":
                    return R.drawable.ic_clinic_ophthalmology_gray;
                case "神经内科":
                    return R.drawable.ic_clinic_neurology_gray;
                case "脊柱科":
                    return R.drawable.ic_clinic_spine_gray;
                case "呼吸内科":
                    return R.drawable.ic_clinic_respiration_gray;
                default:
                    // This fallback is the same drawable that getResSelected returns for an
                    // unknown category, so such a row changes only its background when selected.
                    return R.drawable.icon_sc_body;
            }
        }

        /**
         * Mirrors getResDefault case for case. A category added to one switch but not the other
         * would show the fallback icon in only one state.
         */
        private int getResSelected(String clinic) {
            switch (clinic) {
                case "心血管内科":
                    return R.drawable.ic_clinic_angiocarpy;
                case "泌尿外科":
                    return R.drawable.ic_clinic_urinary;
                case "普外科":
                    return R.drawable.ic_clinic_surgery;
                case "关节科":
                    return R.drawable.ic_clinic_arthrophlogosis;
                case "创伤科":
                    return R.drawable.ic_clinic_traumatology;
                case "性病科":
                    return R.drawable.ic_clinic_sexually;
                case "风湿免疫科":
                    return R.drawable.ic_clinic_rheumatism;
                case "皮肤科":
                    return R.drawable.ic_clinic_dermatology;
                case "肝胆外科":
                    return R.drawable.ic_clinic_hepatobiliary;
                case "精神心理科":
                    return R.drawable.ic_clinic_psychological;
                case "肛肠外科":
                    return R.drawable.ic_clinic_anorectal;
                case "内分泌与代谢科":
                    return R.drawable.ic_clinic_endocrinology;
                case "消化内科":
                    return R.drawable.ic_clinic_gastroenterology;
                case "耳鼻咽喉科":
                    return R.drawable.ic_clinic_otolaryngology;
                case "眼科":
                    return R.drawable.ic_clinic_ophthalmology;
                case "神经内科":
                    return R.drawable.ic_clinic_neurology;
                case "脊柱科":
                    return R.drawable.ic_clinic_spine;
                case "呼吸内科":
                    return R.drawable.ic_clinic_respiration;
                default:
                    return R.drawable.icon_sc_body;
            }
        }
    }

    /**
     * Renders one disease name as the row text; the list holds the name strings directly.
     */
    public static class DiseaseHolder extends G7ViewHolder<String> {
        @ViewBinding(idStr="cell_symptoms_list")
        private TextView mTvDisease;

        @Override
        public int getViewLayout(String symptom) {
            return R.layout.cell_symptoms_list;
        }

        @Override
        protected void setData(Context context, String symptom) {
            mTvDisease.setText(symptom);
        }
    }
}

/*
 * Shows a two-pane picker of diseases grouped by kind of person. The left list holds the people
 * groups from GroupedDiseasesManager, and the right list holds the names in the selected group.
 * initView resets and sets the selected flags, and tapping a group moves the flag and calls
 * showDisease. Tapping a name opens Level2SearchResultActivity with it. The flow matches
 * DiseasesOfClinicFragment and differs only in group family, row holder and icon table.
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

@ContentView(idStr = "fragment_2level_list")
public class DiseasesOfPeopleFragment extends CYDoctorFragment {
    @ViewBinding(idStr = "symptoms_layout_bodyparts")
    private ListView mLvPeople;
    @ViewBinding(idStr = "symptoms_listview_symptoms")
    private ListView mLvDiseases;

    /**
     * Points at the only group with selected set to true; the click handler relies on this to
     * clear the old highlight.
     */
    private GroupedDiseasesManager.Diseases mSelectedDiseases;
    private G7BaseAdapter mAdapterPeople;
    private G7BaseAdapter mAdapterDisease;

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Same cached objects on every call, because the manager is a singleton that loads once.
        ArrayList<Diseases> diseasesOfPeople = GroupedDiseasesManager.getInstance(getAppContext()).getGroups(GroupedDiseasesManager.GROUPFAMILY_PEOPLE);
        mAdapterPeople = new G7BaseAdapter(getActivity());
        mAdapterPeople.setHolderForObject(Diseases.class, PeopleClassHolder.class);
        // Resets flags left on the shared objects by any earlier instance, so only the default
        // group shows as selected.
        for (Diseases diseases : diseasesOfPeople) {
            diseases.selected = false;
        }
        // Requires a non-empty people list; the first group becomes the default selection.
        mSelectedDiseases = diseasesOfPeople.get(0);
        mSelectedDiseases.selected = true;
        mAdapterPeople.addAllItems(diseasesOfPeople);
        mLvPeople.setAdapter(mAdapterPeople);
        mLvPeople.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Clears the old flag, switches the field, then sets the new flag, so exactly one
                // row stays highlighted.
                mSelectedDiseases.selected = false;
                mSelectedDiseases = (Diseases) mAdapterPeople.getItem(position);
                mSelectedDiseases.selected = true;
                // Redraws the rows so PeopleClassHolder re-reads the flags.
                mAdapterPeople.notifyDataSetChanged();
                showDisease(mSelectedDiseases.names);
            }
        });

        // Has to exist before showDisease runs at the end of initView.
        mAdapterDisease = new G7BaseAdapter(getActivity());
        mAdapterDisease.setHolderForObject(String.class, DiseaseHolder.class);
        mLvDiseases.setAdapter(mAdapterDisease);
        mLvDiseases.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                String disease = (String) mAdapterDisease.getItem(position);
                // The name string goes in under two keys, "z7" and "z1", next to two fixed pairs.
                NV.o(getActivity(), Level2SearchResultActivity.class,
                        "z4", "self_disease",
                        "z7", disease,
                        "k1", 8,
                        "z1", disease);
            }
        });

        // Fills the right pane with the first group's names on first display.
        showDisease(mSelectedDiseases.names);
    }

    /**
     * Clears and refills the right pane from the given list, then notifies the adapter so the rows
     * redraw.
     */
    protected void showDisease(ArrayList<String> names) {
        mAdapterDisease.clearItems();
        mAdapterDisease.addAllItems(names);
        mAdapterDisease.notifyDataSetChanged();
    }

    /**
     * Draws one people group with its category label and a state-dependent icon and background.
     */
    public static class PeopleClassHolder extends G7ViewHolder<Diseases> {
        @ViewBinding(idStr="tab_iv_image")
        private ImageView mIvImage;

        @ViewBinding(idStr="tab_ll_container")
        private LinearLayout mLlContainer;

        @ViewBinding(idStr="tab_tv_name")
        private TextView mTvName;

        @Override
        public int getViewLayout(Diseases people) {
            return R.layout.view_tab_body_part;
        }

        @Override
        protected void setData(Context context, Diseases people) {
            mTvName.setText(people.category);

            // A selected row gets a white background and the coloured icon; other rows use the
            // activity background and the gray icon.
            if (people.selected) {
                mIvImage.setImageResource(this.getResSelected(people.category));
                mLlContainer.setBackgroundResource(R.color.text_white);
            } else {
                mIvImage.setImageResource(this.getResDefault(people.category));
                mLlContainer.setBackgroundResource(R.color.cy_activity_bg);
            }
        }

        /**
         * Gray icon per people category. Unmatched text gets icon_sc_body_gray, unlike the clinic
         * table's shared fallback.
         */
        private int getResDefault(String people) {
            switch (people) {
                case "上班族":
                    return R.drawable.icon_sc_work_gray;
                case "儿童":
                    return R.drawable.icon_sc_child_gray;
                case "男性":
                    return R.drawable.icon_sc_male_gray;
                case "女性":
                    return R.drawable.icon_sc_female_gray;
                case "老人":
                    return R.drawable.icon_sc_old_gray;
                default:
                    return R.drawable.icon_sc_body_gray;
            }
        }

        /**
         * Same keys as getResDefault. Unmatched text gets icon_sc_body, so an unknown group's icon
         * still changes when selected.
         */
        private int getResSelected(String people) {
            switch (people) {
                case "上班族":
                    return R.drawable.icon_sc_work;
                case "儿童":
                    return R.drawable.icon_sc_child;
                case "男性":
                    return R.drawable.icon_sc_male;
                case "女性":
                    return R.drawable.icon_sc_female;
                case "老人":
                    return R.drawable.icon_sc_old;
                default:
                    return R.drawable.icon_sc_body;
            }
        }
    }

    public static class DiseaseHolder extends G7ViewHolder<String> {
        @ViewBinding(idStr="cell_symptoms_list")
        private TextView mTvDisease;

        @Override
        public int getViewLayout(String people) {
            return R.layout.cell_symptoms_list;
        }

        @Override
        protected void setData(Context context, String disease) {
            mTvDisease.setText(disease);
        }
    }
}

/*
 * Activity that hosts the doctor filter fragment and a doctor list fragment, configured by the
 * type and clinic id passed as intent extras. On creation it sets the title and search button,
 * enables the filter items the type allows, and registers a listener that rebuilds the list
 * fragment whenever the filter changes. Each rebuild removes the old list fragment by tag and adds
 * a new one with the clinic, province, expertise and sort values. A province reported back by the
 * list result is shortened and shown in the filter bar.
 */
package me.garsavio.askdoc.DoctorService.DoctorList;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Utils.PreferenceUtils;
import me.garsavio.askdoc.DoctorService.AskDoctor.Experts.SearchPage.SearchDialogFragment;
import me.garsavio.askdoc.DoctorService.VolunteerGuideDialog;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.matdoctor.R;

/**
 * 选择问医生的页面
 */
@ContentView(idStr = "activity_doctor_list")
public class DoctorListActivity extends CYSupportActivity {

    /**
     * Values of mType; a null or empty type means the general find-a-doctor page.
     */
    public static final String TYPE_ADD_REG = "register";
    public static final String TYPE_FAMILY_DOC = "family_doc";
    public static final String TYPE_VOLUNTEER = "volunteer";

    @IntentArgs(key = "z4")
    protected String mType;

    @IntentArgs(key = "f2")
    protected int mEnterdClinicId = -1;

    protected DoctorFilterFragment mFilterFragment;
    protected DoctorListFragment mListFragment;

    @Override
    protected void onContinueCreate(Bundle bundle) {
        super.onContinueCreate(bundle);
        this.setTitle(type2Title(mType));

        // Volunteer pages get no search action; every other type gets a search icon wired to
        // Click2SearchListener.
        if (TYPE_VOLUNTEER.equals(mType)) {
            getCYSupportActionBar().getNaviImgBtn()
                    .setBackgroundDrawable(null);
        } else {
            getCYSupportActionBar().setNaviImgBtn(R.drawable.problemhistory_icon_search,
                    new Click2SearchListener());
            getCYSupportActionBar().getNaviImgBtn().setBackgroundDrawable(null);
        }
        mFilterFragment = (DoctorFilterFragment) this.getSupportFragmentManager()
                .findFragmentById(R.id.doctorlist_fragment_filter);

        // An empty type shows the expertise filter. The register type shows the province filter
        // and restores the province saved by the filter fragment's last onDestroyView, and an
        // empty saved value falls back to the nationwide entry.
        if (TextUtils.isEmpty(mType)) {
            mFilterFragment.enableGoodAtOption();
        } else if(TYPE_ADD_REG.equals(mType)){
            mFilterFragment.enableProvinceOption();
            String province = PreferenceUtils.get(this, "me.garsavio.model.app.PK.KEY_PROVINCE", "");
            mFilterFragment.setProvinceView( province );
        }

        mFilterFragment.setListener(new DoctorFilterFragment.FilterItemClickListener() {
            @Override
            public void onClicked(Integer clinicId, String province, String goodAt, String sortType) {
                // A null clinic id, meaning no clinic has been chosen yet, is passed on as -1.
                if (clinicId != null) {
                    refreshListFragment(clinicId, province, goodAt, sortType);
                } else {
                    refreshListFragment(-1, province, goodAt, sortType);
                }
            }
        });

        // The first load uses the entry clinic id and the current province, with no expertise or
        // sort value.
        refreshListFragment(mEnterdClinicId, mFilterFragment.getProvince(), null, null);
    }

    private void refreshListFragment(int clinicId, String province, String goodAt, String sort) {
        FragmentManager fm = this.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        String fragmentTag = DoctorListFragment.class.getName();
        // All list fragments share one tag, so the previous one can be found and removed in the
        // same transaction that adds its replacement. The list is always recreated, never updated
        // in place.
        mListFragment = (DoctorListFragment) fm.findFragmentByTag(fragmentTag);
        if (mListFragment != null) {
            ft.remove(mListFragment);
        }
        mListFragment = getDoctorListFragment();
        mListFragment.setClinicId(clinicId);
        mListFragment.setProvince(province);
        mListFragment.setGoodAt(goodAt);
        mListFragment.setSort(sort);
        // The intent extras are also given as arguments, so the list fragment sees the same type
        // and clinic extras.
        mListFragment.setArguments(getIntent().getExtras());
        ft.add(R.id.fragment_container, mListFragment, fragmentTag);
        ft.commit();
    }

    private String type2Title(String type) {
        // Picks the title by type: empty gives the find-doctor title, the register, family-doctor
        // and volunteer types give their own titles, and anything else gives the app name.
        return TextUtils.isEmpty(mType) ? getString(R.string.doc_service_home_find_doctor) :
                TYPE_ADD_REG.equals(type) ? getString(R.string.add_reg_doc_list_title) :
                        TYPE_FAMILY_DOC.equals(type) ? getString(R.string.family_doc_title) :
                                TextUtils.isEmpty(type) ? getString(R.string.doctor_format, "" + mFilterFragment.getClinicName()) :
                                        TYPE_VOLUNTEER.equals(type) ? getString(R.string.doc_service_home_volunteer):
                                                getString(R.string.app_name);
    }

    /**
     * An overridable method to allow applications to have their own DoctorListFragments without
     * changing DoctorListActivity
     */
    protected DoctorListFragment getDoctorListFragment() {
        return new DoctorListFragment() {
            @Override
            protected void onOperationExecutedSuccess(GetDoctorListResult result) {
                // When the result carries a province, it is reduced to a PROVINCE entry and shown.
                // setProvinceView does not notify the listener, so this triggers no new list load.
                if (!TextUtils.isEmpty(result.province)) {
                    mFilterFragment.setProvinceView(mFilterFragment.getShortProvinceName(result.province));
                }
            }
        };
    }

    public class Click2SearchListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            SearchDialogFragment dialogFragment = new SearchDialogFragment("");
            dialogFragment.setSearchDialogListener(new SearchDialogFragment.SearchDialogListener() {

                @Override
                public void startSearch(String key) {
                    // Opens the search activity with the current type, the chosen clinic id (-1 if
                    // none), the search key and the list fragment's view holder class.
                    NV.o(DoctorListActivity.this, DoctorSearchActivity.class,
                            "z4", mType,
                            "f2", mFilterFragment.getClinicId(),
                            "hp12", key,
                            "view_holder_class", mListFragment.getViewHolderClass());
                }
            });
            showDialog(dialogFragment, "");
        }
    }

    public class Click2ShowGuideListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            VolunteerGuideDialog dialog = new VolunteerGuideDialog();
            showDialog(dialog, "volunteer guide");
        }
    }

}

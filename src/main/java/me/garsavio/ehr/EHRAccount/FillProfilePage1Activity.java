/*
 * Second step of adding a family member: edits the gender and age of the BasicProfileRecord for
 * the current EHR id. On creation the record is loaded, and female is preselected for three female
 * relation names. Next stores the gender and a birth time derived from the chosen age, saves the
 * record, opens FillProfilePage2Activity with navroot passed on, and finishes. Pressing back
 * deletes the record.
 */
package me.garsavio.ehr.EHRAccount;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import java.util.Calendar;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.ehr.Database.EHRDatabaseHelper;
import me.garsavio.ehr.EHRDataManager;
import me.garsavio.ehr.EHRWidget.ValueGallery;
import me.garsavio.matdoctor.R;

/**
 * 完善性别、年龄
 * 该页面改变的是BasicProfileRecord
 */

@ContentView(idStr = "activity_ehr_fillprofile_p1")
public class FillProfilePage1Activity extends CYSupportActivity {
    private BasicProfileRecord mEditingRecord = null;
    @ViewBinding(idStr = "activity_ehr_fillprofile_p1_rg_sex")
    private RadioGroup mRGSex;
    @ViewBinding(idStr = "activity_ehr_fillprofile_p1_valuegallery_age")
    private ValueGallery mAgeGallery;
    @IntentArgs(key = "navroot")
    private String mNavFromRoot;

    @SuppressWarnings("deprecation")
    @Override
    public void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        this.setTitle("填写资料");

        Class<BasicProfileRecord> c = BasicProfileRecord.class;
        EHRDataManager ehrMgr = EHRDataManager.getInstance(this.getApplicationContext());
        long nowTime = System.currentTimeMillis();
        mEditingRecord = (BasicProfileRecord) ehrMgr.obtainOrCreateOne(c, ehrMgr.getCurrentEhrID(), nowTime);

        // objectName holds the relation text chosen on the previous page; for the three listed
        // female relations the female button is checked in advance, and otherwise the group keeps
        // its initial state.
        if (mEditingRecord.objectName.equals("妈妈") || mEditingRecord.objectName.equals("奶奶") || mEditingRecord.objectName.equals("女儿")) {
            mRGSex.check(R.id.activity_ehr_fillprofile_p1_btn_female);
        }

        //set continue action
        this.getCYSupportActionBar().setNaviBtnWithBackground(
                R.drawable.button_bkg_cyan,
                "下一步", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onSaveClicked(v);
                    }
                });
        getCYSupportActionBar().showNaviBtn(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EHRDatabaseHelper dbHelper = EHRDatabaseHelper.getInstance(this.getApplicationContext());
        // Back deletes the record being filled in, so leaving the flow here does not keep a
        // half-finished member.
        dbHelper.deleteRecord(mEditingRecord);
    }

    //保存
    private void onSaveClicked(View view) {
        this.getCYSupportActionBar().getNaviButton().setClickable(false);

        this.showDialog("正在保存", "save");
        long nowTime = System.currentTimeMillis();
        EHRDataManager ehrMgr = EHRDataManager.getInstance(this.getApplicationContext());
        int currentEhrID = ehrMgr.getCurrentEhrID();

        /**
         * 更新记录
         */
        mEditingRecord.genderIsMale = getSex();

        // Birth is now minus the chosen number of years, keeping the current month, day and time:
        // picking 30 sets birth to this moment 30 years ago.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 0 - mAgeGallery.getCurrentValue());
        mEditingRecord.birth = calendar.getTimeInMillis();

        EHRDatabaseHelper dbHelper = EHRDatabaseHelper.getInstance(this
                .getApplicationContext());

        dbHelper.updateOrAddRecord(mEditingRecord);

        this.dismissDialog("save");

        NV.o(this, FillProfilePage2Activity.class, "navroot", mNavFromRoot);

        this.finish();
    }

    // 1 when the first button is checked, else 2
    private int getSex() {
        // No check gives -1, which also yields 2; the profile page's updateViewByRecord reads only
        // 1 as male.
        int checkedId = this.mRGSex.getCheckedRadioButtonId();
        return checkedId == mRGSex.getChildAt(0).getId() ? 1 : 2;
    }
}

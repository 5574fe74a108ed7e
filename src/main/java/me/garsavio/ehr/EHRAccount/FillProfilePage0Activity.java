/*
 * First step of adding a family member: the user picks a relation from three radio groups that
 * behave as one, or types a custom name, and then presses Next. Saving sets EHRDataManager's
 * current EHR id to -1 and writes a new BasicProfileRecord under that id. The record's relation
 * and objectName both hold the chosen button's text. The page then opens FillProfilePage1Activity,
 * passing the incoming an_from value on as navroot, and finishes.
 */
package me.garsavio.ehr.EHRAccount;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import me.garsavio.G7Annotation.Annotation.ClickResponder;
import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.LoginRequired;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.base.activity.CYSupportActivity;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;
import me.garsavio.ehr.Database.EHRDatabaseHelper;
import me.garsavio.ehr.EHRDataManager;
import me.garsavio.matdoctor.R;
import me.garsavio.widget.dialog.AlertDialogFragment;

/**
 * 当前选择家人页
 * 设定当前EHRManager所选择的ID，创建一个BasicProfileRecord并保存，然后进入完善信息
 */

@LoginRequired(entry = GarsavioLoginActivity40.class)
@ContentView(idStr = "activity_ehr_fillprofile_p0")
public class FillProfilePage0Activity extends CYSupportActivity {
    /**
     * Built in onContinueCreate from the three layout groups; each group's position here is the
     * index its listener reports.
     */
    private RadioGroup[] mRGFamilyRole;
    /**
     * True while onRGCheckedChanged clears the other groups, so the listener calls caused by that
     * clearing are ignored.
     */
    private boolean mChangeGroup;
    /**
     * Id of the checked button whose text becomes the relation; it starts at the "me" button until
     * another is checked.
     */
    private int mCheckedID;

    @IntentArgs(key = "an_from")
    private String mNavFromRoot;

    @SuppressWarnings("deprecation")
    @Override
    public void onContinueCreate(Bundle savedInstanceState) {
        super.onContinueCreate(savedInstanceState);

        this.setTitle("填写资料");

        mCheckedID = R.id.activity_ehr_fillprofile_p0_btn_me;
        mChangeGroup = false;
        mRGFamilyRole = new RadioGroup[]{
                (RadioGroup) this.findViewById(R.id.activity_ehr_fillprofile_p0_rg_familyrole_1),
                (RadioGroup) this.findViewById(R.id.activity_ehr_fillprofile_p0_rg_familyrole_2),
                (RadioGroup) this.findViewById(R.id.activity_ehr_fillprofile_p0_rg_familyrole_3)
        };
        for (int i = 0; i < mRGFamilyRole.length; ++i) {
            final int index = i;
            mRGFamilyRole[i].setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    onRGCheckedChanged(index, checkedId);
                }
            });
        }

        //set continue action
        getCYSupportActionBar().setNaviBtnWithBackground(
                R.drawable.button_bkg_cyan,
                "下一步", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onSaveClicked(v);
                    }
                });
        getCYSupportActionBar().showNaviBtn(true);
    }

    //保存
    private void onSaveClicked(View view) {

        // The Next button is made unclickable before saving so repeated taps cannot start a second
        // save; the page finishes afterwards.
        getCYSupportActionBar().getNaviButton().setClickable(false);
        this.showDialog("正在保存", "save");

        long nowTime = System.currentTimeMillis();

        //设定当前EHR的ID
        EHRDataManager ehrMgr = EHRDataManager.getInstance(this.getApplicationContext());
        int currentMemberID = -1;
        // The same id -1 becomes current and keys the new record, so the next page, which loads by
        // the current id, gets this record's id.
        ehrMgr.setCurrentEhrID(currentMemberID);

        //创建家人信息并保存
        BasicProfileRecord editingRecord = new BasicProfileRecord(
                currentMemberID, nowTime);

        editingRecord.relation = getObjectName();
        editingRecord.objectName = getObjectName();

        EHRDatabaseHelper dbHelper = EHRDatabaseHelper.getInstance(this
                .getApplicationContext());

        dbHelper.updateOrAddRecord(editingRecord);

        this.dismissDialog("save");

        NV.o(this, FillProfilePage1Activity.class, "navroot", mNavFromRoot);

        this.finish();
    }


    private String getObjectName() {
        // Reads the label of the button in mCheckedID; for the custom button that is whatever
        // update last wrote.
        RadioButton radioButton = (RadioButton) this.findViewById(mCheckedID);
        return radioButton.getText().toString();
    }

    // keeps a single checked button across the three radio groups
    public void onRGCheckedChanged(int index, int checkedId) {
        // Clearing a group reports checkedId -1, and the flag blocks nested calls, so only a real
        // user check is handled. Example: checking a button in the second group (index 1) stores
        // its id and clears groups 0 and 2.
        if (checkedId < 0 || mChangeGroup) {
            return;
        }

        mCheckedID = checkedId;
        mChangeGroup = true;
        for (int i = 0; i < mRGFamilyRole.length; ++i) {
            if (index != i) {
                mRGFamilyRole[i].clearCheck();
            }
        }
        mChangeGroup = false;
    }

    @ClickResponder(idStr = "activity_ehr_fillprofile_p0_btn_userdefine")
    public void onUserDefineClicked(View v) {
        final AlertDialogFragment dialogFragment = new AlertDialogFragment();
        dialogFragment.setTitle("请输入您家人的称呼").setButtons("确定")
                .setCanCancel(true).setEditable(true);
        dialogFragment.setOnButtonClickListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The typed text is trimmed, and blank input is ignored.
                String newText = dialogFragment.getEditText().trim();
                if (!TextUtils.isEmpty(newText)) {
                    update(newText);
                }
            }
        });
        showDialog(dialogFragment, "");
    }

    public void update(String newText) {
        // Names of up to 5 characters replace the custom button's label; 6 or more show a toast
        // and leave the label unchanged. The custom name becomes the relation only once that
        // button is checked.
        if (newText.length() < 6) {
            RadioButton rb = (RadioButton) this.findViewById(R.id.activity_ehr_fillprofile_p0_btn_userdefine);
            rb.setText(newText);
        } else {
            showToast("称呼过长");
        }
    }

}

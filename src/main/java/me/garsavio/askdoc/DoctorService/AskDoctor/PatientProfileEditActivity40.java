/*
 * Edits a patient profile, or creates one, through a form with a name field, a gender choice and a
 * horizontal age picker. onContinueCreate wires up the submit button and the name drop-down, fills
 * the age picker, and then runs fetchPatientInfo. That method loads the saved profiles, adds any
 * missing default names, rebuilds the name popup and refreshes the form through updateView.
 * Choosing a name in the popup sets mCurrentProfileInfo, and choosing "自定义" clears it. At submit
 * time, a non-null mCurrentProfileInfo means a modify call, and null means an add. On success the
 * saved profile is returned under key "m8" with RESULT_OK.
 */
package me.garsavio.askdoc.DoctorService.AskDoctor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.ContentView;
import me.garsavio.G7Annotation.Annotation.IntentArgs;
import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Navigator.NV;
import me.garsavio.G7Annotation.Navigator.URLRegister;
import me.garsavio.base.activity.CYSupportNetworkActivity;
import me.garsavio.base.activity.account.GarsavioLoginActivity40;
import me.garsavio.G7Annotation.Dialog.ProgressDialogFragment;
import me.garsavio.cyutil.os.AppUtils;
import me.garsavio.matdoctor.R;
import me.garsavio.model.data.PatientProfileInfo;
import me.garsavio.model.datamanager.DataManager;
import me.garsavio.model.datamanager.PatientProfileManager;
import me.garsavio.model.user.User;
import me.garsavio.widget.widget.AgeHorizontalScrollView;

@SuppressLint("SimpleDateFormat")
@ContentView(idStr = "activity_edit_patient_profile")
@URLRegister(url = "garsavio://patient/edit/")
public class PatientProfileEditActivity40 extends CYSupportNetworkActivity {

    /**
     * The age picker lists DEFAUTL_AGE_MAX_MONTH month entries and then DEFAUTL_AGE_MAX_YEAR year
     * entries, 11 + 119 = 130 in all. Index 11 is therefore "1" year.
     */
    private static final int DEFAUTL_AGE_MAX_YEAR = 119;
    private static final int DEFAUTL_AGE_MAX_MONTH = 11;
    /**
     * After the login screen returns, onActivityResult reloads the profiles.
     */
    private static final int REQUEST_CODE_LOGIN = 21;

    /**
     * Profile passed in under "z13". Null means the form creates a new profile. After fetching, it
     * is swapped for the fetched entry with the same name.
     */
    @IntentArgs(key = "z13")
    protected PatientProfileInfo mCurrentProfileInfo;

    /**
     * Rebuilt from scratch by updateNamePopWindow each time the profile list is refreshed.
     */
    private PopupWindow mNamePopWindow;

    @ViewBinding(idStr = "patient_profile_et_name")
    protected EditText mNameView;
    @ViewBinding(idStr = "patient_profile_tv_arrow")
    protected TextView mArrowView;
    @ViewBinding(idStr = "patient_profile_rb_male")
    protected RadioButton mMaleButton;
    @ViewBinding(idStr = "patient_profile_rb_female")
    protected RadioButton mFemaleButton;

    @ViewBinding(idStr = "patient_profile_scrollview_age")
    protected AgeHorizontalScrollView mAgeScrollView;
    @ViewBinding(idStr = "patient_profile_tv_age")
    protected TextView mAgeView;
    @ViewBinding(idStr = "patient_profile_tv_age_tip")
    protected TextView mAgeTipView;

    /**
     * Fetched profiles plus the default names; it is never null once processDefaultPatientInfo has
     * run.
     */
    private ArrayList<PatientProfileInfo> mPatientProfileInfoList;

    @Override
    protected void onContinueCreate(Bundle paramBundle) {
        super.onContinueCreate(paramBundle);
        setTitle(R.string.editpatientprofile_title);

        getCYSupportActionBar().setNaviBtnWithBackground(R.drawable.button_bkg_cyan, getString(R.string.submit),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        saveProfile();
                    }
                });
        getCYSupportActionBar().showNaviBtn(true);

        mArrowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showNameWindow();
            }
        });

        initAgeScrollView();

        fetchPatientInfo();
    }

    private void fetchPatientInfo() {
        // The dialog tag must match the dismissDialog call in the callback.
        showDialog(R.string.loading, "patient_profile_info_dlg");
        PatientProfileManager.getInstance().getRemoteData(this,
                new DataManager.OnGetRemoteDataListener() {

                    @Override
                    public void onGetRemoteDataFinish(Object paramObj,
                                                      Exception paramException) {
                        dismissDialog("patient_profile_info_dlg");

                        // A null result, such as after a failed fetch, keeps the current list. The
                        // defaults are still added, so the popup always has entries.
                        if (paramObj != null) {
                            mPatientProfileInfoList = (ArrayList<PatientProfileInfo>) paramObj;
                        }
                        processDefaultPatientInfo();
                        updateNamePopWindow();

                        if (mCurrentProfileInfo != null && mPatientProfileInfoList != null) {
                            // Matching is by name only. The first fetched profile with the same
                            // name replaces the passed-in one, so the later submit uses that
                            // profile's patient id.
                            for (PatientProfileInfo info : mPatientProfileInfoList) {
                                if (info.getPatientName().equals( mCurrentProfileInfo.getPatientName() ) ) {
                                    mCurrentProfileInfo = info;
                                    break;
                                }
                            }
                        }
                        // The form shows the fetched profile (or the defaults of a new one), which
                        // also gives the age its value before any scrolling.
                        updateView();
                    }
                });
    }

    /**
     * Missing default names are each inserted at index 0, in the order 宝宝, 妈妈, 爸爸, 自己. With none
     * saved, the list starts 自己, 爸爸, 妈妈, 宝宝, followed by the fetched profiles. An existing profile
     * with the same name suppresses its default.
     */
    private void processDefaultPatientInfo() {
        if (mPatientProfileInfoList == null) {
            mPatientProfileInfoList = new ArrayList<PatientProfileInfo>();
        }

        if (!isHavePatientInfo("宝宝")) {
            mPatientProfileInfoList.add(0, getPrifileInfo("宝宝", "男", "m", 6));
        }
        if (!isHavePatientInfo("妈妈")) {
            mPatientProfileInfoList.add(0, getPrifileInfo("妈妈", "女", "y", 45));
        }
        if (!isHavePatientInfo("爸爸")) {
            mPatientProfileInfoList.add(0, getPrifileInfo("爸爸", "男", "y", 45));
        }
        if (!isHavePatientInfo("自己")) {
            mPatientProfileInfoList.add(0, getPrifileInfo("自己", "男", "y", 25));
        }
    }

    private boolean isHavePatientInfo(String name) {
        if (mPatientProfileInfoList != null) {
            for (PatientProfileInfo info : mPatientProfileInfoList) {
                if (info.getPatientName().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds a placeholder profile with patient id -1, the given name and the given gender.
     */
    private PatientProfileInfo getPrifileInfo(String name, String sex, String ageType, int age) {
        PatientProfileInfo patientProfileInfo = new PatientProfileInfo();
        patientProfileInfo.setGender(sex);
        patientProfileInfo.setPatientId(-1);
        patientProfileInfo.setPatientName(name);
        return patientProfileInfo;
    }

    private void initAgeScrollView() {
        mAgeScrollView.setSelectedChagedListener(new AgeHorizontalScrollView.ScrollStatusChangedListener() {

            @Override
            public void onStop(int index, String selectedAge) {
                mAgeTipView.setVisibility(View.GONE);
                mAgeView.setText(processAge(index, selectedAge));
                mAgeView.setTag(selectedAge);
            }

            @Override
            public void onStart(int index, String selectedAge) {
                mAgeTipView.setVisibility(View.VISIBLE);
                mAgeTipView.setText(processAge(index, selectedAge));
            }

            @Override
            public void onSelectedChanged(int index, String selectedAge) {
                mAgeTipView.setText(processAge(index, selectedAge));
            }
        });

        ArrayList<String> ages = new ArrayList<String>();
        // The month entries are "1" to "11" at indices 0 to 10; the year entries "1" to "119"
        // follow at indices 11 to 129.
        for (int i = 1; i <= DEFAUTL_AGE_MAX_MONTH; i++) {
            ages.add(Integer.toString(i));
        }
        for (int i = 1; i <= DEFAUTL_AGE_MAX_YEAR; i++) {
            ages.add(Integer.toString(i));
        }

        mAgeScrollView.setContents(ages);
    }

    private void showNameWindow() {
        // The popup is normally built already by fetchPatientInfo. This covers a tap before the
        // fetch has finished.
        if (mNamePopWindow == null) {
            updateNamePopWindow();
        }

        // Shifting by arrow width minus 120 dp lines the popup's right edge up with the arrow,
        // since the rows are 120 dp wide. The negative height makes it cover the arrow instead of
        // dropping below it.
        int leftMargin = mArrowView.getWidth() - AppUtils.dpToPx(this, 120);
        mNamePopWindow.showAsDropDown(mArrowView, leftMargin, -1 * mArrowView.getHeight());
    }

    private void updateNamePopWindow() {

        ScrollView scrollView = new ScrollView(this);

        LinearLayout contentView = new LinearLayout(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(lp);
        contentView.setBackgroundResource(R.drawable.grouped_list_bkg_40);
        contentView.setOrientation(LinearLayout.VERTICAL);

        // Each profile row is followed by a divider. Only the first row shows the arrow icon. The
        // "自定义" entry always comes last.
        if (mPatientProfileInfoList != null) {
            for (int i = 0; i < mPatientProfileInfoList.size(); i++) {
                contentView.addView(getNameView(mPatientProfileInfoList.get(i), i == 0));
                contentView.addView(getSplitLineView());
            }
        }
        contentView.addView(getCustomView());

        scrollView.addView(contentView);

        mNamePopWindow = new PopupWindow(scrollView,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                false);
        // A transparent background drawable is set here, together with focusable and
        // outside-touchable, so a tap outside closes the popup.
        mNamePopWindow.setBackgroundDrawable(new ColorDrawable(0));
        mNamePopWindow.setFocusable(true);
        mNamePopWindow.setOutsideTouchable(true);
        mNamePopWindow.update();
    }

    private View getCustomView() {
        TextView textView = new TextView(this);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(AppUtils.dpToPx(this, 120),
                AppUtils.dpToPx(this, 40));
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER);
        textView.setText("自定义");

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                // Clearing the profile switches the form to new-profile mode: the free-text name
                // field, male selected, and the default age.
                mNamePopWindow.dismiss();
                mCurrentProfileInfo = null;
                updateView();
            }
        });
        return textView;
    }

    private View getNameView(final PatientProfileInfo currentProfileInfo, boolean isShowArrow) {

        View currentView = getLayoutInflater().inflate(R.layout.cell_patient_profile_name, null);

        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(AppUtils.dpToPx(this, 120), AppUtils.dpToPx(this, 40));
        currentView.setLayoutParams(layoutParams);

        TextView nameTextView =
                (TextView) currentView.findViewById(R.id.cell_patient_profile_tv_name);
        nameTextView.setText(currentProfileInfo.getPatientName());

        currentView.findViewById(R.id.cell_patient_profile_iv_arrow).setVisibility(isShowArrow ? View.VISIBLE : View.GONE);

        currentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mNamePopWindow.dismiss();
                // The row keeps its own profile instance, so a default placeholder can be selected
                // as well as a fetched profile.
                mCurrentProfileInfo = currentProfileInfo;
                updateView();
            }
        });
        return currentView;
    }

    private View getSplitLineView() {
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(this, 1));

        View v = new View(this);
        v.setLayoutParams(lp);
        int padding = AppUtils.dpToPx(this, 10);
        v.setPadding(padding, 0, padding, 0);
        v.setBackgroundColor(getResources().getColor(R.color.divider_darker));
        return v;
    }

    private void updateView() {
        // With a profile, the name comes from the arrow text and the edit field is hidden. An
        // empty arrow text is what makes save and submit read the edit field instead.
        if (mCurrentProfileInfo != null) {
            mNameView.setVisibility(View.GONE);

            mArrowView.setText(mCurrentProfileInfo.getPatientName());

            // Only "女" (case-insensitive) selects female; any other gender value selects male.
            if (mCurrentProfileInfo.getGender().equalsIgnoreCase("女")) {
                mFemaleButton.setChecked(true);
            } else {
                mMaleButton.setChecked(true);
            }

            try {
                int age = mCurrentProfileInfo.getPatientAge();
                // A year age n sits at index n + 11 - 1. For example, 25 maps to index 35, which
                // is the year entry "25".
                mAgeScrollView.setSelectedItem(age + DEFAUTL_AGE_MAX_MONTH - 1);
            } catch (Exception e) {
                // If reading the age throws, the picker falls back to the new-profile default:
                // index 24 + 11 = 35, shown as "25岁".
                mAgeScrollView.setSelectedItem(24 + DEFAUTL_AGE_MAX_MONTH);
            }
        } else {
            mArrowView.setText("");
            mNameView.setVisibility(View.VISIBLE);
            mNameView.requestFocus();
            mMaleButton.setChecked(true);
            mAgeScrollView.setSelectedItem(24 + DEFAUTL_AGE_MAX_MONTH);

            delayShowSoftkeyboard();
        }
    }

    private void submitPatientProfileInfo() {
        // The arrow text takes priority. For a new profile it is empty, so the trimmed edit text
        // is used.
        String name = mArrowView.getText().toString();
        if (TextUtils.isEmpty(name)) {
            name = mNameView.getText().toString().trim();
        }
        // The gender sent is the tag of the checked radio button, not its label.
        String sex = (String) ((mMaleButton.isChecked() ? mMaleButton.getTag() : mFemaleButton.getTag()));

        showDialog(new ProgressDialogFragment().setTitle(getString(R.string.please_wait)), "s");

        PatientProfileManager.OnPatientOperationFinishListener listener =
                new PatientProfileManager.OnPatientOperationFinishListener() {
                    @Override
                    public void onPatientOperationFinish(PatientProfileInfo patientProfileInfo, Exception e) {
                        if (e != null || patientProfileInfo == null) {
                            showToast("网络请求错误，请重试");
                            dismissDialog("s");
                        } else {
                            dismissDialog("s");
                            showToast("资料已保存");
                            Intent intent = new Intent();
                            intent.putExtra("m8", patientProfileInfo);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }
                    }
                };

        PatientProfileInfo.NewAge newAge = new PatientProfileInfo.NewAge();
        // The unit comes from the displayed text and the number from the tag; both are written
        // together in onStop. For example, text "3个月" with tag "3" gives type "m" and value 3.
        newAge.mAgeType = mAgeView.getText().toString().contains("岁") ? "y" : "m";
        newAge.mValue = Integer.valueOf((String)(mAgeView.getTag()));


        // A selected profile, including a default placeholder with id -1, goes through modify with
        // its patient id; a null profile is added as new.
        if (mCurrentProfileInfo != null) {
            PatientProfileManager.getInstance().modifyPatientInfo(getApplicationContext(), mCurrentProfileInfo.getPatientId(),
                    name, newAge, sex, listener);
        } else {
            PatientProfileManager.getInstance().addPatientInfo(getApplicationContext(), name, newAge, sex, 1, listener);
        }
    }

    private void saveProfile() {
        // A user who is not logged in is sent to log in first and must press submit again after
        // the reload.
        if (!User.getUser(this).isLoggedIn()) {
            NV.or(this,REQUEST_CODE_LOGIN, GarsavioLoginActivity40.class);
        } else {
            String name = mArrowView.getText().toString();
            if( TextUtils.isEmpty(name) ){
                name = mNameView.getText().toString().trim();
            }
            // The name is checked here with the same rule that submitPatientProfileInfo uses, so
            // an empty name never reaches the network call.
            if (name.length() == 0) {
                Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
            } else {
                submitPatientProfileInfo();
            }
        }
    }

    // 前 DEFAUTL_AGE_MAX_MONTH 项为月龄，其后为岁数
    private String processAge(int index, String selectedAge) {
        // For example, index 10 with "11" gives "11个月", while index 11 with "1" gives "1岁".
        return selectedAge + (index >= DEFAUTL_AGE_MAX_MONTH ? "岁" : "个月");
    }

    private void delayShowSoftkeyboard() {
        // The keyboard request is posted 200 ms later on the name field instead of being made
        // directly in updateView.
        mNameView.postDelayed(new Runnable() {

            @Override
            public void run() {
                AppUtils.showSoftKeyBoard(PatientProfileEditActivity40.this, mNameView);
            }
        }, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // This override handles only the login request code. It reloads the profiles whatever the
        // result code is.
        if(REQUEST_CODE_LOGIN == requestCode){
            fetchPatientInfo();
        }
    }
}

/*
 * Base class for the lab-test input screens. newInstance picks a concrete test screen by index.
 * getReportContent builds a ReportContent: it fills in the name and the age/sex answers here, then
 * lets the subclass's setReportDetail append its rows and diseases. getComplication reports the
 * first missing age or sex input, and getAge, isMan and the button helpers read the bound views
 * for subclasses.
 */
package me.garsavio.knowledge.laboratory.Tests;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.RadioGroup;

import me.garsavio.G7Annotation.Annotation.ViewBinding;
import me.garsavio.G7Annotation.Fragment.G7Fragment;
import me.garsavio.knowledge.laboratory.Data.AskContent;
import me.garsavio.knowledge.laboratory.Data.DiseaseItem;
import me.garsavio.knowledge.laboratory.Data.ReportContent;

public abstract class LaboratoryFragment extends G7Fragment {

    public static final String[] LABORATORY_COMPARISON = {"<", "=", ">"};
    public static final String[] LABORATORY_UNIT = {"10^9L", "%"};

    @ViewBinding(idStr = "laboratory_et_age")
    private EditText mETAge;

    @ViewBinding(idStr = "laboratory_rg_sex")
    private RadioGroup mRGSex;

    /**
     * Maps index 0 to 5 to a test screen; any other index matches no case and returns null. For
     * the subclasses shown, the index equals their getType: 1 for urine, 2 for stool, 4 for liver.
     */
    public static LaboratoryFragment newInstance(int index) {
        LaboratoryFragment fragment = null;
        switch (index) {
            case 0:
                fragment = new BloodRtFragment();
                break;
            case 1:
                fragment = new UrineRtFragment();
                break;
            case 2:
                fragment = new StoolRtFragment();
                break;
            case 3:
                fragment = new HepatitisFragment();
                break;
            case 4:
                fragment = new LiverFragment();
                break;
            case 5:
                fragment = new KidneyFragment();
                break;
        }
        return fragment;
    }

    /**
     * Returns null when either view is not bound. sex is 1 for the first button (男), 2 for the
     * second (女), and -1 when no sex button is checked.
     */
    private AskContent getAskContent() {
        AskContent askContent = null;
        if (mETAge != null && mRGSex != null) {
            askContent = new AskContent();
            askContent.age = mETAge.getText().toString();
            askContent.sex = mRGSex.getCheckedRadioButtonId() == -1 ? -1 : (isMan() ? 1 : 2);
        }
        return askContent;
    }

    /**
     * Returns a prompt for the first missing input, age before sex ("please fill in age", then
     * "please choose sex"), or null when both are present. Only emptiness of the age text is
     * checked, so "abc" passes here, and a view that is not bound skips its check.
     */
    public String getComplication() {
        String complication = null;
        if (mETAge != null && TextUtils.isEmpty(mETAge.getText().toString())) {
            complication = "请填写年龄";
        } else if (mRGSex != null
                && mRGSex.getCheckedRadioButtonId() == -1) {
            complication = "请选择性别";
        }
        return complication;
    }


    /**
     * Integer.parseInt throws NumberFormatException for empty or non-integer text such as "" or
     * "3.5".
     */
    protected int getAge() {
        int ageInt = Integer.parseInt(mETAge.getText().toString());
        return ageInt;
    }

    protected boolean isMan() {
        return isFirstButtonChecked(mRGSex);
    }

    public abstract void clear();

    public abstract String getName();

    public abstract int getType();

    public abstract void setReportDetail(ReportContent content);

    /**
     * Name and age/sex are set before setReportDetail runs. If the subclass added no disease, one
     * placeholder saying every index is normal is added with id "-2", so the returned disease list
     * is never empty.
     */
    public ReportContent getReportContent() {
        ReportContent reportContent = new ReportContent();
        reportContent.name = getName();
        reportContent.content = this.getAskContent();
        setReportDetail(reportContent);

        if (reportContent.diseases.size() == 0) {
            reportContent.diseases.add(new DiseaseItem("您的化验单各项指数均正常！", "-2"));
        }

        return reportContent;
    }

    /**
     * Only the second button counts as positive (阳性); any other state, including nothing checked,
     * yields negative (阴性).
     */
    protected String getPanss(RadioGroup radiogroup) {
        return isSecondButtonChecked(radiogroup) ? "阳性" : "阴性";
    }

    /**
     * Compares against the child at view index 0, so the group's first child must be the button
     * meant. With nothing checked, the checked id is -1.
     */
    protected boolean isFirstButtonChecked(RadioGroup rg) {
        return rg.getCheckedRadioButtonId() == rg.getChildAt(0).getId();
    }

    protected boolean isSecondButtonChecked(RadioGroup rg) {
        return rg.getCheckedRadioButtonId() == rg.getChildAt(1).getId();
    }
}

/*
 * Holds a disease record whose fields are filled from the JSON keys in their @JSONDict annotations
 * by the JSONableObject base. The string fields start as empty strings rather than null. Alias and
 * department arrive as lists, and getAlias joins the alias list into a single display string.
 */
package me.garsavio.knowledge.data;

import android.text.TextUtils;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class DiseaseDetail40 extends JSONableObject {

    @JSONDict(key = "id")
    private String mDiseaseId = "";

    @JSONDict(key = "name")
    private String mDiseaseName = "";

    @JSONDict(key = "alias")
    private ArrayList<String> mAlias;

    @JSONDict(key = "description")
    private String mDescription = "";

    @JSONDict(key = "symptoms")
    private String mSymptomDescription = "";

    @JSONDict(key = "checkups")
    private String mExamination = "";

    @JSONDict(key = "cure")
    private String mTreatment = "";

    @JSONDict(key = "prevention")
    private String mPreventation = "";

    @JSONDict(key = "attention")
    private String mAttention = "";

    @JSONDict(key = "department")
    private ArrayList<String> mDepartmentList;

    public DiseaseDetail40() {}

    /**
     * Lets a caller replace the id that was filled from the "id" key.
     */
    public void setDiseaseId(String id) {
        mDiseaseId = id;
    }

    public String getDiseaseId() {
        return mDiseaseId;
    }

    public String getName() {
        return mDiseaseName;
    }

    public String getAlias() {
        // With no alias list the result is ""; ["a", "b"] gives "a, b", and an empty list gives
        // "".
        if (mAlias == null) {
            return "";
        }

        String[] array = mAlias.toArray(new String[mAlias.size()]);
        return TextUtils.join(", ", array);
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getSymptomDescription() {
        return mSymptomDescription;
    }

    public String getExamination() {
        return mExamination;
    }

    public String getTreatment() {
        return mTreatment;
    }

    public String getPreventation() {
        return mPreventation;
    }

    public String getAttention() {
        return mAttention;
    }

    /**
     * Returns the list field itself, which is null when nothing has filled it.
     */
    public ArrayList<String> getDepartmentsList() {
        return mDepartmentList;
    }
}

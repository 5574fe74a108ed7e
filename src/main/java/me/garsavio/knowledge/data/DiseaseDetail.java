/*
 * Builds a disease record by hand in fromJSONObject, trimming every string it reads. Two sets of
 * keys feed the same fields. A first pass reads keys such as "description", "cure" and "test". A
 * second pass then overwrites a field only when its alternate key, such as "introduct",
 * "drug_desc" or "checkup_desc", is non-empty after trimming, so the alternate keys win.
 * Departments are split out of one "specialty" string. Channel fields are set only when an
 * "info_channel" object is present.
 */
package me.garsavio.knowledge.data;

import android.text.TextUtils;

import java.util.ArrayList;

import me.garsavio.G7Annotation.Json.JSONable;

import org.json.JSONObject;

public class DiseaseDetail implements JSONable {
	public static final int DISEASE_UNIT_EXPANDABLE = 0;
	public static final int DISEASE_UNIT_LEVEL2 = 4;
	public static final int DISEASE_UNIT_CHANNEL = 5;
	public static final int DISEASE_UNIT_IMAGE = 6;
	public static final int DISEASE_UNIT_SEARCH = 7;

	private String mDiseaseId;  // 疾病ID

	private String mDiseaseName;  // 疾病名称

	private String mAlias;  // 别名

	private String mSyndrome;  // 症候

	private String mDifferent;

	private String mDescription; // 疾病介绍

	private String mSymptomDescription; // 症状介绍

	private String mEtiology; // 病因病理

	private String mExamination; // 检查

	private String mTreatment; // 疾病治疗

	private String mFood; // 宜吃忌吃

	private String mPreventation; // 预防

	private ArrayList<String> mDepartmentsList; // 科室

	private String mAttention; // 疾病注意。

	private String mLevel2DiseaseList; // 二级tag

	private String mDrugsList; //药物

	/**
	 * Becomes true only when "info_channel" holds a JSON object; a value of any other type leaves
	 * it false.
	 */
	private boolean mHasChannelInfo;

	/**
	 * Stays -1 unless an "info_channel" object is present; inside that object a missing
	 * "info_channel_id" yields 0 from optInt.
	 */
	private int mChannelInfoId = -1;

	private String mChannelInfoName;

	private String mChannelInfoType;

	public static class DiseaseDetailPoint {
		public String title;
		public String content;
		public int unitType;
	}

	public DiseaseDetail() {
	}

	public String getDiseaseId() {
		return mDiseaseId;
	}

	public void setDiseaseId(String diseaseId) {
		this.mDiseaseId = diseaseId;
	}

	public String getName() {
		return mDiseaseName;
	}

	public void setName(String name) {
		this.mDiseaseName = name;
	}

	public String getAlias() {
		return mAlias;
	}

	public void setAlias(String mAlias) {
		this.mAlias = mAlias;
	}

	public String getSyndrome() {
		return mSyndrome;
	}

	public void setSyndrome(String syndrome) {
		this.mSyndrome = syndrome;
	}

	public String getDifferent() {
		return mDifferent;
	}

	public void setDifferent(String different) {
		this.mDifferent = different;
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

	public void setSymptomDescription(String symptomDescription) {
		this.mSymptomDescription = symptomDescription;
	}

	public String getEtiology() {
		return mEtiology;
	}

	public void setEtiology(String mEtiology) {
		this.mEtiology = mEtiology;
	}

	public String getExamination() {
		return mExamination;
	}

	public void setExamination(String examination) {
		this.mExamination = examination;
	}

	public String getTreatment() {
		return mTreatment;
	}

	public void setTreatment(String treatmentDetail) {
		this.mTreatment = treatmentDetail;
	}

	public String getFood() {
		return mFood;
	}

	public void setFood(String foodDetail) {
		this.mFood = foodDetail;
	}

	public String getPreventation() {
		return mPreventation;
	}

	public void setPreventation(String preventationDetail) {
		this.mPreventation = preventationDetail;
	}

	public String getAttention() {
		return mAttention;
	}

	public void setAttention(String attention) {
		this.mAttention = attention;
	}

	public ArrayList<String> getDepartmentsList() {
		return mDepartmentsList;
	}

	public void setDepartmentsList(ArrayList<String> departmentsList) {
		this.mDepartmentsList = departmentsList;
	}

	public String getLevel2DiseaseList() {
		return mLevel2DiseaseList;
	}

	public void setLevel2DiseaseList(String levelIIs) {
		this.mLevel2DiseaseList = levelIIs;
	}

	public String getDrugsList() {
		return mDrugsList;
	}

	public void setDrugsList(String drugsList) {
		this.mDrugsList = drugsList;
	}

	public void setChannelInfoId(int infoId){
		mChannelInfoId = infoId;
	}

	public int getChannelInfoId(){
		return mChannelInfoId;
	}

	public void setChanelInfoName(String infoName){
		mChannelInfoName = infoName;
	}

	public String getChannelInfoName(){
		return mChannelInfoName;
	}

	public void setChannelInfoType(String infoType){
		mChannelInfoType = infoType;
	}

	public String getChannelInfoType(){
		return mChannelInfoType;
	}

	public void setHasChannelInfo(boolean flag){
		mHasChannelInfo = flag;
	}

	public boolean getHasChannelInfo(){
		return mHasChannelInfo;
	}

	@Override
	public Object fromJSONObject(JSONObject jsonObj) {
		this.setDescription(jsonObj.optString("description", "").trim());
		this.setSymptomDescription(jsonObj.optString("symptom_description", "").trim());
		this.setFood(jsonObj.optString("food", "").trim());
		this.setAttention(jsonObj.optString("attention", "").trim());

		// Splits on "|" first; if that yields one piece, it splits on single spaces instead, so
		// "A|B" and "A B" both give [A, B], while "A" gives [A].
		String departEntries = jsonObj.optString("specialty", "").trim();
		if (!TextUtils.isEmpty(departEntries)) {
			String departArray[] = departEntries.split("\\|");
			if (departArray.length == 1) {
				//分割一下，怕后台用空格分割
				departArray = departEntries.split(" ");
			}
			// Pieces are trimmed but none are dropped, so "A  B" with two spaces gives [A, "", B].
			int count = departArray.length;  // 哪怕才只有1，也要显示出来哟！
			ArrayList<String> departmentList = new ArrayList<String>();
			for (int i = 0; i < count; i++) {
				String department = departArray[i];
				department = department.trim();
				departmentList.add(department);
			}

			this.setDepartmentsList(departmentList);
		}
		else{
			// An empty or missing "specialty" leaves an empty list, so getDepartmentsList is
			// non-null after parsing.
			this.setDepartmentsList(new ArrayList<String>());
		}

		this.setTreatment(jsonObj.optString("cure", "").trim());
		this.setName(jsonObj.optString("name", "").trim());
		this.setEtiology(jsonObj.optString("etiology").trim());
		this.setExamination(jsonObj.optString("test", "").trim());
		this.setPreventation(jsonObj.optString("prevention", "").trim());

		this.setLevel2DiseaseList(jsonObj.optString("levelIIs", "").trim());
		this.setDrugsList(jsonObj.optString("medications", "").trim());

		//下发信息频道信息
		if(jsonObj.has("info_channel")){
			JSONObject chanelJson = jsonObj.optJSONObject("info_channel");
			if(chanelJson != null){
				this.setChannelInfoId(chanelJson.optInt("info_channel_id"));
				this.setChanelInfoName(chanelJson.optString("info_channel_name", "").trim());
				this.setChannelInfoType(chanelJson.optString("info_channel_type", "").trim());
				this.setHasChannelInfo(true);
			}
		}

		// 只有正数的 id 才记录为疾病ID
		int diseaseId = jsonObj.optInt("id", -1);
		if (diseaseId > 0) {
			// Stores the text form of the id, so "id": 42 gives "42"; a missing or non-positive id
			// leaves mDiseaseId at its prior value, which is null on a fresh object.
			this.setDiseaseId(jsonObj.optString("id", ""));
		}
		String diseaseName = jsonObj.optString("name","").trim();
		if(!TextUtils.isEmpty(diseaseName)){
			this.setName(diseaseName);
		}
		// For example, "description":"x" with "introduct":"y" leaves the description as "y", but
		// an empty "introduct" keeps "x".
		String introduction = jsonObj.optString("introduct","").trim();
		if(!TextUtils.isEmpty(introduction)){
			this.setDescription(introduction);
		}
		String causeDetail = jsonObj.optString("cause_detail","").trim();
		if(!TextUtils.isEmpty(causeDetail)){
			this.setEtiology(causeDetail);
		}
		String symptomDescription = jsonObj.optString("symptom_desc","").trim();
		if(!TextUtils.isEmpty(symptomDescription)){
			this.setSymptomDescription(symptomDescription);
		}
		String foodDescription = jsonObj.optString("food_desc","").trim();
		if(!TextUtils.isEmpty(foodDescription)){
			this.setFood(foodDescription);
		}
		String preventDescription = jsonObj.optString("prevent","").trim();
		if(!TextUtils.isEmpty(preventDescription)){
			this.setPreventation(preventDescription);
		}
		// This alternate key replaces the treatment text read from "cure", not the drugs list.
		String drugDescription = jsonObj.optString("drug_desc","").trim();
		if(!TextUtils.isEmpty(drugDescription)){
			this.setTreatment(drugDescription);
		}
		// Replaces the examination text read from "test".
		String checkupDescription = jsonObj.optString("checkup_desc","").trim();
		if(!TextUtils.isEmpty(checkupDescription)){
			this.setExamination(checkupDescription);
		}
		// These three fields are always overwritten, with an empty string when the key is absent.
		this.setAlias(jsonObj.optString("alias","").trim());
		this.setSyndrome(jsonObj.optString("syn_desc","").trim());
		this.setDifferent(jsonObj.optString("diff_desc","").trim());

		// Fills and returns this same instance; parsing twice into one object keeps any id or
		// channel fields that the second JSON lacks.
		return this;
	}

	@Override
	public JSONObject toJSONObject() {
		return null;
	}
}

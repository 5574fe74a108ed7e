/*
 * Deprecated holder of an id, a name and two selection flags. The full constructor copies selected
 * into tmpSelected, and afterwards each flag changes only through its own setter.
 */
package me.garsavio.knowledge.db;

import android.text.TextUtils;

/**
 * 记录是否选中的症状或者疾病。
 * 
 */
@Deprecated
public class SymptomDiseaseChoose {

	public SymptomDiseaseChoose() {
		
	}

	/**
	 * A null or empty name becomes "", and any other name is trimmed. For example, " cough " is
	 * stored as "cough".
	 */
	public SymptomDiseaseChoose(int id, String name, boolean selected) {
		this.symptomId = id;
		if (!TextUtils.isEmpty(name)) {
			this.name = name.trim();
		} else {
			this.name = "";
		}
		this.selected = selected;
		this.tmpSelected = this.selected;
	}

	private int symptomId;

	public int getSymptomId() {
		return symptomId;
	}

	public void setSymptomId(int id) {
		this.symptomId = id;
	}

	private String name;

	public String getName() {
		return name;
	}

	/**
	 * Unlike the constructor, this trims with no null check, so a null name throws
	 * NullPointerException.
	 */
	public void setName(String name) {
		this.name = name.trim();
	}

	private boolean selected;

	public boolean selected() {
		return selected;
	}

	public void setSelect(boolean select) {
		this.selected = select;
	}

	/** 临时保存的选中状态。 */
	private boolean tmpSelected;

	public boolean isTmpSelected() {
		return tmpSelected;
	}

	public void setTmpSelected(boolean isTmpSelected) {
		this.tmpSelected = isTmpSelected;
	}
}

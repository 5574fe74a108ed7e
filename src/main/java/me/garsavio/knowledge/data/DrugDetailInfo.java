/*
 * Holds one serializable drug record whose fields are filled from the JSON keys named in their
 * @JSONDict annotations by the JSONableObject base. Callers read those fields through getters.
 * mDrugId has no JSON key and is set only through setDrugId. The image URL can also be replaced
 * after parsing through setImageUrl.
 */
package me.garsavio.knowledge.data;

import java.io.Serializable;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class DrugDetailInfo extends JSONableObject implements Serializable {
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = -2648711700315456437L;

	// chinese_name": "蔓越橘",
	@JSONDict(key = "chinese_name")
	private String mChineseName;

	// alias": "",
	@JSONDict(key = "alias")
	private String mAlias;

	@JSONDict(key = "effects")
	private String mEffects;

	//pharmacology": "蔓越橘属于酸性鲜果，可起膀胱收敛消毒作用。"

	@JSONDict(key = "pharmacology")
	private String mPharmacology;

	//"interaction": "",
	@JSONDict(key = "interaction")
	private String mInteraction;

	@JSONDict(key = "image")
	private String mImageUrl;

	//"chemicals": "",
	@JSONDict(key = "chemicals")
	private String mChemicals;

	@JSONDict(key = "side_effect")
	private String mSideEffect;

	//"ad_url": ""
	@JSONDict(key = "ad_url")
	private String mProductUrl;

	//"price":"人民币：25"
	@JSONDict(key = "price")
	private String mPrice;

	@JSONDict(key = "contrindiction")
	private String mContrindiction;

	@JSONDict(key = "storage")
	private String mStorage;

	@JSONDict(key = "precautions")
	private String mPrecautions;

	/**
	 * Not mapped to any JSON key, so it stays null until setDrugId is called.
	 */
	private String mDrugId;

	public DrugDetailInfo() {
	}

	/**
	 * Overwrites whatever was filled from the "image" key.
	 */
	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	/**
	 * Returns the value parsed from the "ad_url" key.
	 */
	public String getProductUrl() {
		return mProductUrl;
	}

	public void setDrugId(String drugId) {
		mDrugId = drugId;
	}

	public String getDrugId() {
		return mDrugId;
	}

	public String getChineseName() {
		return mChineseName;
	}

	public String getAlias() {
		return mAlias;
	}

	/**
	 * Returns the value parsed from the "effects" key.
	 */
	public String getEffecets() {
		return mEffects;
	}

	public String getPharmacology() {
		return mPharmacology;
	}

	public String getInteraction() {
		return mInteraction;
	}

	public String getChemicals() {
		return mChemicals;
	}

	public String getSideEffect() {
		return mSideEffect;
	}

	public String getContrindiction() {
		return mContrindiction;
	}

	public String getStorage() {
		return mStorage;
	}

	public String getPrecautions() {
		return mPrecautions;
	}

	public String getPrice() {
		return mPrice;
	}
}

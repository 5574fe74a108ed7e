/*
 * Reuses the heart rate edit screen for fetal heart data, with the constructor accepting only a
 * FetalHeartRecord.
 */
package me.garsavio.ehr.EHRTool.FetalHeart;

import android.annotation.SuppressLint;

import me.garsavio.ehr.EHRTool.HeartRate.HeartRateEditFragment;

@SuppressLint("ValidFragment")
public class FetalHeartEditFragment extends HeartRateEditFragment {

	public FetalHeartEditFragment(FetalHeartRecord ehrRecord) {
		super(ehrRecord);
	}
	
}

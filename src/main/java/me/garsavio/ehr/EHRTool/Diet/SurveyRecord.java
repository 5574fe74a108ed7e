/*
 * Stores one diet survey as seven answers and turns them into a single kcal figure through
 * getValue, which getValueText formats for display. The answers are read and written under the
 * JSON keys a0 to a6, which the KEY_ constants repeat.
 */
package me.garsavio.ehr.EHRTool.Diet;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.ehr.Database.EHRDatabaseRecord;

import org.json.JSONObject;

public class SurveyRecord extends EHRDatabaseRecord {
	/**
	 * The defaults make getValue return 0: answers 0 to 3 and 6 are zero, answer 4 at 1 cancels
	 * its (a4 - 1) term, and answer 5 at 1 leaves the sum unscaled.
	 */
	@JSONDict(key="a0")
    public int mAnswer0 = 0;
	@JSONDict(key="a1")
    public int mAnswer1 = 0;
	@JSONDict(key="a2")
    public int mAnswer2 = 0;
	@JSONDict(key="a3")
    public int mAnswer3 = 0;
	@JSONDict(key="a4")
    public int mAnswer4 = 1;
	@JSONDict(key="a5")
    public int mAnswer5 = 1;
	@JSONDict(key="a6")
    public float mAnswer6 = 0;
	
	public static final String KEY_A0 = "a0";
	public static final String KEY_A1 = "a1";
	public static final String KEY_A2 = "a2";
	public static final String KEY_A3 = "a3";
	public static final String KEY_A4 = "a4";
	public static final String KEY_A5 = "a5";
	public static final String KEY_A6 = "a6";
	
	public SurveyRecord(int memberId, long timeInMills) {
		super(memberId, timeInMills);
	}
	
	public SurveyRecord() {
	    
	}

	@Override
	public int getEHRTypeID() {
		return -1;
	}

	@Override
	protected void fromEHRJsonRecordImpl(JSONObject jsonObj) {
	    return;
	}

	@Override
	public String getUnitText() {
		return "kcal";
	}

	// Weighted sum of the survey answers, scaled by answer 5
	@Override
	public float getValue() {
	    
	    // Answer 6 is added after the answer 5 scaling, so it is never scaled. Example: a0=2,
	    // a1=1, a2=0, a3=1, a4=2, a5=2, a6=0.5 gives 100+30+0-25-100 = 5, then times 1.1 = 5.5,
	    // then plus 128 = 133.5.
	    float value = 0;
	    value += (float) (mAnswer0 * 50);
	    value += (float) (mAnswer1 * 30);
	    value += (float) (mAnswer2 * 30);
	    value += (float) (mAnswer3 * (-25));
	    value += (float) (mAnswer4 - 1) * (-100);
        if(0 == mAnswer5) value *= 0.9f;
	    else if(2 == mAnswer5) value *= 1.1f;
	    value += mAnswer6 * 256;
	    
	    return value;
	}

	@Override
	public String getValueText() {
		// The format uses one decimal place in the default locale, so 133.5 prints as "133.5".
		return String.format("%.1f", getValue());
	}

	@Override
	public String getValueJson() {
		return null;
	}

}

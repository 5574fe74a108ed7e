/*
 * Describes a family-doctor purchase for one doctor and one period. The period string goes both
 * into the name/value info pairs and into the title.
 */
package me.garsavio.payment.Goods;

import me.garsavio.payment.data.GarsavioGoods;

public class FamilyDoctor extends GarsavioGoods {
	
	private String mDoctorId;
	private String mPeriod;
	private String mDoctorName;
	
	public static final String PERIOD_WEEK = "fweek";
	public static final String PERIOD_MONTH = "fmonth";
	public static final String PERIOD_QUARTER = "fquarter";
	
	public FamilyDoctor(String doctorId, String doctorName, String period) {
		mDoctorId = doctorId;
		mPeriod = period;
		mDoctorName = doctorName;
	}

	@Override
	public String[] getGoodsInfo() {
		return new String[] {
				"doctor_id", mDoctorId,
				"type", mPeriod
		};
	}

	@Override
	public String getGoodsType() {
		return "family_doctor";
	}

	@Override
	public String getGoodsTitle() {
		// Any period other than PERIOD_MONTH or PERIOD_QUARTER, including PERIOD_WEEK, keeps the
		// one-week text. mPeriod must not be null, since equals is called on it.
		String period = "一星期";
		if (mPeriod.equals(PERIOD_MONTH)) {
			period = "一个月";
		} else if(mPeriod.equals(PERIOD_QUARTER)) {
			period = "一季度";
		}
		return mDoctorName + "大夫" + period + "私人医生服务";
	}

}

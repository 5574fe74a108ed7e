/*
 * Describes an outpatient registration booking with a doctor. Only the doctor id goes into the
 * info pairs; the doctor name is used just to build the title.
 */
package me.garsavio.payment.Goods;

import me.garsavio.payment.data.GarsavioGoods;

public class RegisterApply extends GarsavioGoods {
	
	private String mDoctorId;
	private String mDoctorName;
	
	public RegisterApply(String doctorId, String doctorName) {
		mDoctorId = doctorId;
		mDoctorName = doctorName;
	}

	@Override
	public String[] getGoodsInfo() {
		return new String[] {
				"doctor_id", mDoctorId
		};
	}

	@Override
	public String getGoodsType() {
		return "register_apply";
	}

	@Override
	public String getGoodsTitle() {
		return mDoctorName + "大夫门诊挂号预约";
	}

}

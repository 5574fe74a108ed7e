/*
 * Describes an appointment as a payable item: its id and the doctor id form the goods info, under
 * a fixed type and title.
 */
package me.garsavio.askdoc.DoctorService.AddReg;

import me.garsavio.payment.data.GarsavioGoods;

public class AddRegGoods extends GarsavioGoods {
	public String id;
	public String doctorId;
	
	public AddRegGoods(String id, String doctorId) {
		this.id = id;
		this.doctorId = doctorId;
	}
	
	@Override
	protected String[] getGoodsInfo() {
		// Returns alternating key/value entries, so the length is always even.
		return new String[] {"id", id, "doctor_id", doctorId};
	}
	
	@Override
	public String getGoodsType() {
		return GOODS_TYPE;
	}

	@Override
	public String getGoodsTitle() {
		return GOODS_TITLE;
	}
	
	public static final String GOODS_TYPE = "register_apply";
	public static final String GOODS_TITLE = "和健康门诊预约";

}

/*
 * Describes an emergency-call purchase for the payment flow. Its info is a single id pair built
 * from the call id, and its type and title are fixed.
 */
package me.garsavio.payment.Goods;

import me.garsavio.payment.data.GarsavioGoods;

public class EmergencyCallGoods extends GarsavioGoods {
	
	private String mCallId;
	
	public EmergencyCallGoods(String callId) {
		mCallId = callId;
	}

	@Override
	public String[] getGoodsInfo() {
		return new String[] {"id", mCallId};
	}

	@Override
	public String getGoodsType() {
		return "emergency_call";
	}

	@Override
	public String getGoodsTitle() {
		return "和健康快捷电话";
	}

}

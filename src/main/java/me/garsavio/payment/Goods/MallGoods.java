/*
 * Describes a mall order by its id alone. The title is the default held in mTitle, which nothing
 * in this class changes.
 */
package me.garsavio.payment.Goods;

import me.garsavio.payment.data.GarsavioGoods;

public class MallGoods extends GarsavioGoods {

	private String mId;
	
	private String mTitle = "商城商品";

	public MallGoods(String id) {
		mId = id;
	}
	
	@Override
	protected String[] getGoodsInfo() {
		return new String[] {
				"id", mId
		};
	}

	@Override
	public String getGoodsType() {
		return "mall_order";
	}

	@Override
	public String getGoodsTitle() {
		return mTitle;
	}

}

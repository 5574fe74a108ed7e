/*
 * Describes the VIP product for the payment flow, with an optional promotion type sent as extra
 * goods info.
 */
package me.garsavio.askdoc.DoctorService.vip;

import android.text.TextUtils;

import java.util.ArrayList;

import me.garsavio.payment.data.GarsavioGoods;

/**
 * 开通vip所用的商品
 */
public class VipGoods extends GarsavioGoods {

    public static final String GOODS_TYPE = "vip";
    public static final String GOODS_TITLE = "和健康会员购买";

    /**
     * Promotion type the one-yuan offer uses for both the price lookup and order creation.
     */
    public static final String PROMOTE_TYPE_NEW_ASK_USER = "new_ask_user_vip";

    private String mPromoteType;

    /**
     * @param promoteType
     *     优惠活动类型，为空则表示无优惠活动，
     *     见 {@link #PROMOTE_TYPE_NEW_ASK_USER}
     */
    public VipGoods(String promoteType) {
        mPromoteType = promoteType;
    }

    @Override
    protected String[] getGoodsInfo() {
        ArrayList<String> list = new ArrayList<String>();
        // A null or empty promotion type gives an empty array; otherwise one key, value pair, for
        // example ["promote_type", "new_ask_user_vip"].
        if (!TextUtils.isEmpty(mPromoteType)) {
            list.add("promote_type");
            list.add(mPromoteType);
        }
        return list.toArray(new String[0]);
    }

    @Override
    public String getGoodsType() {
        return GOODS_TYPE;
    }

    @Override
    public String getGoodsTitle() {
        return GOODS_TITLE;
    }
}

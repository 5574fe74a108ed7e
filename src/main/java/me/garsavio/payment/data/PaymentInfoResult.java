package me.garsavio.payment.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

/**
 * 付费提问/电话咨询的价格信息：原价、还需支付、是否由余额支付、会员价。
 */
public class PaymentInfoResult extends JSONableObject {

    @JSONDict(key = "cost")
    public int cost;

    @JSONDict(key = "need_pay")
    public int needPayAmount;

    @JSONDict(key = "pay_by_balance")
    public boolean isPayByBalance;

    @JSONDict(key = "vip_cost")
    public int mVipCost;
}

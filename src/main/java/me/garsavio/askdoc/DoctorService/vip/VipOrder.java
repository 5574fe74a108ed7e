/*
 * JSON model of a VIP order, mapping its cost, the balance, the order id, whether the balance paid
 * for it, and the amount still to pay.
 */
package me.garsavio.askdoc.DoctorService.vip;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class VipOrder extends JSONableObject {
    @JSONDict(key = "cost")
    public int mTotalAmount;
    @JSONDict(key = "balance")
    public int balance;
    @JSONDict(key = "order_id")
    public String orderId;
    @JSONDict(key = "paid_by_balance")
    public boolean paidByBalance;
    @JSONDict(key = "need_pay")
    public int needPay;
}

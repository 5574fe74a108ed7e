/*
 * Carries a problem's charge state as public JSON-bound fields: the problem and order ids, the
 * cost (key "cost", held in mTotalAmount), the amount still to pay, the balance and whether the
 * balance paid.
 */
package me.garsavio.model.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

public class ChargeProblem extends JSONableObject {

    @JSONDict(key = "problem_id")
    public String problemId;

    @JSONDict(key = "order_id")
    public String orderId;

    @JSONDict(key = "cost")
    public int mTotalAmount;

    @JSONDict(key = "need_pay")
    public int needPay;

    @JSONDict(key = "balance")
    public double balance;

    @JSONDict(key = "paid_by_balance")
    public boolean paidByBalance;
}

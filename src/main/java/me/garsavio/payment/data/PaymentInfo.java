package me.garsavio.payment.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

/**
 * 商品的支付信息：价格、账户余额、还需支付的金额，以及是否已可由余额支付。
 */
public class PaymentInfo extends JSONableObject {

    @JSONDict(key = "price")
    public double price;

    @JSONDict(key = "need_pay")
    public double needPay;

    @JSONDict(key = "balance")
    public double balance;

    @JSONDict(key = "paid_by_balance")
    public boolean paidByBalance;
}

package me.garsavio.payment.data;

import me.garsavio.G7Annotation.Annotation.JSONDict;
import me.garsavio.G7Annotation.Json.JSONableObject;

/**
 * 商品订单：订单号和还需支付的金额（元）。
 */
public class OrderInfo extends JSONableObject {

    @JSONDict(key = "order_id")
    public String orderId;

    @JSONDict(key = "need_pay")
    public double needPay;
}

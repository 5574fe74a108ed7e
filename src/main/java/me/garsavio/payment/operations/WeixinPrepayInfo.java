package me.garsavio.payment.operations;

import me.garsavio.G7Annotation.Json.JSONableObject;

/**
 * 微信支付的预支付信息。The weixin option is never offered, so nothing fills or reads it yet;
 * PaymentFragment44 only keeps the one it is given.
 */
public class WeixinPrepayInfo extends JSONableObject {
}

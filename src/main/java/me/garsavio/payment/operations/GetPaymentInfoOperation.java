package me.garsavio.payment.operations;

import android.net.Uri;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.model.network.weboperations.WebGetOperation;
import me.garsavio.payment.data.GarsavioGoods;
import me.garsavio.payment.data.PaymentInfo;

/**
 * 查询商品的支付信息（价格、余额），结果为 PaymentInfo。
 */
public class GetPaymentInfoOperation extends WebGetOperation {

    private String mGoodsType;
    private String mGoodsInfo;

    public GetPaymentInfoOperation(GarsavioGoods goods, WebOperationCallback callback) {
        this(goods.getGoodsType(), goods.getQueryJSONInfo(), callback);
    }

    public GetPaymentInfoOperation(String goodsType, String goodsJSONInfo, WebOperationCallback callback) {
        super(callback);
        mGoodsType = goodsType;
        mGoodsInfo = goodsJSONInfo;
    }

    @Override
    public String buildUrlQuery() {
        // e.g. /api/v4/goods_order/payment_info/?goods_type=vip&goods_info=%7B%7D
        return "/api/v4/goods_order/payment_info/?goods_type=" + Uri.encode(mGoodsType)
                + "&goods_info=" + Uri.encode(mGoodsInfo == null ? "{}" : mGoodsInfo);
    }

    @Override
    protected JSONableObject prepareResultObject() {
        return new PaymentInfo();
    }
}

package me.garsavio.payment.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品：支付流程按商品类型和商品信息查询价格、创建订单。
 */
public abstract class GarsavioGoods {

    /**
     * Key/value pairs in turn, e.g. {"doctor_id", "12", "type", "fweek"}.
     */
    protected abstract String[] getGoodsInfo();

    public abstract String getGoodsType();

    public abstract String getGoodsTitle();

    /**
     * The pairs of getGoodsInfo as one JSON object, e.g. {"doctor_id":"12","type":"fweek"}.
     */
    public String getGoodsJSONInfo() {
        JSONObject json = new JSONObject();
        String[] info = getGoodsInfo();
        try {
            for (int i = 0; i + 1 < info.length; i += 2) {
                json.put(info[i], info[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * 查询价格所用的信息，默认与商品信息相同。
     */
    public String getQueryJSONInfo() {
        return getGoodsJSONInfo();
    }
}

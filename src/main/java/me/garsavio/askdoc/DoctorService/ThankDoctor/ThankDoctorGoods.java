/*
 * Describes a thank-the-doctor payment as goods for the payment layer: a fixed type and title,
 * plus two JSON strings built from the doctor id, problem id, price and optional message given at
 * construction. The query string carries only the price, while the goods string carries the full
 * order details.
 */
package me.garsavio.askdoc.DoctorService.ThankDoctor;

import android.text.TextUtils;

import me.garsavio.payment.data.GarsavioGoods;

import org.json.JSONException;
import org.json.JSONObject;

public class ThankDoctorGoods extends GarsavioGoods {

    private String mDoctorId;
    private int mPrice;
    private String mRewardWords;
    private String mProblemId;
    public static final String GOODS_TYPE = "reward_doctor";
    public static final String GOODS_TITLE = "感谢医生";


    public ThankDoctorGoods(String doctorId, String problemId, int price, String rewardWords) {
        mDoctorId = doctorId;
        mProblemId = problemId;
        mPrice = price;
        mRewardWords = rewardWords;
    }

    @Override
    protected String[] getGoodsInfo() {
        return new String[0];
    }

    @Override
    public String getGoodsType() {
        return GOODS_TYPE;
    }

    @Override
    public String getGoodsTitle() {
        return GOODS_TITLE;
    }

    @Override
    public String getQueryJSONInfo() {
        JSONObject jsonObject = new JSONObject();
        // Stays null if the put fails, so callers get null instead of an exception.
        String queryInfo = null;
        try {
            jsonObject.put("price", mPrice);
            queryInfo = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return queryInfo;
    }

    @Override
    public String getGoodsJSONInfo() {
        // Stays null when building fails, so a caller sees null rather than a partial JSON string.
        String goodsInfoString = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("doctor_id", mDoctorId);
            jsonObject.put("price", mPrice);
            // A null or empty message or problem id is left out of the JSON entirely; for example,
            // price 10 with neither gives only doctor_id and price.
            if (! TextUtils.isEmpty(mRewardWords))
                jsonObject.put("reward_words", mRewardWords);
            if (! TextUtils.isEmpty(mProblemId))
                jsonObject.put("problem_id", mProblemId);
            goodsInfoString = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return goodsInfoString;
    }

}

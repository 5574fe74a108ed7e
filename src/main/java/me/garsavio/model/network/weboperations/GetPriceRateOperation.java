/*
 * Retrieves the available support price tiers together with a suggested price and rate, and
 * collects them into a PriceRateResult. Each entry of "price_list" becomes a PriceRate. The two
 * top-level suggestion fields are read after the list.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPriceRateOperation extends WebGetOperation {

    /**
     * Holder for the parsed reply; priceList starts empty so the parser can append to it directly.
     */
    public static class PriceRateResult {
        public ArrayList<PriceRate> priceList;
        public int idealPrice;
        public float idealRate;
        public PriceRateResult() {
            priceList = new ArrayList<PriceRate>();
        }
    }
    
    public static class PriceRate {
        /**
         * time holds the numeric "wait_time" value, and wait_time_str holds the display text the
         * server sends for it.
         */
        public int price;
        public int time;
        public float replyRate;
        public String wait_time_str;
    }
    
    public GetPriceRateOperation(WebOperationCallback a_callback) {
        super(a_callback);
    }

    @Override
    public String buildUrlQuery() {
        return "/api/clinic/get_support_prices/";
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String response) {
        PriceRateResult result = new PriceRateResult();
        try {
            JSONObject json = new JSONObject(response);
            JSONArray rateArray = json.getJSONArray("price_list");
            for (int i = 0; i < rateArray.length(); ++i) {
                JSONObject obj = rateArray.getJSONObject(i);
                PriceRate data = new PriceRate();
                data.price = obj.getInt("price");
                // Every field is read with a required getter, so an entry missing any of these
                // four keys raises JSONException and fails the whole parse.
                data.time = obj.getInt("wait_time");
                data.replyRate = (float)obj.getDouble("reply_rate");
                data.wait_time_str = obj.getString("wait_time_str");
                result.priceList.add(data);
            }
            // The keys "idea_price" and "idea_price_rate" fill idealPrice and idealRate; both are
            // required.
            result.idealPrice = json.getInt("idea_price");
            result.idealRate = (float)json.getDouble("idea_price_rate");
        } catch (JSONException e) {
            // On any JSON error the partly filled object is dropped and the callback gets a result
            // wrapping null.
            result = null;
            e.printStackTrace();
        }
        return new WebOperationRequestResult(result);
    }

}

/*
 * Asks whether a clinic problem order has been paid and reduces the reply to one boolean. The
 * constructor decides the request style. The short form sends a plain GET. The form with encrypt
 * set switches getMethod to POST and makes getPostData supply an encrypted body describing the
 * order and its prices.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.net.URLEncoder;

import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;
import me.garsavio.cyutil.garsavio.CryptoUtils;
import me.garsavio.model.network.WebOperation;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSmallPaymentStatusOperation extends WebOperation {
    private String orderId;
    /**
     * The default false keeps the short constructor on GET with no post data.
     */
    private boolean encrypt = false;
    /**
     * -1 means the prices were not given; only the encrypting constructor sets them.
     */
    private int payPrice = -1;
    private int totalPrice = -1;
    
    public GetSmallPaymentStatusOperation(String orderId, WebOperationCallback a_callback) {
        super(a_callback);
        this.orderId = orderId;
    }

    public GetSmallPaymentStatusOperation(String orderId, boolean encrypt, int totalPrice, int payPrice, WebOperationCallback a_callback) {
        super(a_callback);
        this.orderId = orderId;
        this.encrypt = encrypt;
        this.payPrice = payPrice;
        this.totalPrice = totalPrice;
    }

    @Override
    public G7HttpMethod getMethod() {
        // encrypt controls both the method here and the body in getPostData, so a POST always
        // comes with a body built by that method.
        return (this.encrypt) ? G7HttpMethod.POST : G7HttpMethod.GET;
    }
    
    @Override
    public String buildUrlQuery() {
        // Order "A1" gives "/api/clinic/problem_order/A1/is_paid/" in both modes.
        return String.format("/api/clinic/problem_order/%s/is_paid/", orderId);
    }

    @Override
    protected String[] getPostData() {
        if (this.encrypt) {
            try {
                JSONObject json = new JSONObject();
                // The body fields are type "cmcc", order_id, total_price and pay_price, with
                // prices as the ints passed to the constructor.
                json.put("type", "cmcc");
                json.put("order_id", orderId);
                json.put("total_price", totalPrice);
                json.put("pay_price", payPrice);
                
                // The JSON text is encrypted with CryptoUtils, URL-encoded, and sent as a
                // name-value pair under the single key "info".
                String encrypted = URLEncoder.encode(CryptoUtils.encrypt(json.toString()));
                return new String[] {"info", encrypted};
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Null when not encrypting or when building the JSON fails.
        return null;
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String response) {
        // Starts false, so a missing "is_paid" key or an unparseable body both report unpaid.
        boolean is_paid = false;
        try {
            JSONObject jObject = new JSONObject(response);
            if (jObject.has("is_paid"))
                is_paid = jObject.getBoolean("is_paid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return new WebOperationRequestResult(is_paid);
    }

}

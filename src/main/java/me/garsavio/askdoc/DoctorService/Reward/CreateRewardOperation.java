/*
 * Builds the POST that publishes a help request to /api/v5/custom_demand/create and parses the
 * reply into a Reward. The content field is a JSON array of typed items: an image item only when
 * an image URL is given, followed by the text item. The phone number and price travel as separate
 * form fields.
 */
package me.garsavio.askdoc.DoctorService.Reward;

import android.text.TextUtils;

import me.garsavio.G7Annotation.Json.JSONableObject;
import me.garsavio.askdoc.DoctorService.Reward.Data.Reward;
import me.garsavio.model.network.WebOperation;
import me.garsavio.model.network.weboperations.WebPostOperation;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateRewardOperation extends WebPostOperation {
    private String mContent;
    private String mImageUrl;
    private String mPhone;
    private int mPrice;

    public CreateRewardOperation(String content, String imageUrl, String phone, int price, WebOperation.WebOperationCallback callback) {
        super(callback);
        this.mContent = content;
        this.mImageUrl = imageUrl;
        this.mPhone = phone;
        this.mPrice = price;
    }

    @Override
    public String buildUrlQuery() {
        return "/api/v5/custom_demand/create";
    }

    @Override
    protected String[] getPostData() {
        JSONArray contentList = new JSONArray();
        // With no image URL, the array holds just the text item, for example
        // [{"text":"...","type":"text"}].
        if (!TextUtils.isEmpty(this.mImageUrl)) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("file", this.mImageUrl);
                obj.put("type", "image");
                contentList.put(obj);
            } catch (Exception e) {
            }
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("text", this.mContent);
            obj.put("type", "text");
            contentList.put(obj);
        } catch (Exception e) {
        }

        // The price is sent as its decimal string, so 50 becomes "50" under the key "prize".
        return new String[]{"content", contentList.toString(), "cellphone", this.mPhone, "prize", "" + this.mPrice};
    }

    @Override
    protected JSONableObject prepareResultObject() {
        // The reply is parsed into a fresh Reward.
        return new Reward();
    }
}

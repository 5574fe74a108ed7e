/*
 * Searches an external map service for pharmacies around a position. getServerAddress swaps in a
 * host read from string resources, and appendStatInfo adds nothing. buildUrlQuery builds a keyword
 * search around the coordinates. parseResponseString maps the nested feature array to
 * SogouPharmacy objects.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import me.garsavio.matdoctor.R;
import me.garsavio.model.data.nearby.SogouPharmacy;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetNearbyPharmacyOperation extends WebGetOperation {

    private double mLatitude;
    private double mLongitude;

    /**
     * Longitude comes first both in the arguments and in the query's center value.
     */
    public GetNearbyPharmacyOperation(double longitude, double latitude,
            WebOperationCallback callback) {
        super(callback);
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    /**
     * This request goes to an external map search host (the setting pharmacy_search_host), not
     * the app's own server.
     */
    @Override
    protected String getServerAddress() {
        return context.getString(R.string.pharmacy_search_host);
    }

    @Override
    protected void appendStatInfo(StringBuilder stringBuilder) {
        // DO NOTHING 不做日志统计
    }

    @Override
    public String buildUrlQuery() {
        // The center is longitude then latitude, each to two decimals, with a 5000 range; e.g.
        // 116.404 and 39.915 give center:116.40,39.92:5000:0. The fixed search keyword is
        // URL-encoded.
        return String
                .format(Locale.US,
                        "/engine/api/search/json?contenttype=utf-8&what=keyword:%s&range=center:%.2f,%.2f:5000:0",
                        URLEncoder.encode("药店"), mLongitude,
                        mLatitude);
    }

    @Override
    protected WebOperationRequestResult parseResponseString(final Context context,
            final String responseString) {
        ArrayList<SogouPharmacy> phones = new ArrayList<SogouPharmacy>();
        try {
            // The feature array sits at response.data.feature. If any level is missing, opt
            // returns null, and the next call throws into the catch.
            JSONArray array = new JSONObject(responseString).optJSONObject("response")
                    .optJSONObject("data").optJSONArray("feature");
            for (int i = 0; i < array.length(); i++) {
                SogouPharmacy phone = (SogouPharmacy) new SogouPharmacy().fromJSONObject(array.optJSONObject(i));
                phones.add(phone);
            }
        } catch (Exception e) {
        }
        // Errors are swallowed, so the result wraps the pharmacies read so far (possibly none) and
        // never wraps null.
        return new WebOperationRequestResult(phones);
    }
}

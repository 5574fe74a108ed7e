/*
 * Finds hospitals near a position. buildUrlQuery puts the coordinates into the GET path, and
 * appendStatInfo is overridden to add nothing. parseResponseString maps each element of the JSON
 * array reply to a HospitalInfo.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

import me.garsavio.model.data.nearby.HospitalInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据当前位置的经纬度获取周边的医院
 *
 */
public class GetNearbyHospitalOperation extends WebGetOperation {

    private double mLatitude;
    private double mLongitude;

    /**
     * Takes longitude before latitude, the reverse of their order in the query.
     */
    public GetNearbyHospitalOperation(double longitude, double latitude,
            WebOperationCallback callback) {
        super(callback);
        this.mLatitude = latitude;
        this.mLongitude = longitude;
    }

    @Override
    protected void appendStatInfo(StringBuilder stringBuilder) {
        // DO NOTHING 不做日志统计
    }

    @Override
    public String buildUrlQuery() {
        // Locale.US keeps a dot as the decimal mark, and %.3f rounds to three places; e.g.
        // latitude 39.98765 becomes la=39.988.
        return String.format(Locale.US, "/api/hospital/nearby?la=%.3f&lo=%.3f&coord=baidu",
                mLatitude, mLongitude);
    }

    @Override
    protected WebOperationRequestResult parseResponseString(final Context context,
            final String responseString) {
        ArrayList<HospitalInfo> hospitals = new ArrayList<HospitalInfo>();
        try {
            JSONArray array = new JSONArray(responseString);
            for (int i = 0; i < array.length(); i++) {
                JSONObject hosJson = array.optJSONObject(i);
                HospitalInfo hos = (HospitalInfo) new HospitalInfo().fromJSONObject(hosJson);
                hospitals.add(hos);
            }
        } catch (Exception e) {
        }
        return new WebOperationRequestResult(hospitals);
    }
}

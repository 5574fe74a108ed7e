/*
 * Sends a list of points to the coordinate conversion endpoint and returns the raw reply text
 * unchanged.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import me.garsavio.model.data.nearby.SogouPoint;

public class CovertCoordOperation extends WebGetOperation {

    private String coordString;

    public CovertCoordOperation(List<SogouPoint> sogouPoints, WebOperationCallback callback) {
        super(callback);

        StringBuilder sb = new StringBuilder();
        // Points are joined as longitude,latitude pairs separated by semicolons, each number
        // rounded to one decimal. The US locale keeps the decimal separator a dot, so two points
        // give 116.3,39.9;116.4,40.0. An empty list gives an empty points value.
        for (int i = 0; i < sogouPoints.size(); i++) {
            if (i > 0) {
                sb.append(";");
            }
            SogouPoint sPoint = sogouPoints.get(i);
            sb.append(String.format(Locale.US, "%.1f,%.1f", sPoint.getLongitude(), sPoint.getLatitude()));
        }
        coordString = sb.toString();
    }

    @Override
    public String buildUrlQuery() {
        // Encoded here so the commas and semicolons do not sit raw in the query.
        return "/api/s2gps?points=" + URLEncoder.encode(coordString);
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String responseString) {
        return new WebOperationRequestResult(responseString);
    }

}

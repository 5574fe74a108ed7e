/*
 * Downloads all of the user's favourite ids and tags each with its kind. The reply is a JSON array
 * of two-element arrays, a type code followed by an id. parseResponseString turns each pair into a
 * RemoteFavorId, kept in reply order.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetFavorIdListOperation extends WebGetOperation {

    /**
     * One favourite: the id string as sent, and the kind decoded from its type code.
     */
    public static class RemoteFavorId {
        public static enum FavorType {
            DOCTOR,
            HOSPITAL,
            DISEASE
        };

        public String id;
        public FavorType type;
    }

    public GetFavorIdListOperation(WebOperationCallback callback) {
        super(callback);
    }

    @Override
    public String buildUrlQuery() {
        return "/api/favor/all/";
    }

    @Override
    protected WebOperationRequestResult parseResponseString(final Context context,
            final String responseString) {
        LinkedList<RemoteFavorId> ids = new LinkedList<GetFavorIdListOperation.RemoteFavorId>();;
        try {
            JSONArray array = new JSONArray(responseString);
            for (int i = 0; i < array.length(); i++) {
                JSONArray idObj = array.optJSONArray(i);
                // Index 0 holds the type code and index 1 the id; e.g. ["h","88"] becomes a
                // HOSPITAL with id "88".
                String tp = idObj.getString(0);
                RemoteFavorId favor = new RemoteFavorId();
                favor.id = idObj.getString(1);
                // Codes are matched case-insensitively: h means HOSPITAL, c means DISEASE, and any
                // other code falls back to DOCTOR.
                if (tp.equalsIgnoreCase("h")) {
                    favor.type = RemoteFavorId.FavorType.HOSPITAL;
                }
                else if (tp.equalsIgnoreCase("c")) {
                    favor.type = RemoteFavorId.FavorType.DISEASE;
                }else {
                    favor.type = RemoteFavorId.FavorType.DOCTOR;
                }
                ids.add(favor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON error returns null instead of a result, discarding the ids already read.
            return null;
        }
        return new WebOperationRequestResult(ids);
    }
}

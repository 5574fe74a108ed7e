/*
 * Adds or removes a favorite doctor, hospital or condition. The favor flag picks POST to add or
 * DELETE to remove, and the type picks the path.
 */
package me.garsavio.model.network.weboperations;

import android.content.Context;

import java.net.URLEncoder;

import me.garsavio.G7Annotation.Network.Http.G7HttpMethod;

public class AddFavorOperation extends WebGetOperation {

    public static final int DOCTOR = 1;

    public static final int HOSPITAL = 2;

    public static final int DISEASE = 3;

    private boolean favor;

    private String id;

    private int type;

    public AddFavorOperation(int id, int type, boolean favor, WebOperationCallback callback) {
        // An int id is formatted as decimal text, so 42 becomes "42".
        this(String.format("%d", id), type, favor, callback);
    }

    public AddFavorOperation(String id, int type, boolean favor, WebOperationCallback callback) {
        super(callback);
        // The id is URL-encoded once here, because buildUrlQuery pastes it straight into the path.
        this.id = URLEncoder.encode(id);
        this.type = type;
        this.favor = favor;
    }

    @Override
    public G7HttpMethod getMethod() {
        return favor ? G7HttpMethod.POST : G7HttpMethod.DELETE;
    }

    @Override
    public String buildUrlQuery() {
        // DOCTOR and HOSPITAL have their own paths; every other type, DISEASE included, falls to
        // the condition path. For example, type 3 with id 42 gives /api/favor/condition/42.
        return type == DOCTOR ? String.format("/api/favor/doctor/%s", id) :
            type == HOSPITAL ? String.format("/api/favor/hospital/%s", id) :
                String.format("/api/favor/condition/%s", id);
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String responseString) {
        return null;
    }

}

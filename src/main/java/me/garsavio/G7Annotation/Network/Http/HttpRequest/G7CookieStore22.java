package me.garsavio.G7Annotation.Network.Http.HttpRequest;

import android.content.Context;

/**
 * The cookie jar G7HttpClient gives the pre-API-9 cookie manager: the same persistent store as
 * G7CookieStore (statics included), typed as that manager's store.
 */
public class G7CookieStore22 extends G7CookieStore
        implements me.garsavio.G7Annotation.Network.Http.HttpRequest.OS.CookieStore {

    public G7CookieStore22(Context context) {
        super(context);
    }
}

// Stand-in for Play services' GoogleSignInOptions: sign-in options read back from their stored JSON.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleSignInOptions {
    private final JSONObject a;

    private GoogleSignInOptions(JSONObject json) {
        this.a = json;
    }

    public static GoogleSignInOptions fromJsonString(String json) throws JSONException {
        return new GoogleSignInOptions(new JSONObject(json));
    }
}

// Stand-in for Play services' GoogleSignInAccount: a signed-in account read back from its stored JSON.
package com.google.android.gms.auth.api.signin;

import org.json.JSONException;
import org.json.JSONObject;

public final class GoogleSignInAccount {
    private final JSONObject a;

    private GoogleSignInAccount(JSONObject json) {
        this.a = json;
    }

    public static GoogleSignInAccount fromJsonString(String json) throws JSONException {
        return new GoogleSignInAccount(new JSONObject(json));
    }
}

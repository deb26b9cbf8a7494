// Stands in for Play billing's SkuDetails: a product's details, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    /** The product id. */
    public final String a() {
        return json.optString("productId");
    }

    /** The formatted price. */
    public final String b() {
        return json.optString("price");
    }
}

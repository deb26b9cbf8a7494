// Stands in for Play billing's Purchase: a purchase read from its JSON, kept with its signature.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    /** The purchase JSON. */
    public final String a;
    /** Its signature. */
    public final String b;
    private final JSONObject json;

    public Purchase(String json, String signature) throws JSONException {
        this.a = json;
        this.b = signature;
        this.json = new JSONObject(json);
    }

    /** The product id. */
    public final String a() {
        return json.optString("productId");
    }

    /** The purchase time in milliseconds since the epoch. */
    public final long b() {
        return json.optLong("purchaseTime");
    }

    /** The purchase token. */
    public final String c() {
        return json.optString("token", json.optString("purchaseToken"));
    }

    public static class PurchasesResult {
        /** The purchases. */
        public final List<Purchase> a;
        /** The response code. */
        public final int b;

        PurchasesResult(int responseCode, List<Purchase> purchases) {
            this.a = purchases;
            this.b = responseCode;
        }
    }
}

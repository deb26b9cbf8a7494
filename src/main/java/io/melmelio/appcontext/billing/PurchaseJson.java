/*
 * Reads the integer purchaseState field from the JSON text a purchase holds in its field a. Any
 * parse or lookup failure becomes an unchecked RuntimeException whose message names the bad text
 * or key.
 */
package io.melmelio.appcontext.billing;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseJson {
    private static JSONObject parseJson(String data) {
        try {
            return new JSONObject(data);
        }
        catch (JSONException e) {
            throw new RuntimeException("Couldn't parse to JSON: " + data, e);
        }
    }

    private static int getIntField(JSONObject json, String field) {
        try {
            return json.getInt(field);
        }
        catch (JSONException e) {
            throw new RuntimeException("Couldn't get integer for key: " + field, e);
        }
    }

    /**
     * There is no default, so a purchase with missing or malformed JSON stops the caller instead
     * of reporting a state.
     */
    static int getPurchaseState(Purchase purchase) {
        JSONObject json = parseJson(purchase.a);
        return getIntField(json, "purchaseState");
    }

}

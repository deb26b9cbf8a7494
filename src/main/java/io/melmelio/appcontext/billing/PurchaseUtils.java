/*
 * Derives the user's pro level from a list of purchases and checks each purchase's signature.
 * proLevelOf considers only purchases that pass isValidPurchase. isValidPurchase rebuilds a public
 * key string from SignatureChecker's byte chunks and verifies the purchase signature with
 * SignatureVerifier. Missing input or any exception during verification gives false rather than an
 * error.
 */
package io.melmelio.appcontext.billing;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.Purchase;

import io.melmelio.appcontext.catalog.UpgradeProductCatalog;
import io.melmelio.appcontext.util.SignatureChecker;

import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class PurchaseUtils {

    /**
     * Returns 2, 1 or 0. A counted purchase of a SKU in proSubSkus returns 2 at once.
     * "appcontext.iap.pro" together with "appcontext.iap.upgrade.one" also gives 2, and
     * "appcontext.iap.pro" alone gives 1. Anything else, including a null or empty list, gives 0.
     * For example [upgrade.one] gives 0 and [pro, upgrade.one] gives 2.
     */
    static int proLevelOf(List<Purchase> list) {
        if (list != null && list.size() > 0) {
            new StringBuilder().append("getProLevelFromPurchaseList(), size: ").append(list.size());

            boolean isAdfree = false;
            boolean isUpgrade = false;
            for (Purchase purchase : list) {
                if (isValidPurchase(purchase)) {
                    try {
                        final JSONObject jsonPurchases = new JSONObject(purchase.a);
                        final String sku = purchase.a();

                        // Only purchases whose purchaseState is 0 are counted; all others are
                        // passed over.
                        boolean isCanceled = jsonPurchases.getInt("purchaseState") == 0;
                        boolean isProSku = isProSku(sku);

                        if (isCanceled) {
                            if (isProSku) {
                                new StringBuilder().append(sku).append(" is proSku.");
                                return 2;
                            } else if (sku.equals("appcontext.iap.pro")) {
                                isAdfree = true;
                                new StringBuilder().append(sku).append(" is adfree.");
                            } else if (sku.equals("appcontext.iap.upgrade.one")) {
                                isUpgrade = true;
                                new StringBuilder().append(sku).append(" is upgrade.");
                            }

                            if (isAdfree && isUpgrade) {
                                return 2;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (isAdfree) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Exact, case-sensitive match against each entry of UpgradeProductCatalog.proSubSkus.
     */
    public static boolean isProSku(String skuName) {
        for (String proSub : UpgradeProductCatalog.proSubSkus) {
            if (skuName.equals(proSub)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isValidPurchase(Purchase purchase) {
        PurchaseJson.getPurchaseState(purchase);
        // Validity rests only on verifying the two values passed as signedData and signature.
        return verifySignature(purchase.a, purchase.b);
    }

    private static boolean verifySignature(String signedData, String signature) {
        try {
            String publicKey = getPublicKey();

            // A null or empty data, key or signature fails before any key parsing, with an error
            // log.
            if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey)
                    || TextUtils.isEmpty(signature)) {
                Log.e("Security", "Purchase verification failed: missing data.");
                return false;
            }

            PublicKey key = SignatureVerifier.generatePublicKey(publicKey);
            return SignatureVerifier.verify(key, signedData, signature);
        } catch (Exception e) {
            new StringBuilder().append("Got an exception trying to validate a purchase: ").append(e);

            return false;
        }
    }

    private static String getPublicKey() {
        final StringBuilder publicKeyBuilder = new StringBuilder(392);
        // The key string is the chunks decoded as UTF-8 and joined in array order; a chunk that
        // throws while decoding is left out.
        for (byte[] cert : SignatureChecker.certificateChunks) {
            try {
                publicKeyBuilder.append(new String(cert, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return publicKeyBuilder.toString();
    }
}

package io.melmelio.appcontext.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import io.melmelio.appcontext.catalog.UpgradeProductCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Local cache of purchases, their signatures, prices and purchase history, each kept in its own
 * SharedPreferences file.
 */
public final class PurchaseStore {

    private static PurchaseStore instance;

    /**
     * Keys are the preference file names. Every lookup below assumes one of the four names
     * registered in the constructor.
     */
    Map<String, SharedPreferences> prefsByName = new HashMap<>(4);

    private PurchaseStore(Context context) {
        // The application context is held so the static instance does not keep an Activity alive.
        prefsByName.put("purchases", context.getApplicationContext()
                .getSharedPreferences("purchases", Context.MODE_PRIVATE));
        prefsByName.put("prices", context.getApplicationContext()
                .getSharedPreferences("prices", Context.MODE_PRIVATE));
        prefsByName.put("signatures", context.getApplicationContext()
                .getSharedPreferences("signatures", Context.MODE_PRIVATE));
        prefsByName.put("purchase_history", context.getApplicationContext()
                .getSharedPreferences("purchase_history", Context.MODE_PRIVATE));
    }

    /**
     * Gets a singleton PurchaseStore instance.
     */
    public static PurchaseStore getInstance(Context context) {
        // Later calls ignore their context argument and return the first instance.
        if (instance == null) {
            instance = new PurchaseStore(context);
        }
        return instance;
    }

    // GENERIC getters / saving

    /**
     * Gets all {@link SharedPreferences} entries for a pref name. If no preferences were
     * registered under that name this method will throw an exception.
     */
    @SuppressWarnings("unchecked")
    private Map<String, ?> getAllPrefs(String prefName) {
        return prefsByName.get(prefName).getAll();
    }

    /**
     * Gets a {@link SharedPreferences} value for a pref name and given key. If no preferences
     * were registered under that name this method will throw an exception.
     */
    private String getPref(String prefName, String key) {
        return prefsByName.get(prefName).getString(key, null);
    }

    /**
     * Stores a {@link SharedPreferences} value for a pref name and given key. If no preferences
     * were registered under that name this method will throw an exception.
     */
    final void putPref(String prefName, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefsByName.get(prefName).edit().putString(key, value).apply();
    }

    /**
     * Removes a {@link SharedPreferences} value for a pref name and given key. If no preferences
     * were registered under that name this method will throw an exception.
     */
    private void removePref(String prefName, String key) {
        prefsByName.get(prefName).edit().remove(key).apply();
    }

    // PRICES

    /**
     * Gets the currently stored prices of sku items, or the default prices if none are stored.
     */
    public final Map<String, String> getPrices() {
        Map<String, String> prices = (Map<String, String>) getAllPrefs("prices");
        // An empty stored map also falls back, so removing every price brings back the catalog
        // defaults. The default map itself is returned, so callers must not modify it.
        if (prices == null || prices.size() <= 0) {
            prices = UpgradeProductCatalog.prices;
        }
        return prices;
    }

    final void removePrices(Set<String> skus) {
        for (String sku : skus) {
            if (prefsByName.get("prices").contains(sku)) {
                removePref("prices", sku);
            }
        }
    }

    // PURCHASES

    private Set<String> getPurchaseIds() {
        return ((Map<String, String>) getAllPrefs("purchases")).keySet();
    }

    private void removePurchases(Set<String> purchaseIds) {
        for (String id : purchaseIds) {
            removePurchase(id);
        }
    }

    private void removePurchase(String purchaseId) {
        // An unknown id changes nothing.
        if (prefsByName.get("purchases").contains(purchaseId)) {
            removePref("purchases", purchaseId);
            // Signatures are stored under the same id as the purchase and must be removed with it.
            removePref("signatures", purchaseId);
        }
    }

    /**
     * Gets the pro level (0, 1 or 2) based on the stored valid purchases, after removing the
     * stored purchase matching the given sku.
     */
    final int getProLevelAfterRemoving(String sku) {
        Map<String, Purchase> purchases = getPurchases();
        // A null or empty sku skips removal and only computes the level.
        if (!TextUtils.isEmpty(sku)) {
            String purchaseToRemove = null;
            for (String purchaseId : purchases.keySet()) {
                Purchase p = purchases.get(purchaseId);
                // Only the first stored purchase whose c() matches is removed.
                if (sku.equals(p.c())) {
                    purchaseToRemove = purchaseId;
                    break;
                }
            }

            if (!TextUtils.isEmpty(purchaseToRemove)) {
                // there is a purchase for the given sku, so we remove it from the local store
                removePurchase(purchaseToRemove);
                // Also dropped from the in-memory map so the level below reflects the removal.
                purchases.remove(purchaseToRemove);
            }
        }
        return getProLevel2(purchases);
    }

    /**
     * Returns 2 for a valid purchased pro sku, or for both the ad free and upgrade skus. Returns 1
     * for the ad free sku alone, else 0. For example, ad free only gives 1, and ad free plus
     * upgrade gives 2.
     */
    public static int getProLevel2(Map<String, Purchase> purchases) {
        new StringBuilder().append("getProLevel(), checking ").append(purchases
                .size()).append(" purchases.");
        boolean hasadfree_sku_purchase = false;
        boolean hasupgrade_purchase = false;
        for (String purchaseId : purchases.keySet()) {
            Purchase purchase = purchases.get(purchaseId);
            // validity check
            if (PurchaseUtils.isValidPurchase(purchase)) {
                new StringBuilder().append(purchaseId).append(" is valid. ");
                // A purchaseState of 0 counts as purchased and any other value is skipped. A
                // missing field throws.
                boolean purchased = PurchaseJson.getPurchaseState(purchase) == 0;
                boolean isProSku = PurchaseUtils.isProSku(purchaseId);
                if (purchased) {
                    // pro sku purchase level
                    if (isProSku) {
                        new StringBuilder().append(purchaseId).append(" is pro.");
                        // Stop early, since nothing can raise the level above 2.
                        return 2;
                    }
                    // ad free sku purchase level, we can continue checking to see if we find a pro
                    // sku purchase
                    else if (purchaseId.equals(UpgradeProductCatalog.SKU_ADFREE)) {
                        new StringBuilder().append(purchaseId).append(" is adfree.");
                        hasadfree_sku_purchase = true;
                    }
                    // upgrade, counts as pro together with the ad free sku
                    else if (purchaseId.equals(UpgradeProductCatalog.SKU_UPGRADE_TO_PRO)) {
                        new StringBuilder().append(purchaseId).append(" is upgrade.");
                        hasupgrade_purchase = true;
                    }
                    // Checked after every purchase so the pair is found whatever the map order.
                    if (hasadfree_sku_purchase && hasupgrade_purchase) {
                        return 2;
                    }
                }
            }
            else {
                new StringBuilder().append(purchaseId).append(" is not valid. ");
            }
        }
        // The upgrade sku alone gives no level.
        return hasadfree_sku_purchase ? 1 : 0;
    }

    /**
     * Stores each valid purchase under a(), then deletes stored ids absent from the new ids. An
     * empty list therefore clears every stored purchase, and invalid ones are dropped too.
     */
    final void syncPurchases(List<Purchase> newPurchases) {
        Set<String> newPurchaseIds = new HashSet<>(newPurchases.size());
        for (Purchase purchase : newPurchases) {
            // validity check
            if (PurchaseUtils.isValidPurchase(purchase)) {
                newPurchaseIds.add(purchase.a());
                putPref("purchases", purchase.a(), purchase.a);
                putPref("signatures", purchase.a(), purchase.b);
            }
        }


        // Read after the puts, so the ids just written are included and then kept by removeAll.
        Set<String> oldPurchaseIds = getPurchaseIds();

        // which stored purchases are no longer present?
        oldPurchaseIds.removeAll(newPurchaseIds);
        removePurchases(oldPurchaseIds);
    }

    /**
     * Rebuilds each entry from its stored JSON and signature. Entries that fail to parse are
     * printed and left out.
     */
    public final Map<String, Purchase> getPurchases() {
        Set<String> purchaseIds = getPurchaseIds();
        Map<String, Purchase> purchasesResult = new HashMap<>(purchaseIds.size());
        for (String purchaseId : purchaseIds) {
            try {
                String jsonString = getPref("purchases", purchaseId);
                String signatureString = getPref("signatures", purchaseId);
                purchasesResult.put(purchaseId, new Purchase(jsonString, signatureString));
            } catch (JSONException jsone) {
                jsone.printStackTrace();
            }
        }
        return purchasesResult;
    }

    public final List<Purchase> getPurchaseHistory() {

        Map<String, String> purchaseHistoryJson = (Map<String, String>) getAllPrefs
                ("purchase_history");
        List<Purchase> purchases = new ArrayList<>(purchaseHistoryJson
                .size());

        for (String ph : purchaseHistoryJson.keySet()) {
            try {
                String jsonString = purchaseHistoryJson.get(ph);
                // History entries have no stored signature, so an empty string is passed.
                purchases.add(new Purchase(jsonString, ""));
            }
            catch (JSONException jsone) {
                jsone.printStackTrace();
            }
        }
        return purchases;
    }
}

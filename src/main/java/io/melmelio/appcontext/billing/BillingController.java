/*
 * Receives billing callbacks from BillingManager and turns them into app state. It recomputes the
 * pro level from purchases and passes it to the hosting activity through BillingProvider, and
 * stores prices and purchase history in PurchaseStore. It shows a toast when a purchase flow
 * fails. The hosting activity must implement BillingProvider, which also supplies the
 * BillingManager. Every handler fetches PurchaseStore with the same activity.
 */
package io.melmelio.appcontext.billing;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.SkuDetails;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BillingController implements BillingManager.BillingListener {

    public Activity activity;
    /**
     * Optional extra receiver for purchase history; it is called only for status 0 with a non-null
     * list, and only after that list has been sorted and saved.
     */
    public PurchaseHistoryResponseListener historyListener;
    private BillingProvider provider;

    public BillingController(Activity activity) {
        super();

        try {
            // The cast is the check that the activity implements BillingProvider; on failure a new
            // ClassCastException naming the activity is thrown instead.
            provider = (BillingProvider) activity;
            this.activity = activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement BillingProvider!");
        }
    }


    public BillingManager getBillingManager() {
        return provider.getBillingManager();
    }

    /**
     * From {@link BillingManager.BillingListener}
     *
     * @param statusCode a response code, 0 in case of success
     * @param token the consumed purchase token
     */
    @Override
    public void onConsumed(int statusCode, String token) {
        new StringBuilder().append("onConsumeFinished(), result: ").append(statusCode).append(", token: ").append(token);
        // Only status 0 changes state; the new level comes from PurchaseStore after the consumed
        // token is dropped from it, not from a fresh purchase list.
        if (statusCode == 0) {
            // Successfully consumed.
            final int newLevel =
                    PurchaseStore.getInstance(activity).getProLevelAfterRemoving(token);
            provider.setProLevel(newLevel);
        }
    }

    /**
     * From {@link BillingManager.BillingListener}
     *
     * @param purchaseList List of all relevant purchases
     */
    @Override
    public void onPurchasesUpdated2(List<Purchase> purchaseList) {
        // The level is computed from the list before it is stored; proLevelOf returns 0 for a null
        // or empty list.
        int newLevel = PurchaseUtils.proLevelOf(purchaseList);

        new StringBuilder().append("onPurchasesUpdated(), proLevel: ").append(newLevel).append(", size: ").append(purchaseList.size());
        PurchaseStore store = PurchaseStore.getInstance(activity);
        store.syncPurchases(purchaseList);

        provider.setProLevel(newLevel);
    }

    /**
     * From {@link BillingManager.BillingListener}
     *
     * @param skuDetailsList List of Downloaded SKUs
     */
    @Override
    public void onSkuDetails(List<SkuDetails> skuDetailsList) {
        PurchaseStore store = PurchaseStore.getInstance(activity);

        final int prefsCount = skuDetailsList.size();
        final Set<String> skuSet = new HashSet<>(prefsCount);

        // Each SKU's price is saved in the prices group and its id collected, so the next step can
        // tell which stored prices did not come back in this response.
        for (SkuDetails skuDetails : skuDetailsList) {
            final String sku = skuDetails.a();
            final String price = skuDetails.b();

            skuSet.add(sku);
            store.putPref("prices", sku, price);
        }
        // Stored prices whose SKU is missing from this response are removed, so the saved prices
        // follow the latest response; SkuDetailsForwarder passes only non-empty lists here.
        Set<String> prices = store.getPrices().keySet();
        prices.removeAll(skuSet);
        store.removePrices(prices);

        // A second pass builds the map handed to the provider, keyed the same way as the stored
        // prices.
        final Map<String, String> priceStrings = new HashMap<>(skuDetailsList.size());
        for (SkuDetails skuDetails : skuDetailsList) {
            priceStrings.put(skuDetails.a(), skuDetails.b());
        }

        provider.onPricesLoaded(priceStrings);
    }

    /**
     * From {@link BillingManager.BillingListener}
     *
     * @param statusCode a response code, non-zero
     * @param params {@link BillingFlowParams}
     */
    @Override
    public void onPurchaseError(int statusCode, BillingFlowParams params) {
        Toast.makeText(activity,
                "There was an error purchasing " + params.a +
                        ". Error code: " + statusCode, Toast.LENGTH_LONG).show();
    }

    /**
     * From {@link BillingManager.BillingListener}
     *
     * @param statusCode a response code, 0 in case of success
     * @param purchaseList List of all purchases from purchase history
     */
    @Override
    public void onPurchaseHistory(int statusCode, List<Purchase> purchaseList) {
        // A failed query or a null list leaves the stored history untouched and historyListener is
        // not called.
        if (statusCode != 0 || purchaseList == null) {
            return;
        }

        PurchaseStore store = PurchaseStore.getInstance(activity);

        new StringBuilder().append("updatePurchaseHistory(), size: ").append(purchaseList.size());
        // Sorted by PurchaseComparator, which is given the store, so the write order below depends
        // on the store's data.
        Collections.sort(purchaseList, new PurchaseComparator(store));

        SharedPreferences.Editor editor = store.prefsByName.get("purchase_history").edit();
        // Clearing first drops entries from earlier queries that are absent from this list; apply
        // then writes the new set asynchronously.
        editor.clear();
        for (Purchase purchase : purchaseList) {
            new StringBuilder().append("signature: ").append(purchase.b);
            editor.putString(String.valueOf(purchase.b()), purchase.a);
        }
        editor.apply();

        if (historyListener != null) {
            historyListener.onPurchaseHistoryResponse(statusCode, purchaseList);
        }
    }
}

/*
 * Forwards purchase history responses from the billing client to the manager's listener unchanged,
 * code and list included, so BillingController.onPurchaseHistory alone decides how failures and
 * null lists are handled.
 */
package io.melmelio.appcontext.billing;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.List;

public final class PurchaseUpdateListener implements PurchaseHistoryResponseListener {

    final BillingManager manager;

    public PurchaseUpdateListener(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases) {
        manager.listener.onPurchaseHistory(responseCode, purchases);
    }
}

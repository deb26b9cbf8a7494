/*
 * Runnable queued by BillingManager.queryPurchaseHistory that asks the client for the in-app
 * purchase history and hands the answer to the given listener, there a PurchaseUpdateListener.
 */
package io.melmelio.appcontext.billing;

import com.android.billingclient.api.PurchaseHistoryResponseListener;

public final class QueryPurchasesTask implements Runnable {

    final BillingManager manager;
    final PurchaseHistoryResponseListener listener;

    public QueryPurchasesTask(BillingManager manager, PurchaseHistoryResponseListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void run() {
        manager.client.queryPurchaseHistoryAsync("inapp", listener);
    }
}

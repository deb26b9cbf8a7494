/*
 * Runnable that queries the client's current in-app purchases synchronously and, when result.b is
 * 0, replaces the manager's list through onPurchasesUpdated, so validation, listener notification
 * and donation consumption run as for new purchases.
 */
package io.melmelio.appcontext.billing;

import com.android.billingclient.api.Purchase;

public final class ReloadPurchasesTask implements Runnable {

    final BillingManager manager;

    public ReloadPurchasesTask(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        System.currentTimeMillis();
        final Purchase.PurchasesResult result = manager.client.queryPurchases("inapp");
        if (manager.client == null || result.b != 0) {
            new StringBuilder()
                    .append("Billing client was null or result code (")
                    .append(result.b)
                    .append(") was bad - quitting");
            return;
        }
        // Clearing first stops onPurchasesUpdated, which only appends, from listing the same
        // purchases twice.
        manager.purchases.clear();
        manager.onPurchasesUpdated(0, result.a);
    }
}

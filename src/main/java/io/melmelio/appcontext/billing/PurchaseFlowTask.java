/*
 * Runnable for BillingManager.whenConnected that launches the billing flow with the given params
 * on the manager's activity, records the result in lastFlowResult, and reports any non-zero result
 * through onPurchaseError.
 */
package io.melmelio.appcontext.billing;

import com.android.billingclient.api.BillingFlowParams;

public final class PurchaseFlowTask implements Runnable {

    final BillingManager manager;
    final BillingFlowParams params;

    public PurchaseFlowTask(BillingManager manager, BillingFlowParams params) {
        this.manager = manager;
        this.params = params;
    }

    @Override
    public final void run() {
        manager.lastFlowResult = manager.client.launchBillingFlow(manager.activity, params);
        if (manager.lastFlowResult != 0) {
            manager.listener.onPurchaseError(manager.lastFlowResult, params);
        }
    }

}

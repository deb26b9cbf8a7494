/*
 * Runnable that starts one asynchronous SKU details query on the manager's client with the given
 * params and listener. Like the other tasks here it does not check the connection itself;
 * BillingManager.whenConnected holds Runnables until setup succeeds.
 */
package io.melmelio.appcontext.billing;

import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

public final class SkuDetailsQueryTask implements Runnable {

    final BillingManager manager;
    final SkuDetailsParams params;
    final SkuDetailsResponseListener listener;

    public SkuDetailsQueryTask(BillingManager manager, SkuDetailsParams params, SkuDetailsResponseListener listener) {
        this.manager = manager;
        this.params = params;
        this.listener = listener;

    }

    @Override
    public final void run() {
        manager.client.querySkuDetailsAsync(params, listener);
    }

}

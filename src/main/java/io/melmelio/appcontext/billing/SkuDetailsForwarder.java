/*
 * Passes SKU detail results to the manager's listener only when the code is 0 and the list is
 * non-null and non-empty. Any other response is dropped silently, so BillingController keeps its
 * stored prices.
 */
package io.melmelio.appcontext.billing;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

public final class SkuDetailsForwarder implements SkuDetailsResponseListener {

    final BillingManager manager;

    public SkuDetailsForwarder(BillingManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
        if (responseCode == 0 && skuDetailsList != null && skuDetailsList.size() > 0) {
            manager.listener.onSkuDetails(skuDetailsList);
        }
    }
}

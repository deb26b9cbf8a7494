package io.melmelio.appcontext.billing;

import java.util.Map;

/**
 * Must be implemented by the Activity passed to BillingController, which casts it and throws
 * ClassCastException otherwise.
 */
public interface BillingProvider {

    /**
     * Sets the user's pro level
     *
     * @param newLevel new pro level for the current user
     */
    void setProLevel(int newLevel);

    /**
     * Notifies the provider of the prices.
     *
     * @param prices Map of SKU product IDs and prices (which are formatted prices including
     *               currency code and symbol, for example "CHF 3.95")
     */
    void onPricesLoaded(Map<String, String> prices);

    /**
     * Provides the billing manager needed by {@link BillingController}
     *
     * @return a BillingManager instance
     */
    BillingManager getBillingManager();

}

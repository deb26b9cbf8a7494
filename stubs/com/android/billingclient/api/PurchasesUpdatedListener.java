// Stands in for Play billing's PurchasesUpdatedListener: told of purchases made or updated.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}

// Stands in for Play billing's PurchaseHistoryResponseListener: told the purchase history found.
package com.android.billingclient.api;

import java.util.List;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchases);
}

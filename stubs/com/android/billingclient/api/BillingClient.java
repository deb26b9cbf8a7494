// Stands in for Play billing's BillingClient, a client of the Play store's billing service. There is
// no store here, so it answers as for an unpaid user: it connects, owns nothing, knows no product
// details, and a purchase flow or a consume fails with the store's error code. Callbacks that the
// real client delivers asynchronously are posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    /** Response code of the real client: billing is not available. */
    static final int BILLING_UNAVAILABLE = 3;
    /** Response code of the real client: the item is not owned. */
    static final int ITEM_NOT_OWNED = 8;

    /**
     * Test hook: when set, queryPurchases and queryPurchaseHistoryAsync answer with these
     * purchases. Only tests set it.
     */
    public static List<Purchase> ownedForTest;

    private final Handler handler = new Handler(Looper.getMainLooper());

    BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        /** Told of purchases; never called here, as no purchase can be made. */
        public PurchasesUpdatedListener b;

        Builder() {
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(0);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(0, owned());
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<Purchase> history = owned();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(0, history);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(0, new ArrayList<SkuDetails>());
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        return BILLING_UNAVAILABLE;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(ITEM_NOT_OWNED, purchaseToken);
            }
        });
    }

    private static List<Purchase> owned() {
        List<Purchase> list = new ArrayList<>();
        if (ownedForTest != null) {
            list.addAll(ownedForTest);
        }
        return list;
    }
}

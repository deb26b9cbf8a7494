/*
 * Wraps a BillingClient connection and holds work back until it is ready. The constructor starts
 * connecting at once. whenConnected runs a Runnable immediately when connected, queues it while an
 * attempt is in flight, and otherwise starts a new connection that runs it on success. The task
 * classes in this package read client, activity, listener and purchases directly. Signature-valid
 * purchases collect in purchases and go to BillingListener, and a token is sent for consumption at
 * most once.
 */
package io.melmelio.appcontext.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class BillingManager implements PurchasesUpdatedListener {

    BillingListener listener;

    BillingClient client;
    Activity activity;
    /**
     * connected is set only on a successful setup and cleared on disconnect; connecting is reset
     * after every setup result, success or not.
     */
    boolean connected;
    boolean connecting;
    int responseCode;
    /**
     * Written by PurchaseFlowTask with the latest launchBillingFlow result.
     */
    int lastFlowResult;

    /**
     * Accumulated valid purchases; onPurchasesUpdated only appends, and ReloadPurchasesTask clears
     * it before a full reload.
     */
    List<Purchase> purchases;
    /**
     * Runnables queued while a connection attempt is running; drained after a successful setup.
     */
    List<Runnable> pendingActions;

    /**
     * Tokens already sent for consumption; created on the first consumePurchase call.
     */
    private Set<String> requestedSkus;

    public BillingManager(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;

        BillingClient.Builder builder = BillingClient.newBuilder(this.activity);
        builder.b = this;
        client = builder.build();

        purchases = new ArrayList<>();
        pendingActions = new ArrayList<>();

        // The initial connection has nothing of its own to run, but queued actions are still
        // drained when it succeeds.
        connect(new Runnable() {
            @Override
            public final void run() {
                // Nothing to do after the initial connection.
            }
        });
    }

    @Override
    public final void onPurchasesUpdated(int responseCode, List<Purchase> purchases2) {
        // A non-zero code or a null list is ignored with no listener call; otherwise the listener
        // gets the whole accumulated list, not just this batch.
        if (responseCode == 0 && purchases2 != null) {
            for (Purchase purchase : purchases2) {
                if (PurchaseUtils.isValidPurchase(purchase)) {
                    purchases.add(purchase);
                }
            }
            listener.onPurchasesUpdated2(purchases);
            // Purchases whose a() value contains "donation" are consumed by their c() value;
            // consumePurchase drops repeats, so walking the accumulated list again does not
            // consume twice.
            for (Purchase purchase : purchases) {
                if (purchase.a().contains("donation")) {
                    consumePurchase(purchase.c());
                }
            }
        }
    }

    private void connect(Runnable onConnected) {
        connecting = true;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public final void onBillingSetupFinished(int responseCode) {
                // On success onConnected runs before the queued actions; on failure the queue is
                // kept and connected stays false, so the next whenConnected call starts another
                // connection.
                if (responseCode == 0) {
                    connected = true;
                    if (onConnected != null) {
                        onConnected.run();
                    }


                    for (Iterator<Runnable> iterator = pendingActions.iterator();
                         iterator.hasNext(); ) {
                        Runnable runnable = iterator.next();
                        // Null entries are skipped and stay in the list; each non-null entry is
                        // removed after it runs.
                        if (runnable != null) {
                            runnable.run();
                            iterator.remove();
                        }
                    }
                }
                connecting = false;
                BillingManager.this.responseCode = responseCode;
            }

            @Override
            public final void onBillingServiceDisconnected() {
                connected = false;
            }
        });
    }

    /**
     * Runs a command once the billing service is connected.
     *
     * @param runnable The command to be run
     */
    public final void whenConnected(Runnable runnable) {
        // For example, a call made before the first setup finishes is queued and runs once from
        // the drain loop when setup returns 0.
        if (connected) {
            runnable.run();
        } else if (connecting) {
            pendingActions.add(runnable);
        } else {
            connect(runnable);
        }
    }

    public final void queryPurchaseHistory() {
        whenConnected(new QueryPurchasesTask(this, new PurchaseUpdateListener(this)));
    }

    public final void consumePurchase(final String token) {
        // A seen token returns early, and tokens are never removed, so a failed consume is not
        // retried by this manager.
        if (requestedSkus == null) {
            requestedSkus = new HashSet<>();
        } else if (requestedSkus.contains(token)) {
            return;
        }

        requestedSkus.add(token);

        final ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public final void onConsumeResponse(int result, String purchaseToken) {
                listener.onConsumed(result, purchaseToken);
            }
        };


        Runnable action = new Runnable() {
            @Override
            public final void run() {
                client.consumeAsync(token, consumeResponseListener);
            }
        };
        whenConnected(action);
    }

    /**
     * Implemented by BillingController; onPurchasesUpdated2 receives the accumulated purchases
     * list.
     */
    public interface BillingListener {
        void onPurchasesUpdated2(List<Purchase> purchaseList);

        void onPurchaseHistory(int resultCode, List<Purchase> purchaseList);

        void onConsumed(int resultCode, String token);

        void onPurchaseError(int resultCode, BillingFlowParams params);

        void onSkuDetails(List<SkuDetails> details);
    }
}

/*
 * Checks the billing rules of PurchaseStore, PurchaseUtils and BillingManager under Robolectric,
 * using purchases whose signatures can't be verified, so none of them may raise the pro level.
 * Each test starts from a fresh PurchaseStore singleton bound to the test application. Purchases
 * reach the code in one of two ways: written straight into the store's preferences through
 * stored(...), or listed for MainActivity's start through the static BillingClient.ownedForTest.
 * The manager test shows that work handed to BillingManager waits until the main looper is idled
 * and then runs in a fixed order.
 */
package io.melmelio.appcontext.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import io.melmelio.appcontext.Statics;
import io.melmelio.appcontext.R;
import io.melmelio.appcontext.activities.MainActivity;
import io.melmelio.appcontext.catalog.UpgradeProductCatalog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {

    private Application app;
    private PurchaseStore store;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Gives the app's own package one signature before any store is built, so every test runs
        // with the same package signing state.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1})};
        // The store is a process-wide singleton; give each test one over this test's application.
        Statics.clear(PurchaseStore.class, "instance");
        // Built after the singleton is cleared, so the assertions on store after start() rely on
        // MainActivity working with this same instance.
        store = PurchaseStore.getInstance(app);
    }

    @After
    public void tearDown() {
        // ownedForTest is static, so it is reset here to keep one test's listed purchases out of
        // the next test's start().
        BillingClient.ownedForTest = null;
    }

    /** A purchase whose signature the app's key can't verify, as a forged one would be. */
    private static Purchase unverifiable(String sku, String token) throws Exception {
        // Product and token go into the purchase JSON with purchaseState 0, and every purchase
        // built here gets the same fixed signature string.
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}",
                "c2lnbmF0dXJl");
    }

    /**
     * Writes the purchase into the purchases and signatures preferences under the same a() key;
     * the signature assertions below check that both entries are added and removed together.
     */
    private void stored(Purchase purchase) {
        store.putPref("purchases", purchase.a(), purchase.a);
        store.putPref("signatures", purchase.a(), purchase.b);
    }

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class))
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void unverifiablePurchasesGiveNoLevel() throws Exception {
        Purchase pro = unverifiable("appcontext.iap.pro.two", "t1");
        // Neither purchase counts, although both have pro product IDs, so an unverifiable
        // signature alone keeps the level at 0, for a list as well as for a map.
        assertEquals(0, PurchaseUtils.proLevelOf(Arrays.asList(pro, unverifiable("appcontext.iap.pro", "t2"))));
        assertEquals(0, PurchaseStore.getProLevel2(Collections.singletonMap(pro.a(), pro)));
        // isProSku accepts appcontext.iap.pro.two but rejects both the bare appcontext.iap.pro and
        // a donation ID with the same suffix.
        assertTrue(PurchaseUtils.isProSku("appcontext.iap.pro.two"));
        assertFalse(PurchaseUtils.isProSku("appcontext.iap.pro"));
        assertFalse(PurchaseUtils.isProSku("appcontext.iap.donation.two"));

        // A consumed token takes its stored purchase (and signature) out of the store.
        stored(pro);
        stored(unverifiable("appcontext.iap.donation.one", "t3"));
        // Removing by token t1 drops the stored pro.two purchase; the level of what is left is
        // still 0 because nothing left verifies.
        assertEquals(0, store.getProLevelAfterRemoving("t1"));
        assertEquals(Collections.singleton("appcontext.iap.donation.one"), store.getPurchases().keySet());
        // The signature stored under the same key goes too, so the two preferences stay in step.
        assertFalse(store.prefsByName.get("signatures").contains("appcontext.iap.pro.two"));
    }

    @Test
    public void startDropsStoredPurchasesTheStoreNoLongerListsAndKeepsCachedPrices() throws Exception {
        stored(unverifiable("appcontext.iap.pro.two", "t1"));
        store.putPref("prices", "appcontext.iap.pro", "CHF 1.10");
        // The store lists only a purchase that can't be verified.
        BillingClient.ownedForTest = Collections.singletonList(unverifiable("appcontext.iap.pro.five", "t2"));

        // start() runs setup and then idles the main looper, so the work MainActivity posted while
        // starting has run before the assertions.
        MainActivity activity = start();
        assertEquals(0, activity.proLevel);
        // The stored t1 purchase is missing from what the store lists, so the start removes it;
        // the listed pro.five purchase can't be verified and is not kept either, which leaves
        // purchases and signatures both empty.
        assertTrue(store.getPurchases().isEmpty());
        assertTrue(store.prefsByName.get("signatures").getAll().isEmpty());
        // No product details come back, so the cached price stays in use.
        assertEquals("No ad could be shown. Tap here to remove the ads for CHF 1.10.",
                ((TextView) activity.findViewById(R.id.textview_ad_iap_alternative)).getText().toString());

        // Fresh details replace the prices; a product missing from them loses its stored price.
        activity.billingHelper.onSkuDetails(Collections.singletonList(
                new SkuDetails("{\"productId\":\"appcontext.iap.pro.two\",\"price\":\"CHF 2.20\"}")));
        // The cached price for appcontext.iap.pro was not in the fresh details, so it is dropped;
        // the store and the activity's iapPrices both hold only the new entry.
        assertEquals(Collections.singletonMap("appcontext.iap.pro.two", "CHF 2.20"), store.getPrices());
        assertEquals(Collections.singletonMap("appcontext.iap.pro.two", "CHF 2.20"), activity.iapPrices);
        assertEquals("No ad could be shown. Tap here to remove the ads for null.",
                ((TextView) activity.findViewById(R.id.textview_ad_iap_alternative)).getText().toString());
        // With nothing stored, the catalog prices are the fallback.
        store.removePrices(Collections.singleton("appcontext.iap.pro.two"));
        // assertSame: once no stored price is left, getPrices returns the catalog's own prices
        // object, not a copy of it.
        assertSame(UpgradeProductCatalog.prices, store.getPrices());
    }

    @Test
    public void managerQueuesWorkUntilConnectedAndConsumesATokenOnce() {
        MainActivity activity = start();
        final List<String> log = new ArrayList<>();
        // Logs every callback as a short string, so the order and number of callbacks can be
        // checked in a single assertion.
        BillingManager manager = new BillingManager(activity, new BillingManager.BillingListener() {
            public void onPurchasesUpdated2(List<Purchase> list) { log.add("purchases " + list.size()); }
            public void onPurchaseHistory(int code, List<Purchase> list) { log.add("history " + code); }
            public void onConsumed(int code, String token) { log.add("consumed " + code + " " + token); }
            public void onPurchaseError(int code, BillingFlowParams params) { log.add("error " + code + " " + params.a); }
            public void onSkuDetails(List<SkuDetails> details) { log.add("details"); }
        });
        BillingFlowParams params = new BillingFlowParams();
        params.a = "appcontext.iap.pro";
        manager.whenConnected(new PurchaseFlowTask(manager, params));
        // The same token is consumed twice, yet only one consumed entry reaches the log.
        manager.consumePurchase("t1");
        manager.consumePurchase("t1");
        manager.whenConnected(new ReloadPurchasesTask(manager));
        // Nothing has run yet: every request waits for the connection, which completes only when
        // the main looper is idled.
        assertTrue(log.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        // Once connected, the queued work reports in this order: the purchase flow gives error 3
        // for its product, the reload gives an empty purchase list, and the single consume of t1
        // gives code 8.
        assertEquals(Arrays.asList("error 3 appcontext.iap.pro", "purchases 0", "consumed 8 t1"), log);
        // Once connected, work runs at once.
        manager.whenConnected(new PurchaseFlowTask(manager, params));
        // The fourth entry appears without idling, because the manager is already connected and
        // runs the task at once.
        assertEquals("error 3 appcontext.iap.pro", log.get(3));
    }
}

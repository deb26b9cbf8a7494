/*
 * Base activity for the app's screens: it sets up the shared layout and toolbar, tracks the user's
 * purchase level in proLevel, and chooses between a banner ad footer and an in-app-purchase text
 * footer. onStart reads the cached purchase level and prices from PurchaseStore, then queues a
 * purchase reload and a SKU details query on the BillingManager through whenConnected. Results
 * come back through the BillingProvider callbacks setProLevel and onPricesLoaded, which update
 * proLevel or iapPrices and call refreshOptions. refreshOptions rebuilds the options menu and
 * either hides both footers or calls showAd. Purchase dialogs open from the menu or the ad footer,
 * and a chosen product starts a billing flow in onAction.
 */
package io.melmelio.appcontext.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.internal.abx;
import com.google.android.gms.internal.acd;
import com.google.android.gms.internal.acg;
import com.google.android.gms.internal.aef;
import com.google.android.gms.internal.aeg;
import com.google.android.gms.internal.le;

import io.melmelio.appcontext.AppDialogs;
import io.melmelio.appcontext.R;
import io.melmelio.appcontext.billing.BillingController;
import io.melmelio.appcontext.billing.BillingManager;
import io.melmelio.appcontext.billing.ReloadPurchasesTask;
import io.melmelio.appcontext.billing.SkuDetailsForwarder;
import io.melmelio.appcontext.billing.SkuDetailsQueryTask;
import io.melmelio.appcontext.billing.PurchaseFlowTask;
import io.melmelio.appcontext.billing.BillingProvider;
import io.melmelio.appcontext.billing.PurchaseStore;
import io.melmelio.appcontext.catalog.ProductCatalog;
import io.melmelio.appcontext.catalog.UpgradeProductCatalog;
import io.melmelio.appcontext.util.AppPreferences;
import io.melmelio.appcontext.util.BugReportHelper;
import io.melmelio.appcontext.util.SignatureChecker;
import io.melmelio.appcontext.util.ToolbarTinter;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HostActivity extends AppCompatActivity implements AppDialogs.DialogButtonListener, AppDialogs.SelectionListener, BillingProvider {
    // Purchase management
    public BillingController billingHelper;
    /**
     * Every assignment in this class stores only 0 or 2, because any positive level collapses to
     * 2. The menu still tests for exactly 1 to show the upgrade item.
     */
    public int proLevel = 0; // A single var keeps track what state the user has, regarding IAP's
    /**
     * Read from the "billing_environment" intent extra in onStart, with -1 when it is absent, and
     * passed on to every activity started from here.
     */
    private int billingEnvironment;
    // Billing components
    private BillingManager purchaseManager;
    /**
     * Once true, showAd shows the alternative footer instead of loading a banner. It is set when
     * the footer has zero height or is not visible at focus time, or when an ad fails to load.
     * Nothing in this class sets it back to false.
     */
    private boolean adBlocked = false;
    private boolean reserved = false;
    // Remember parent activity
    public String parentActivity;

    public String proPrice = "$ 0.99";

    /**
     * Maps each SKU to its display price. It starts as ProductCatalog.prices, is replaced by the
     * cached prices in onStart, and is replaced again when onPricesLoaded delivers fresh ones.
     */
    public Map<String, String> iapPrices = ProductCatalog.prices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new StringBuilder().append(getClass().getSimpleName()).append(" created, is root: ").append(isTaskRoot());

        AppPreferences preferences = AppPreferences.getInstance(this);
        // The flag defaults to true when it is missing, and it is written false on every create.
        // As a result the default ignore list is loaded only on the first launch.
        if (preferences.getBoolean(
                "io.melmelio.appcontext.SHARED_PREF_FILENAME_GENERAL",
                "io.melmelio.appcontext.PREF_KEY_FIRST_USE", true)) {
            preferences.loadDefaultIgnoreList(this);
        }
        preferences.getFile("io.melmelio.appcontext.SHARED_PREF_FILENAME_GENERAL").prefs.edit()
                .putBoolean("io.melmelio.appcontext.PREF_KEY_FIRST_USE", false).apply();

        setContentView(R.layout.activity_base);

        billingHelper = new BillingController(this);
        // getBillingManager returns this instance to BillingProvider callers, while onStart
        // reaches a manager through billingHelper.getBillingManager().
        purchaseManager = new BillingManager(this, billingHelper);

        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        getDelegate().setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().d();

        ToolbarTinter.tintToolbarIcons(toolbar, this);

        // Use the right parent
        parentActivity = getIntent().getStringExtra("parent_activity");
        new StringBuilder("parent: ").append(parentActivity);
        // The up arrow is enabled only for a parent named in the parent_activities_gopro array. A
        // null parent never matches.
        if (isKnownParent(parentActivity)) {
            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } else {
            new StringBuilder("parent ").append(parentActivity).append(" is unknown!");
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Get cached Pro level value
        BillingController controller = billingHelper;
        // Any positive cached level becomes 2, so a cached level of 1 still gives proLevel 2 and
        // hides the ads before the reload finishes.
        int cachedProLevel = PurchaseStore.getProLevel2(PurchaseStore.getInstance(controller.activity).getPurchases());
        BillingManager manager = controller.getBillingManager();
        manager.whenConnected(new ReloadPurchasesTask(manager));
        proLevel = (cachedProLevel > 0) ? 2 : 0;
        new StringBuilder("Got cached proLevel: ").append(proLevel);
        // Take the cached prices and query the details of all products
        BillingController pricesController = billingHelper;
        Map<String, String> cachedPrices = PurchaseStore.getInstance(pricesController.activity).getPrices();
        BillingManager skuManager = pricesController.getBillingManager();
        // The params are filled with every SKU in UpgradeProductCatalog.allSkusWithUpgrade and the
        // "inapp" type. The query is then handed to whenConnected with a SkuDetailsForwarder as
        // its listener.
        List skus = Arrays.asList(UpgradeProductCatalog.allSkusWithUpgrade);
        SkuDetailsForwarder listener = new SkuDetailsForwarder(skuManager);
        SkuDetailsParams.a paramsBuilder = new SkuDetailsParams.a((byte) 0);
        paramsBuilder.a.b = skus;
        paramsBuilder.a.a = "inapp";
        SkuDetailsParams skuParams = paramsBuilder.a;
        skuManager.whenConnected(new SkuDetailsQueryTask(skuManager, skuParams, listener));
        // The cached prices are used right away, so dialogs and the footer show a price until
        // onPricesLoaded replaces them.
        iapPrices = cachedPrices;

        final Bundle extras = getIntent().getExtras();
        // Missing extras and a missing key both give -1.
        billingEnvironment = (extras != null) ? extras.getInt("billing_environment", -1) : -1;
        new StringBuilder("Billing environment is ").append(billingEnvironment);

        // Runs after proLevel and iapPrices are set from the cache, so the first menu and footer
        // reflect the cached state.
        refreshOptions();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        final View containerView = findViewById(R.id.layout_persistent_footer);
        new StringBuilder("containerHeight = ").append(containerView.getHeight());
        // Runs on every focus change, including when focus is lost. A free user whose footer has
        // no height or is hidden is treated as ad-blocked, and showAd then switches to the text
        // footer.
        if (proLevel <= 0 && (containerView.getHeight() == 0 || containerView.getVisibility() != View.VISIBLE)) {
            adBlocked = true;
            showAd();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // A null intent is passed to the superclass unchanged. Prices are forwarded only while
        // proLevel is below 2, each under its SKU as the extra key.
        if (intent != null) {
            intent.putExtra("parent_activity", getClass().getCanonicalName());
            intent.putExtra("billing_environment", billingEnvironment);
            if (proLevel < 2) {
                for (String sku : iapPrices.keySet()) {
                    intent.putExtra(sku, iapPrices.get(sku));
                }
            }
        }
        super.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_base, menu);
        // Visibility follows proLevel: remove-ads shows at 0 or below, upgrade only at exactly 1,
        // and donate at 2 or above. Go-pro is always hidden.
        menu.findItem(R.id.action_feedback).setVisible(BugReportHelper.isBugReportServiceAvailable(this));
        menu.findItem(R.id.action_remove_ads).setVisible(proLevel <= 0);
        menu.findItem(R.id.action_go_pro).setVisible(false);
        menu.findItem(R.id.action_upgrade).setVisible(proLevel == 1);
        menu.findItem(R.id.action_donate).setVisible(proLevel >= 2);
        return true;
    }

    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_feedback:
                BugReportHelper.bindBugReportService(this);
                break;
            case R.id.action_about:
                AppDialogs.showDialog(21, this);
                break;
            case R.id.action_remove_ads:
                showPurchaseDialog(9);
                break;
            case R.id.action_donate:
                // Show buy donation popup
                showPurchaseDialog(14);
                break;
            // Home is consumed here after onBackPressed and does not reach the superclass.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Its public (View) signature fits an onClick handler declared in a layout. It opens the same
     * dialog 9 as the remove-ads menu item.
     */
    public void onIapAdClick(View view) {
        showPurchaseDialog(9);
    }

    public final void showPurchaseDialog(final int dialog) {

        new StringBuilder("showPurchaseDialog(), price: ").append(iapPrices.get("appcontext.iap.pro"));
        // The capacity comes from ProductCatalog.prices but is only a sizing hint. The entries are
        // copied from iapPrices.
        final Bundle purchaseDialogArgs = new Bundle(ProductCatalog.prices.size());
        for (String sku : iapPrices.keySet()) {
            purchaseDialogArgs.putString(sku, iapPrices.get(sku));
        }
        // When the signature check passes, the dialog gets this activity as both its button and
        // selection listener. Otherwise only a toast is shown, built from
        // SignatureChecker.noticeBytes. UTF-8 is a charset every Java platform must support, so
        // the catch is not expected to run.
        if (SignatureChecker.isSignatureValid(this)) {
            AppDialogs.showDialogWithArgs(dialog, this, this, this, purchaseDialogArgs);
        } else {
            try {
                Toast.makeText(this, new String(SignatureChecker.noticeBytes, "UTF-8"), Toast.LENGTH_LONG).show();
            } catch (UnsupportedEncodingException ignore) {
            }
        }
    }

    /**
     * A linear scan over the resource array using equals, so the match is exact and
     * case-sensitive.
     */
    private boolean isKnownParent(final String parent) {
        long tick = System.currentTimeMillis();
        final String[] parentActivities = getResources().getStringArray(R.array.parent_activities_gopro);
        for (String parentActivity : parentActivities) {
            if (parentActivity.equals(parent)) {
                tick = System.currentTimeMillis() - tick;
                new StringBuilder("Parent ").append(parent).append(" is known, took ").append(tick).append("ms.");
                return true;
            }
        }
        tick = System.currentTimeMillis() - tick;
        new StringBuilder("Parent ").append(parent).append(" is unknown, took ").append(tick).append("ms.");
        return false;
    }

    private void showAd() {
        new StringBuilder("showAd() pro level: ").append(proLevel).append(", ad blocked: ").append(adBlocked);
        // Pro users skip both the ad setup and the footers. refreshOptions hides the footers for
        // them.
        if (proLevel <= 0) {
            final String app_id = getResources().getString(R.string.admob_app_id_appcontext);
            // Now start the initializsation routine
            final aef settingManager = aef.a();
            // Under the lock on aef.a, the setup runs only while settingManager.b is still null,
            // so repeated showAd calls set up at most once. The app ID from
            // R.string.admob_app_id_appcontext is passed only when it is non-null. A
            // RemoteException is logged through le.c and not rethrown.
            synchronized (aef.a) {
                if (settingManager.b == null) {
                    if (this == null) {
                        throw new IllegalArgumentException("Context cannot be null.");
                    }
                    try {
                        if (false) {
                            throw (RemoteException) null;
                        }
                        abx ads = acg.b();
                        settingManager.b = abx.a(this, false, new acd(ads, this));
                        settingManager.b.b();
                        if (app_id != null) {
                            settingManager.b.a(app_id, com.google.android.gms.dynamic.ObjectWrapper.wrap(new aeg(settingManager, this)));
                        }
                    } catch (RemoteException e) {
                        le.c("MobileAdsSettingManager initialization failed", e);
                    }
                }
            }

            if (adBlocked) {
                LinearLayout adOverlay = findViewById(R.id.layout_persistent_footer);
                LinearLayout alternativeAdOverlay = findViewById(R.id.layout_persistent_footer_alternative);
                // The price text is refreshed before the alternative footer is made visible.
                showAdAlternativeText();
                adOverlay.setVisibility(View.GONE);
                alternativeAdOverlay.setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.layout_persistent_footer).setVisibility(View.VISIBLE);
                AdView adView = findViewById(R.id.adView);
                adView.setAdListener(new AdListener() {
                    @Override
                    public final void onAdFailedToLoad(final int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // The flag is set before showAd is called again, so the second pass
                        // shows the alternative footer and doesn't load another ad.
                        adBlocked = true;
                        showAd();
                    }
                });
                // Each pass through this branch sets a new listener and requests a new ad. Because
                // refreshOptions calls showAd, every price update or level change for a free user
                // triggers another request.
                adView.loadAd(new AdRequest.Builder().build());
            }
        }
    }

    private void showAdAlternativeText() {
        final TextView adAlternativeMessage = findViewById(R.id.textview_ad_iap_alternative);
        // The price stored under "appcontext.iap.pro" is inserted into the ad_alternative_iap_text
        // resource.
        adAlternativeMessage.setText(String.format(
                getResources().getString(R.string.ad_alternative_iap_text),
                iapPrices.get("appcontext.iap.pro")));
    }

    /**
     * Called from onStart, setProLevel and onPricesLoaded. MainActivity extends it to pass
     * proLevel to its settings fragment.
     */
    public  void refreshOptions() {
        // Rebuild the menu and show or hide the ad footers
        invalidateOptionsMenu();
        // Pro users get both footers hidden. Otherwise showAd chooses which footer to show.
        if (proLevel > 0) {
            findViewById(R.id.layout_persistent_footer).setVisibility(View.GONE);
            findViewById(R.id.layout_persistent_footer_alternative).setVisibility(View.GONE);
        } else {
            showAd();
        }
    }

    @Override
    public void onAction(final int dialogId, final int which) {
        // Dialogs 9, 12, 14 and 15 are the purchase dialogs. "Purchase more" goes from 9 to 12,
        // and from any of the others to 15. For example, 14 leads to 15 and 12 also leads to 15.
        switch (dialogId) {
            case 9:
            case 12:
            case 14:
            case 15:
                if (which == R.id.button_purchase_more) {
                    showPurchaseDialog((dialogId == 9) ? 12 : 15);
                    return;
                }
                // Any other button id is looked up in AppDialogs.purchaseProductIds to get the
                // SKU. The billing flow is then built for that SKU with the "inapp" type and
                // queued until the billing connection is ready.
                String sku = AppDialogs.purchaseProductIds.get(which);
                BillingManager billing = billingHelper.getBillingManager();
                com.android.billingclient.api.BillingFlowParams.a builder = new com.android.billingclient.api.BillingFlowParams.a((byte) 0);
                builder.a.a = sku;
                builder.a.b = "inapp";
                com.android.billingclient.api.BillingFlowParams params = builder.a;
                billing.whenConnected(new PurchaseFlowTask(billing, params));

                break;

            default:
                break;
        }
    }


    @Override
    public void onDialogButton(final MaterialDialog dialog, final int dialogId, final DialogAction which) {
        // The neutral button steps back from an extended dialog: 12 returns to 9 and 15 returns to
        // 14. Other dialogs and buttons do nothing here.
        switch (dialogId) {
            case 12:
            case 15:
                switch (which) {
                    case NEUTRAL:
                        showPurchaseDialog((dialogId == 12) ? 9 : 14);
                        break;
                    default:
                        break;
                }

        }
    }

    @Override
    public final BillingManager getBillingManager() {
        return purchaseManager;
    }

    @Override
    public final void setProLevel(final int level) {
        // The comparison uses the raw level while the stored value is collapsed. For example,
        // level 1 with proLevel 2 passes the check, stores 2 again and still refreshes.
        if (level != proLevel) {
            proLevel = (level > 0) ? 2 : 0;
            refreshOptions();
        }
    }

    @Override
    public final void onPricesLoaded(final Map<String, String> prices) {
        // The footer text is updated even when that footer is hidden, so it is current whenever
        // showAd reveals it.
        iapPrices = prices;
        showAdAlternativeText();
        refreshOptions();
    }
}

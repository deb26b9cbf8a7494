/*
 * Robolectric tests for the shared HostActivity behaviour, driven through MainActivity: pro level,
 * in-app prices, which menu items and ad footers show, the signature check in front of every
 * purchase, feedback and about actions, parent-activity up navigation, and the AppDialogs purchase
 * dialogs. setUp resets the PurchaseStore singleton and gives the app a signing certificate the
 * check rejects. Every purchase path is therefore expected to end in the NOTICE toast rather than
 * a dialog. start() builds and idles an activity, and menu() reads the toolbar's menu, whose item
 * visibility the tests assert.
 */
package io.melmelio.appcontext.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;

import io.melmelio.appcontext.Statics;
import io.melmelio.appcontext.AppDialogs;
import io.melmelio.appcontext.R;
import io.melmelio.appcontext.billing.PurchaseStore;
import io.melmelio.appcontext.catalog.UpgradeProductCatalog;
import io.melmelio.appcontext.util.SignatureChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {

    /**
     * The toast text shown when the signature check refuses, decoded as UTF-8 from the same bytes
     * the checker uses.
     */
    private static final String NOTICE = new String(SignatureChecker.noticeBytes, StandardCharsets.UTF_8);
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The purchase store is a process-wide singleton; start each test with one over its application.
        Statics.clear(PurchaseStore.class, "instance");
        // Android always lists the signing certificate; this one is not the official one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1})};
    }

    /**
     * Builds the activity through resume and drains the main looper so posted work, such as
     * loading prices and the ad footer, has finished.
     */
    private MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Menu menu(HostActivity activity) {
        // The items live on the toolbar widget's menu, so their visibility is read there.
        return ((android.widget.Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getMenu();
    }

    @Test
    public void unpaidScreenShowsMenuFooterAndRefusesPurchaseOfUnofficialBuild() {
        MainActivity activity = start(new Intent(app, MainActivity.class));
        // With no purchase the level starts at 0, and the price for SKU_ADFREE is already known
        // once start() returns.
        assertEquals(0, activity.proLevel);
        assertEquals("$ 0.99", activity.iapPrices.get(UpgradeProductCatalog.SKU_ADFREE));

        Menu menu = menu(activity);
        // At level 0 only "about" and "remove ads" are offered; feedback stays hidden because no
        // feedback service is registered in this test.
        assertTrue(menu.findItem(R.id.action_about).isVisible());
        assertTrue(menu.findItem(R.id.action_remove_ads).isVisible());
        assertFalse(menu.findItem(R.id.action_feedback).isVisible());
        assertFalse(menu.findItem(R.id.action_donate).isVisible());
        assertFalse(menu.findItem(R.id.action_upgrade).isVisible());
        assertFalse(menu.findItem(R.id.action_go_pro).isVisible());

        // The ad stand-in fails, so the alternative footer offers removing the ads for the price.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_persistent_footer).getVisibility());
        View alternative = activity.findViewById(R.id.layout_persistent_footer_alternative);
        assertEquals(View.VISIBLE, alternative.getVisibility());
        assertEquals("No ad could be shown. Tap here to remove the ads for $ 0.99.",
                ((TextView) activity.findViewById(R.id.textview_ad_iap_alternative)).getText().toString());

        // The footer and the menu both end at the signature check, which refuses.
        assertTrue(alternative.performClick());
        assertEquals(NOTICE, ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion sees the menu path's own toast, not the footer's.
        ShadowToast.reset();
        menu(activity).performIdentifierAction(R.id.action_remove_ads, 0);
        assertEquals(NOTICE, ShadowToast.getTextOfLatestToast());
        // The refusal comes before any purchase dialog, so none was ever shown.
        assertNull(ShadowDialog.getLatestDialog());

        // No parent: no up arrow.
        assertEquals(0, activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void aboutFeedbackDonateAndUpNavigation() throws Exception {
        // Registering a service for the bug-report action is what makes the feedback item visible.
        ComponentName feedback = new ComponentName("com.google.android.gms",
                "com.google.android.gms.feedback.LegacyBugReportService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(feedback);
        shadowOf(app.getPackageManager()).addIntentFilterForService(feedback,
                new IntentFilter("android.intent.action.BUG_REPORT"));
        final ArrayList<Integer> codes = new ArrayList<>();
        // The bound binder records each transaction code it receives, so the test can check the
        // feedback action binds and sends exactly one call.
        shadowOf(app).setComponentNameAndServiceForBindService(feedback, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                codes.add(code);
                return true;
            }
        });
        MainActivity activity = start(new Intent(app, MainActivity.class));
        assertTrue(menu(activity).findItem(R.id.action_feedback).isVisible());
        menu(activity).performIdentifierAction(R.id.action_feedback, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // One transaction, with code 1, arrived after the feedback action.
        assertEquals("[1]", codes.toString());

        menu(activity).performIdentifierAction(R.id.action_about, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The about dialog's title carries the app's versionName, read here from the package
        // manager.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found,
                "About the app, version " + version, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // Tapping the email line dismisses the about dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.textview_dialog_about_email).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Level 2 (as a verified purchase would set it): donate instead of remove ads, no footers.
        activity.setProLevel(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(menu(activity).findItem(R.id.action_donate).isVisible());
        assertFalse(menu(activity).findItem(R.id.action_remove_ads).isVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_persistent_footer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_persistent_footer_alternative).getVisibility());
        // Donating goes through the same signature check, so it is refused the same way.
        menu(activity).performIdentifierAction(R.id.action_donate, 0);
        assertEquals(NOTICE, ShadowToast.getTextOfLatestToast());

        // A child started from here carries its parent, and shows the up arrow.
        activity.startActivity(new Intent(app, MainActivity.class));
        Intent child = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getCanonicalName(), child.getStringExtra("parent_activity"));
        assertFalse(child.hasExtra("appcontext.iap.pro")); // prices go along only below level 2
        // Building an activity from that intent shows it how the extra turns the up arrow on.
        MainActivity second = start(child);
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP,
                second.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void purchaseDialogsShowPricesMoveBackToTheCheckAndStartARefusedFlow() {
        MainActivity activity = start(new Intent(app, MainActivity.class));
        // The dialogs sit behind the check; show them as the code behind it would.
        Bundle args = new Bundle();
        for (String sku : activity.iapPrices.keySet()) {
            args.putString(sku, activity.iapPrices.get(sku));
        }
        // Each pair is a dialog id and how many priced purchase buttons it should show; dialog 9,
        // for example, must label 3.
        int[][] dialogs = {{9, 3}, {12, 6}, {14, 3}, {15, 6}};
        for (int[] dialog : dialogs) {
            AppDialogs.showDialogWithArgs(dialog[0], activity, activity, activity, args);
            int labelled = 0;
            // purchaseProductIds maps a button view id to a product id; buttons absent from the
            // dialog come back null and are skipped, and each present one must show the catalog
            // price of its product.
            for (int i = 0; i < AppDialogs.purchaseProductIds.size(); i++) {
                Button button = ShadowDialog.getLatestDialog().findViewById(AppDialogs.purchaseProductIds.keyAt(i));
                if (button != null) {
                    assertEquals(UpgradeProductCatalog.prices.get(AppDialogs.purchaseProductIds.valueAt(i)),
                            button.getText().toString());
                    labelled++;
                }
            }
            // The message names the dialog, so a failure says which of the four miscounted.
            assertEquals("dialog " + dialog[0], dialog[1], labelled);
        }

        // "More" in 9 and "back" in 12 lead to the next dialog, again behind the refusing check.
        AppDialogs.showDialogWithArgs(9, activity, activity, activity, args);
        // "More" closes dialog 9 and goes back through the check, which refuses.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_purchase_more).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(NOTICE, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        AppDialogs.showDialogWithArgs(12, activity, activity, activity, args);
        // The neutral action button is found by the tag DialogAction.NEUTRAL rather than by id.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(DialogAction.NEUTRAL).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(NOTICE, ShadowToast.getTextOfLatestToast());

        // A chosen product starts a purchase flow, which the billing stand-in refuses.
        AppDialogs.showDialogWithArgs(14, activity, activity, activity, args);
        // Dialog 14's second donation button starts a purchase flow; the idle call lets the
        // billing result come back, and the toast names the product and error code 3.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_donation_purchase_two).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("There was an error purchasing appcontext.iap.donation.two. Error code: 3",
                ShadowToast.getTextOfLatestToast());
    }
}

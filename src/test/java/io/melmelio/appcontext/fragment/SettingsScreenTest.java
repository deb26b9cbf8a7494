/*
 * Drives MainActivity's settings screen under Robolectric the way a user would: it launches the
 * activity, idles the main looper, taps preference rows through their ListView, reads the dialogs
 * those taps open by walking their view trees, and checks the intents started through the shadow
 * application. Installed packages are faked with ShadowPackageManager and a registered content
 * provider. Stored state is faked with SharedPreferences written before launch, so each test sets
 * up its inputs and then starts a fresh activity. The helpers idle the looper around each tap
 * because dialogs, fragment transactions and list updates are posted rather than run at once.
 */
package io.melmelio.appcontext.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.*;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.afollestad.materialdialogs.DialogAction;

import io.melmelio.appcontext.Statics;
import io.melmelio.appcontext.R;
import io.melmelio.appcontext.activities.MainActivity;
import io.melmelio.appcontext.billing.PurchaseStore;
import io.melmelio.appcontext.widget.preference.RequirementPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * Package names that the TASKER row and the framework row look for; install(...) fakes their
     * presence.
     */
    private static final String TASKER = "net.dinglisch.android.taskerm", INSTALLER = "de.robv.android.xposed.installer";
    /**
     * Keys of the three requirement rows, in the order the requirements category lists them.
     */
    private static final String TASKER_ROW = "preference_key_tasker_installed",
            FRAMEWORK_ROW = "preference_key_xposed_framework_installed", MODULE_ROW = "preference_key_xposed_module_enabled";
    /**
     * Web page that both framework dialogs open from one of their buttons.
     */
    private static final Uri XDA = Uri.parse("https://forum.xda-developers.com/showthread.php?t=3034811");
    private Application app;

    /** Tasker's preferences provider, reporting Tasker as on. */
    public static class TaskerPrefs extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Ignores the URI, projection and selection and always returns one row whose enabled
         * column holds the string true, so any query the screen makes sees the package as enabled.
         */
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"enabled"});
            c.addRow(new Object[]{"true"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{1})};
        // The store is a process-wide singleton; give each test one bound to its own application.
        Statics.clear(PurchaseStore.class, "instance");
    }

    private static MainActivity start() {
        return launch().get();
    }

    /**
     * Creates, starts and resumes MainActivity through setup() with a MAIN intent in the LAUNCHER
     * category; the controller is returned so that a test can recreate the activity later.
     */
    private static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so that fragment transactions posted during setup have run before the container
     * is searched.
     */
    private static SettingsFragment settings(Activity a) {
        idle();
        return (SettingsFragment) a.getFragmentManager().findFragmentById(R.id.layout_settings_fragment_container);
    }

    /**
     * Clicks a row the way the ListView itself does, so the preference's own click handling runs.
     * The adapter also holds items that are not preferences, and the loop walks past them until it
     * meets a Preference with the key. The row view for the click is built fresh from the adapter.
     * Idling before the click makes the adapter current; idling after it lets posted dialogs,
     * activity starts and fragment changes take place.
     */
    private static void tap(PreferenceFragment f, String key) {
        idle();
        ListView list = f.getView().findViewById(android.R.id.list);
        ListAdapter ad = list.getAdapter();
        int i = 0;
        while (!(ad.getItem(i) instanceof Preference && key.equals(((Preference) ad.getItem(i)).getKey()))) i++;
        list.performItemClick(ad.getView(i, null, list), i, ad.getItemId(i));
        idle();
    }

    /**
     * Collects the view and all its descendants depth first, each parent before its children; for
     * a view that is not a ViewGroup the loop condition fails at once and only the view itself is
     * returned.
     */
    private static List<View> views(View v) {
        List<View> all = new ArrayList<>(asList(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.addAll(views(((ViewGroup) v).getChildAt(i)));
        }
        return all;
    }

    /**
     * Joins the text of every visible TextView in the dialog in view-tree order, each followed by
     * a bar, so a dialog with title T and message M gives a string starting T|M|. Button labels
     * are TextViews too and appear in it. The dialog must still be showing.
     */
    private static String texts(Dialog d) {
        assertTrue(d.isShowing());
        StringBuilder sb = new StringBuilder();
        for (View v : views(d.getWindow().getDecorView())) {
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE) sb.append(((TextView) v).getText()).append('|');
        }
        return sb.toString();
    }

    /**
     * Clicks every view whose tag is the given action object, compared by identity; if no view
     * carries that tag, nothing is clicked and only the looper is idled.
     */
    private static void press(Dialog d, DialogAction action) {
        for (View v : views(d.getWindow().getDecorView())) if (v.getTag() == action) v.performClick();
        idle();
    }

    /**
     * Takes the next started activity intent off the shadow application's queue, so consecutive
     * calls return consecutive starts and the assertions must follow the order of the starts; with
     * nothing queued it returns null and the caller fails on the dereference.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * String.valueOf turns a null summary into the text null instead of throwing, and a Spanned
     * summary into its plain text.
     */
    private static String summary(PreferenceFragment f, String key) {
        return String.valueOf(f.findPreference(key).getSummary());
    }

    /**
     * A RequirementPreference shows its state in two places, isChecked and its widget layout, and
     * both must match the expectation.
     */
    private static void assertChecked(PreferenceFragment f, String key, boolean checked) {
        RequirementPreference p = (RequirementPreference) f.findPreference(key);
        assertEquals(checked, p.isChecked());
        assertEquals(checked ? R.layout.preference_boolean_true : R.layout.preference_boolean_false,
                p.getWidgetLayoutResource());
    }

    private static List<String> keys(PreferenceGroup g) {
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < g.getPreferenceCount(); i++) keys.add(g.getPreference(i).getKey());
        return keys;
    }

    /**
     * Registers a package with the given versionName and one activity whose filter answers the
     * action in the LAUNCHER and DEFAULT categories, so both launch intents and implicit intents
     * for that action resolve to it. The versionName is what the installed-and-on summary shows in
     * the second step of taskerInstalledOffAndOnReachSummaryWidgetAndClick.
     */
    private void install(String pkg, String version, String activity, String action) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.versionName = version;
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(pi);
        ComponentName cn = new ComponentName(pkg, activity);
        pm.addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(cn, filter);
    }

    @Test
    public void launcherStartShowsRequirementsAndTaskerRowOpensItsDialog() {
        // With nothing installed, all three rows are unmet, so the description reports missing
        // requirements and each row carries its not-installed text.
        SettingsFragment f = settings(start());
        assertEquals("Some requirements are missing. See the list below.", summary(f, "pref_key_desc"));
        assertEquals("Tasker is not installed. Tap to get it.", summary(f, TASKER_ROW));
        assertEquals("The Xposed framework is not installed. Tap for help.", summary(f, FRAMEWORK_ROW));
        assertEquals("The app's Xposed module is not enabled. Tap for help.", summary(f, MODULE_ROW));
        assertChecked(f, TASKER_ROW, false);
        // The unmet TASKER_ROW opens a dialog rather than starting anything; of its two text
        // views, the first starts a market details intent for the TASKER package and the second a
        // web download page.
        tap(f, TASKER_ROW);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d).startsWith("Tasker is not installed|"));
        d.findViewById(R.id.textview_dialog_tasker_installed_off_play_store).performClick();
        assertEquals(Uri.parse("market://details?id=" + TASKER), next().getData());
        d.findViewById(R.id.textview_dialog_tasker_installed_off_website).performClick();
        assertEquals(Uri.parse("http://tasker.dinglisch.net/download.html"), next().getData());
    }

    @Test
    public void taskerInstalledOffAndOnReachSummaryWidgetAndClick() {
        // 1: installed, no provider says it is on -> dialog 4, whose button opens Tasker.
        install(TASKER, "5.9", TASKER + ".Tasker", Intent.ACTION_MAIN);
        SettingsFragment f = settings(start());
        assertEquals("Tasker is installed but off. Tap to open it.", summary(f, TASKER_ROW));
        assertChecked(f, TASKER_ROW, false);
        tap(f, TASKER_ROW);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d).contains("Tasker is off|Tasker is installed but turned off. Open it and turn it on.|"));
        // The positive button starts the launcher activity registered by install(...) and also
        // shows a toast telling how to enable it.
        press(d, DialogAction.POSITIVE);
        assertEquals(new ComponentName(TASKER, TASKER + ".Tasker"), next().getComponent());
        assertEquals("Enable Tasker by long-pressing the icon in the top left corner.", ShadowToast.getTextOfLatestToast());

        // 2: its provider reports "enabled" = "true" -> checked, version in the summary, tap opens Tasker.
        Robolectric.setupContentProvider(TaskerPrefs.class, "net.dinglisch.android.tasker");
        // A new activity is started after the provider is registered, and its summary now includes
        // the versionName given to install(...).
        f = settings(start());
        assertEquals("5.9 is installed and on.", summary(f, TASKER_ROW));
        assertChecked(f, TASKER_ROW, true);
        // Without the Xposed module the whole is still not met.
        assertEquals("Some requirements are missing. See the list below.", summary(f, "pref_key_desc"));
        tap(f, TASKER_ROW);
        assertEquals(new ComponentName(TASKER, TASKER + ".Tasker"), next().getComponent());
        // assertSame: the tap started the component directly and opened no new dialog, so the
        // latest dialog is still the one from step 1.
        assertSame(d, ShadowDialog.getLatestDialog());
    }

    @Test
    public void xposedLevelsReachSummariesAndDialogs() {
        // Level 0: the framework row opens the "not installed" dialog.
        SettingsFragment f = settings(start());
        tap(f, FRAMEWORK_ROW);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d).startsWith("Xposed is not installed|"));
        // The dialog text also reports the SDK level of the environment the test runs in.
        assertTrue(texts(d).contains("|Android SDK level: 35|"));
        press(d, DialogAction.POSITIVE);
        assertEquals(XDA, next().getData());
        // The module row is off below level 3, so a tap does nothing.
        tap(f, MODULE_ROW);
        assertSame(d, ShadowDialog.getLatestDialog());
        // The positive press closed the dialog, and the tap on the module row opened no other.
        assertFalse(d.isShowing());

        // Level 1: only the installer -> its dialog opens the installer's install section or the web page.
        install(INSTALLER, "3.1", INSTALLER + ".WelcomeActivity", INSTALLER + ".OPEN_SECTION");
        // A fresh activity is started so the screen sees the newly installed installer package.
        f = settings(start());
        assertEquals("Only the Xposed installer is there. Tap to install the framework.", summary(f, FRAMEWORK_ROW));
        assertChecked(f, FRAMEWORK_ROW, false);
        tap(f, FRAMEWORK_ROW);
        d = ShadowDialog.getLatestDialog();
        assertTrue(texts(d).startsWith("The Xposed framework is missing|"));
        press(d, DialogAction.POSITIVE);
        Intent i = next();
        // The positive button sends the installer an OPEN_SECTION intent addressed to its package,
        // naming the install section and this app's package as the module.
        assertEquals(INSTALLER + ".OPEN_SECTION", i.getAction());
        assertEquals(INSTALLER, i.getPackage());
        assertEquals("install", i.getStringExtra("section"));
        assertEquals(app.getPackageName(), i.getStringExtra("module"));
        tap(f, FRAMEWORK_ROW);
        // The neutral button of the same dialog opens the web page instead.
        press(ShadowDialog.getLatestDialog(), DialogAction.NEUTRAL);
        assertEquals(XDA, next().getData());
    }

    @Test
    public void proLevelTiersOfUpdatePreferences() {
        // Seeds a cached price for appcontext.iap.pro and one purchase_history entry keyed by the
        // purchase time as a string, with the same time inside its JSON; the price and the
        // bought-on text below both come from these.
        app.getSharedPreferences("prices", 0).edit().putString("appcontext.iap.pro", "EUR 1,09").commit();
        long when = 1546300800000L;
        app.getSharedPreferences("purchase_history", 0).edit().putString(String.valueOf(when),
                "{\"productId\":\"appcontext.iap.pro\",\"purchaseTime\":" + when + "}").commit();
        SettingsFragment f = settings(start());
        PreferenceGroup goPro = (PreferenceGroup) f.findPreference("preference_key_category_go_pro");
        // Held from the start, even though the thank-you category is not on screen at level 0, so
        // that later assertSame checks can show the same object being put back.
        PreferenceGroup thanks = f.thankYouCategory;
        // Level 0, as the unpaid start leaves it.
        assertEquals(asList("preference_key_remove_ads"), keys(goPro));
        assertEquals("Remove the ads for EUR 1,09.", summary(f, "preference_key_remove_ads"));
        assertNull(f.findPreference("pref_key_category_thank_you"));
        assertNull(f.findPreference("pref_key_category_debug"));

        // Level 1 swaps remove_ads for upgrade inside the same go-pro category and adds the
        // thank-you category with the purchase time.
        f.updatePreferences(1);
        assertSame(goPro, f.findPreference("preference_key_category_go_pro"));
        assertEquals(asList("preference_key_upgrade"), keys(goPro));
        assertEquals("Upgrade to the pro version for EUR 1,09.", summary(f, "preference_key_upgrade"));
        assertSame(thanks, f.findPreference("pref_key_category_thank_you"));
        assertEquals(asList("preference_key_purchase_time"), keys(thanks));
        Date date = new Date(when);
        // The expected text is built with the app's own date and time formats, so it matches
        // whatever locale the test runs in.
        assertEquals("Bought on " + DateFormat.getDateFormat(app).format(date) + " "
                + DateFormat.getTimeFormat(app).format(date) + ". Thank you!", summary(f, "preference_key_purchase_time"));

        // Level 2 removes the go-pro category and adds donate_again after the purchase time.
        f.updatePreferences(2);
        assertNull(f.findPreference("preference_key_category_go_pro"));
        assertEquals(asList("preference_key_purchase_time", "preference_key_donate_again"), keys(thanks));

        // Back at level 0, the same go-pro object returns holding only remove_ads, and the
        // thank-you category is removed again.
        f.updatePreferences(0);
        assertSame(goPro, f.findPreference("preference_key_category_go_pro"));
        assertEquals(asList("preference_key_remove_ads"), keys(goPro));
        assertNull(f.findPreference("pref_key_category_thank_you"));
    }

    @Test
    public void aboutLinksTranslatorsAndAdvancedRows() {
        SettingsFragment f = settings(start());
        // The about summary is a Spanned with clickable spans; each span is clicked and must start
        // exactly one activity, recorded as its span text, action, data and, if present, the first
        // EMAIL extra.
        Spanned about = (Spanned) f.findPreference("preference_key_about_desc").getSummary();
        assertTrue(about.toString().startsWith("Version 0.4.7.2."));
        List<String> opened = new ArrayList<>();
        for (ClickableSpan span : about.getSpans(0, about.length(), ClickableSpan.class)) {
            span.onClick(null);
            Intent i = next();
            opened.add(about.subSequence(about.getSpanStart(span), about.getSpanEnd(span)) + "=" + i.getAction() + " "
                    + i.getData() + (i.hasExtra(Intent.EXTRA_EMAIL) ? " " + i.getStringArrayExtra(Intent.EXTRA_EMAIL)[0] : ""));
        }
        // Three spans: a mail address that opens SENDTO with a mailto URI and the address as the
        // EMAIL extra, then two web pages opened with VIEW.
        assertEquals(asList("contact@apps.example=android.intent.action.SENDTO mailto: contact@apps.example",
                "twitter.com/ExampleDeveloper=android.intent.action.VIEW https://twitter.com/ExampleDeveloper",
                "twitter.com/ExampleApps=android.intent.action.VIEW https://twitter.com/ExampleApps"), opened);

        // The translators row opens a dialog that holds a ListView; the loop keeps the last
        // ListView found in the dialog's tree.
        tap(f, "preference_key_translators");
        ListView rows = null;
        for (View v : views(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            if (v instanceof ListView) rows = (ListView) v;
        }
        assertEquals(2, rows.getAdapter().getCount());
        Button link = rows.getAdapter().getView(0, null, rows).findViewById(R.id.button_translator_link);
        assertEquals("Website", link.getText().toString());
        assertEquals(View.VISIBLE, link.getVisibility());
        // The second row hides its link with INVISIBLE rather than GONE, so the row keeps the
        // button's space.
        assertEquals(View.INVISIBLE,
                rows.getAdapter().getView(1, null, rows).findViewById(R.id.button_translator_link).getVisibility());
        link.performClick();
        assertEquals(Uri.parse("https://example.com/"), next().getData());

        // The last three rows start activities directly, with no dialog: the system
        // RunningServices screen and two of the app's own activities.
        tap(f, "preference_key_running_services");
        assertEquals(new ComponentName("com.android.settings", "com.android.settings.RunningServices"), next().getComponent());
        tap(f, "preference_key_ignore_list");
        assertEquals("io.melmelio.appcontext.activities.IgnoreActivity", next().getComponent().getClassName());
        tap(f, "preference_key_hooked_services");
        assertEquals("io.melmelio.appcontext.activities.HookedServicesActivity", next().getComponent().getClassName());
    }

    @Test
    public void unmetRequirementsExpandCategoryResetCountersAndHideRating() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        // Seeds both launch counters with non-zero values so that the resets below can be seen.
        sp.edit().putInt("preference_key_req_num_consecutive_launches_all_met", 3)
                .putInt("rating_num_consecutive_launches_shown", 4).commit();
        SettingsFragment f = settings(start());
        PreferenceGroup req = (PreferenceGroup) f.findPreference("pref_key_category_requirements");
        // Unmet requirements leave the requirements category expanded, with all three rows and the
        // empty collapsing widget.
        assertEquals(asList(TASKER_ROW, FRAMEWORK_ROW, MODULE_ROW), keys(req));
        assertEquals(R.layout.widget_view_collapsing_preference_empty, req.getWidgetLayoutResource());
        // With requirements unmet, the all-met counter is back to 0, the rating category is absent
        // and its counter is reset as well.
        assertEquals(0, sp.getInt("preference_key_req_num_consecutive_launches_all_met", -1));
        assertNull(f.findPreference("preference_key_category_rating"));
        assertEquals(0, sp.getInt("rating_num_consecutive_launches_shown", -1));
        // Tapping the category header collapses it to no rows; tapping it again restores the three
        // rows in their original order.
        tap(f, "pref_key_category_requirements");
        assertEquals(0, req.getPreferenceCount());
        tap(f, "pref_key_category_requirements");
        assertEquals(asList(TASKER_ROW, FRAMEWORK_ROW, MODULE_ROW), keys(req));
    }

    @Test
    public void experimentalSettingsStoreSwitchesAndShowRebootHint() {
        final String ev = "pref_key_exp_services_event";
        SharedPreferences exp = app.getSharedPreferences("EXPERIMENTAL_FEATURES", 0);
        // The services-in-events flag starts as true, so its title carries the reboot hint before
        // any tap.
        exp.edit().putBoolean(ev, true).commit();
        ActivityController<MainActivity> c = launch();
        MainActivity a = c.get();
        SettingsFragment f = settings(a);
        tap(f, "preference_key_experimental");
        // The tap on the experimental row puts ExperimentalFragment into its own container, which
        // is found here after tap's final idle.
        PreferenceFragment e = (PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.layout_experimental_fragment_container);
        assertTrue(e instanceof ExperimentalFragment);
        Preference services = e.findPreference(ev);
        assertEquals("Services in events (reboot required)", services.getTitle().toString());
        // Each tap flips the stored boolean and the title follows it: in this test the reboot hint
        // is shown while the flag is true and gone while it is false.
        tap(e, ev);
        assertFalse(exp.getBoolean(ev, true));
        assertEquals("Services in events", services.getTitle().toString());
        tap(e, ev);
        assertTrue(exp.getBoolean(ev, false));
        assertEquals("Services in events (reboot required)", services.getTitle().toString());
        // One tap each leaves both of the other switches stored as true.
        tap(e, "pref_key_exp_apps_recents_ignore");
        tap(e, "pref_key_exp_services_condition");
        assertTrue(exp.getBoolean("pref_key_exp_apps_recents_ignore", false) && exp.getBoolean("pref_key_exp_services_condition", false));
        // The experimental list takes the screen while the settings are hidden.
        assertTrue(e.getView().isShown() && e.getView().getHeight() > 0);
        assertFalse(f.getView().isShown());
        // So it stays after recreation (as a rotation does).
        a = c.recreate().get();
        f = settings(a);
        e = (PreferenceFragment) a.getFragmentManager().findFragmentById(R.id.layout_experimental_fragment_container);
        // After recreate, the restored fragments come back the same way; the height check confirms
        // that the experimental list was laid out with room, which isShown alone does not prove.
        assertTrue(e.getView().isShown() && e.getView().getHeight() > 0);
        assertFalse(f.getView().isShown());

        // Back as Activity.onBackPressed does it on a device (Robolectric's shadow only finishes).
        assertTrue(a.getFragmentManager().popBackStackImmediate());
        idle();
        // popBackStackImmediate returned true, so the experimental fragment was on the back stack;
        // once it is popped, its container is empty and the settings are visible and laid out
        // again.
        assertNull(a.getFragmentManager().findFragmentById(R.id.layout_experimental_fragment_container));
        assertTrue(f.getView().isShown() && f.getView().getHeight() > 0);
    }
}

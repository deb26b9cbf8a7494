/*
 * Drives EditActivity end to end in Robolectric, as the host opens it for the event action and for
 * the condition alias. setUp gives the app a signature and installs four packages with different
 * mixes of activities, services and launcher entries. start launches the editor and waits for its
 * first page to load. rows, tap and expectRows read and toggle the list pages through their
 * adapters. save returns the result intent, which config and the blurb checks turn into compact
 * strings. The experimental-feature flags are reset around every test.
 */
package io.melmelio.appcontext.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.*;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import io.melmelio.appcontext.R;
import io.melmelio.appcontext.loader.PackageLoader;
import io.melmelio.appcontext.util.AppPreferences;

/** The plug-in editor as Tasker starts it, with a few installed apps. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
    /**
     * The edit-event action; the editor saves TYPE 0 for it.
     */
    private static final String EVENT = "net.dinglisch.android.tasker.ACTION_EDIT_EVENT";
    /**
     * The edit-condition action; start routes it to the EditActivityCondition alias, and the
     * editor saves TYPE 1 for it.
     */
    private static final String CONDITION = "com.twofortyfouram.locale.intent.action.EDIT_CONDITION";
    /**
     * Prefix shared by every key of the saved plug-in bundle.
     */
    private static final String K = "io.melmelio.appcontext.tasker.bundle.extra.";
    private static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    private static final String BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
    private static final String ME = "io.melmelio.appcontext";
    private PackageManager pm;

    @Before
    public void setUp() {
        pm = RuntimeEnvironment.getApplication().getPackageManager();
        // As on a device, the app's own package lists a signing certificate.
        shadowOf(pm).getInternalMutablePackageInfo(ME).signatures = new Signature[]{new Signature(new byte[]{1})};
        // Only maps and notes are launchable apps with activities, so by default only they join
        // the app itself on the Apps page. Sync has a service but no activity and no launcher
        // entry; hidden has an activity but no launcher entry.
        install("com.example.maps", "Zeta Maps", true, true, true);
        install("com.example.notes", "alpha Notes", true, false, true);
        install("com.example.sync", "Mail Sync", false, true, false);
        install("com.example.hidden", "Beta Hidden", true, false, false);
        prefs(false, false);
    }

    @After
    public void tearDown() {
        prefs(false, false);
    }

    private static void prefs(boolean services, boolean recents) {
        // commit() writes synchronously, so an activity started right after reads the new flags.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).getFile("EXPERIMENTAL_FEATURES").prefs.edit()
                .putBoolean("pref_key_exp_services_event", services)
                .putBoolean("pref_key_exp_apps_recents_ignore", recents).commit();
    }

    private void install(String pkg, String label, boolean activity, boolean service, boolean launchable) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.nonLocalizedLabel = label;
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = pkg;
        main.activityInfo.name = pkg + ".Main";
        // The activity and service flags decide whether the package info carries activity and
        // service arrays at all.
        if (activity) info.activities = new ActivityInfo[]{main.activityInfo};
        if (service) info.services = new ServiceInfo[]{new ServiceInfo()};
        shadowOf(pm).installPackage(info);
        // Launchable packages answer the launcher intent with their Main activity.
        if (launchable) shadowOf(pm).addResolveInfoForIntent(PackageLoader.launcherIntent, main);
    }

    private static Activity start(String action, Bundle extras) {
        Intent intent = new Intent(action).putExtras(extras);
        // Conditions arrive through the EditActivityCondition component; events use the plain
        // intent, which Robolectric builds for EditActivity by class.
        if (CONDITION.equals(action)) intent.setComponent(new ComponentName(ME, ME + ".activities.EditActivityCondition"));
        Activity a = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // The first page's progress view turning GONE marks the end of the background package
        // load.
        View progress = pager(a).getChildAt(0).findViewById(R.id.linearlayout_progress);
        // Up to 300 settle rounds, about 3 s of real pauses, before the assertion fails the test.
        for (int i = 0; i < 300 && progress.getVisibility() != View.GONE; i++) settle();
        assertEquals(View.GONE, progress.getVisibility());
        return a;
    }

    private static void settle() {
        // Idle, pause 10 ms so background threads can post, then idle again to run what they
        // posted.
        shadowOf(Looper.getMainLooper()).idle();
        LockSupport.parkNanos(10_000_000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewGroup pager(Activity a) {
        return a.findViewById(R.id.viewpager_apps_services);
    }

    /** The rows of a page as shown: the label, with " +" when checked. */
    private static List<String> rows(Activity a, int page) {
        ListView list = pager(a).getChildAt(page).findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built fresh from the adapter rather than read from the ListView's children,
            // so they reflect the data even when the list has not laid them out.
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.textview_title)).getText()
                    + (((CheckBox) row.findViewById(R.id.checkbox_group)).isChecked() ? " +" : ""));
        }
        return rows;
    }

    /** Waits (bounded) for the background search or select-all to show these rows. */
    private static void expectRows(Activity a, int page, String... expected) {
        // Background search, load or select-all work may still be changing the list, so the rows
        // are polled with settle up to 300 times before the final assertion.
        for (int i = 0; i < 300 && !rows(a, page).equals(Arrays.asList(expected)); i++) settle();
        assertEquals(Arrays.asList(expected), rows(a, page));
    }

    private static void tap(Activity a, int page, String label) {
        ListView list = pager(a).getChildAt(page).findViewById(R.id.listview);
        // The label must match the row as shown, including " +" for a checked row; clicking the
        // row's root toggles its check.
        int pos = rows(a, page).indexOf(label);
        list.getAdapter().getView(pos, null, list).findViewById(R.id.linearlayout_listitem_root).performClick();
    }

    private static TextView find(View v, String text) {
        // Depth-first search for a TextView whose text equals the string exactly; returns the
        // first match or null.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static boolean checked(View root, int id) {
        return ((CompoundButton) root.findViewById(id)).isChecked();
    }

    private static void assertCancelled(Activity a) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    private static View dialog(int index) {
        // Dialogs are indexed in the order they were shown. In these tests index 0 is the Xposed
        // dialog and index 1 the trigger dialog.
        return ShadowDialog.getShownDialogs().get(index).getWindow().getDecorView();
    }

    private static Intent save(Activity a) {
        a.findViewById(R.id.textview_dialog_save).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    /** The saved config: TYPE TRIGGER IGNORE_RECENTS version LIST PKG_NAMES_FOR_SERVICES PKG_NAMES_FOR_ANY. */
    private static String config(Intent result) {
        // E.g. "0 STOP true 40702 [com.example.notes] [] []" means an event, trigger STOP, recents
        // ignored, version code 40702, one app in LIST and none for services or for both.
        Bundle b = result.getBundleExtra(BUNDLE);
        return b.getInt(K + "TYPE", -1) + " " + b.getString(K + "TRIGGER") + " " + b.getBoolean(K + "IGNORE_RECENTS")
                + " " + b.getInt(K + "INT_VERSION_CODE") + " " + Arrays.toString(b.getStringArray(K + "LIST"))
                + " " + Arrays.toString(b.getStringArray(K + "PKG_NAMES_FOR_SERVICES"))
                + " " + Arrays.toString(b.getStringArray(K + "PKG_NAMES_FOR_ANY"));
    }

    @Test
    public void newEventSavesTheCheckedAppsTriggerAndBlurb() {
        prefs(false, true);
        Bundle extras = new Bundle();
        // Capability 16 tells the editor the host takes relevant variables, so the result lists
        // %acapp and %acpackage.
        extras.putInt("net.dinglisch.android.tasker.extras.HOST_CAPABILITIES", 16);
        Activity a = start(EVENT, extras);

        // The Xposed dialog first, then the event's trigger dialog with START preselected.
        assertNotNull(find(dialog(0), "Xposed is not installed"));
        // The trigger dialog is the second one shown, after the Xposed dialog.
        View choice = dialog(1);
        assertNotNull(find(choice, "When should the event fire?"));
        assertTrue(checked(choice, R.id.radio_dialog_choice_start));
        find(choice, "When an app stops").performClick();
        // The ignore-recents tick reaches the saved config.
        choice.findViewById(R.id.checkbox_dialog_choice_ignore_recents).performClick();
        find(choice, "OK").performClick();

        // Launchable apps with activities, by label ignoring case; a tap toggles the check.
        expectRows(a, 0, "alpha Notes", "The app", "Zeta Maps");
        // Rows sort by label ignoring case: "alpha Notes", "The app", "Zeta Maps". "The app" is
        // this package, launchable through its MainActivity. Maps, the app and notes are ticked,
        // then the app is unticked, which leaves notes and maps.
        tap(a, 0, "Zeta Maps");
        tap(a, 0, "The app");
        tap(a, 0, "alpha Notes");
        tap(a, 0, "The app +");
        expectRows(a, 0, "alpha Notes +", "The app", "Zeta Maps +");

        Intent result = save(a);
        // LIST keeps list order, notes before maps; both service arrays are empty because the
        // Services page is off.
        assertEquals("0 STOP true 40702 [com.example.notes, com.example.maps] [] []", config(result));
        assertEquals("STOP \n\nApp(s): alpha Notes or Zeta Maps. \n\nThe Event will trigger when any of the above items stop.",
                result.getStringExtra(BLURB));
        assertArrayEquals(new String[]{"%acapp\nApplication Name\nThe name of the stopped app.",
                        "%acpackage\nPackage Name\nThe package name of the stopped app."},
                result.getStringArrayExtra("net.dinglisch.android.tasker.RELEVANT_VARIABLES"));
    }

    @Test
    public void conditionFormThroughTheAlias() {
        // The services flag is on, yet the condition form still shows no Services tabs.
        prefs(true, true);
        Activity a = start(CONDITION, new Bundle());

        View choice = dialog(1);
        assertNotNull(find(choice, "When should the state be true?"));
        assertTrue(checked(choice, R.id.radio_dialog_choice_start));
        // Ignore-recents belongs to START in the condition form; the info icon toggles its text.
        View recents = choice.findViewById(R.id.layout_dialog_dialog_choice_ignore_recents);
        View info = choice.findViewById(R.id.textview_dialog_choice_info);
        assertEquals(View.VISIBLE, recents.getVisibility());
        choice.findViewById(R.id.radio_dialog_choice_stop).performClick();
        assertEquals(View.GONE, recents.getVisibility());
        choice.findViewById(R.id.radio_dialog_choice_start).performClick();
        assertEquals(View.VISIBLE, recents.getVisibility());
        assertEquals(View.GONE, info.getVisibility());
        choice.findViewById(R.id.imageview_dialog_choice_info).performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        choice.findViewById(R.id.imageview_dialog_choice_info).performClick();
        assertEquals(View.GONE, info.getVisibility());

        // No services page for conditions, even with the experimental setting on.
        assertEquals(View.GONE, a.findViewById(R.id.relativelayout_tabs_parent).getVisibility());
        tap(a, 0, "Zeta Maps");
        Intent result = save(a);
        // TYPE 1 marks a condition; START is the preselected trigger, and the ignore-recents box
        // was never ticked.
        assertEquals("1 START false 40702 [com.example.maps] [] []", config(result));
        assertEquals("RUNNING \n\nApp(s): Zeta Maps. \n\nThe State will be satisfied when any of the above items is running.",
                result.getStringExtra(BLURB));
        // No capability extra was sent, so no relevant variables come back.
        assertFalse(result.hasExtra("net.dinglisch.android.tasker.RELEVANT_VARIABLES"));
    }

    @Test
    public void savedConfigComesBackWithSnackbarAndCheckedApps() {
        prefs(true, true);
        Bundle saved = new Bundle(), extras = new Bundle();
        // A saved event config: notes on the Apps list only, and maps for both pages through
        // PKG_NAMES_FOR_ANY.
        saved.putInt(K + "INT_VERSION_CODE", 40702);
        saved.putString(K + "TRIGGER", "STOP");
        saved.putBoolean(K + "IGNORE_RECENTS", true);
        saved.putStringArray(K + "LIST", new String[]{"com.example.notes"});
        saved.putStringArray(K + "PKG_NAMES_FOR_SERVICES", new String[0]);
        saved.putStringArray(K + "PKG_NAMES_FOR_ANY", new String[]{"com.example.maps"});
        extras.putBundle(BUNDLE, saved);
        Activity a = start(EVENT, extras);

        // No trigger dialog: the snackbar names the trigger instead.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // Only the Xposed dialog was shown, because the saved trigger replaces the trigger dialog
        // with a snackbar.
        View decor = a.getWindow().getDecorView();
        assertNotNull(find(decor, "The event triggers when the app stops."));
        // An app saved for both activities and services comes back ticked on both pages.
        expectRows(a, 0, "alpha Notes +", "The app", "Zeta Maps +");
        expectRows(a, 1, "Zeta Maps +");

        // CONFIGURE reopens the trigger dialog with the saved choices (event form: recents with STOP).
        find(decor, "CONFIGURE").performClick();
        // Tapping CONFIGURE dismisses the snackbar.
        assertNull(find(decor, "The event triggers when the app stops."));
        View choice = dialog(1);
        assertTrue(checked(choice, R.id.radio_dialog_choice_stop));
        View recents = choice.findViewById(R.id.layout_dialog_dialog_choice_ignore_recents);
        assertEquals(View.VISIBLE, recents.getVisibility());
        assertTrue(checked(choice, R.id.checkbox_dialog_choice_ignore_recents));
        choice.findViewById(R.id.radio_dialog_choice_start).performClick();
        assertEquals(View.GONE, recents.getVisibility());

        // The ignore-recents row is hidden for START, yet the saved IGNORE_RECENTS stays true, and
        // notes and maps come back split as before.
        assertEquals("0 START true 40702 [com.example.notes] [] [com.example.maps]", config(save(a)));
    }

    @Test
    public void searchNarrowsBothPagesAndSelectAllTogglesTheShownRows() {
        prefs(true, false);
        Activity a = start(EVENT, new Bundle());
        View search = a.findViewById(R.id.linearlayout_toolbar_edit_search);
        EditText field = a.findViewById(R.id.edittext_toolbar_edit_search);
        a.findViewById(R.id.imagebutton_search_apps).performClick();
        assertEquals(View.VISIBLE, search.getVisibility());

        // Label matching ignores case, so "ZETA" finds Zeta Maps on both pages.
        field.setText("ZETA");
        expectRows(a, 0, "Zeta Maps");
        expectRows(a, 1, "Zeta Maps");
        // Package names match too: "example.n" finds only com.example.notes, which has no service,
        // so the Services page shows nothing.
        field.setText("example.n");
        expectRows(a, 0, "alpha Notes");
        expectRows(a, 1);

        // Select all reaches only the shown rows.
        a.findViewById(R.id.imagebutton_dialog_select_all).performClick();
        // Only the shown row, notes, gets ticked.
        expectRows(a, 0, "alpha Notes +");
        // Closing search empties the field and restores every row, with only notes still checked.
        a.findViewById(R.id.imagebutton_search_back).performClick();
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, search.getVisibility());
        expectRows(a, 0, "alpha Notes +", "The app", "Zeta Maps");
        expectRows(a, 1, "Zeta Maps");

        // Not all checked: checks all; all checked: clears all.
        a.findViewById(R.id.imagebutton_dialog_select_all).performClick();
        // With one row unchecked the button checks all rows; with every row checked it clears them
        // all.
        expectRows(a, 0, "alpha Notes +", "The app +", "Zeta Maps +");
        a.findViewById(R.id.imagebutton_dialog_select_all).performClick();
        expectRows(a, 0, "alpha Notes", "The app", "Zeta Maps");
    }

    @Test
    public void showAllAppsAndMenuSelectAll() {
        Activity a = start(EVENT, new Bundle());
        // With the services flag off, the select-all button is hidden and the overflow menu offers
        // select all instead.
        assertEquals(View.GONE, a.findViewById(R.id.imagebutton_dialog_select_all).getVisibility());
        a.findViewById(R.id.button_toolbar_overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem showAll = popup.getMenu().findItem(R.id.action_show_all_apps);
        assertFalse(showAll.isChecked());

        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(showAll);
        assertTrue(showAll.isChecked());
        // Showing all apps adds packages without a launcher entry: Beta Hidden on Apps and Mail
        // Sync on Services.
        expectRows(a, 0, "alpha Notes", "Beta Hidden", "The app", "Zeta Maps");
        expectRows(a, 1, "Mail Sync", "Zeta Maps");
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_select_all));
        expectRows(a, 0, "alpha Notes +", "Beta Hidden +", "The app +", "Zeta Maps +");

        // Turning it off again drops Beta Hidden, while the remaining rows keep their checks.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(showAll);
        assertFalse(showAll.isChecked());
        expectRows(a, 0, "alpha Notes +", "The app +", "Zeta Maps +");
    }

    @Test
    public void filterChangeDuringASearchDropsTheRowsItHidesAtOnce() {
        Activity a = start(EVENT, new Bundle());
        a.findViewById(R.id.button_toolbar_overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem showAll = popup.getMenu().findItem(R.id.action_show_all_apps);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(showAll);
        a.findViewById(R.id.imagebutton_search_apps).performClick();
        ((EditText) a.findViewById(R.id.edittext_toolbar_edit_search)).setText("com.example");
        // "com.example" matches the three example packages that have activities; the app itself
        // and Mail Sync drop out.
        expectRows(a, 0, "alpha Notes", "Beta Hidden", "Zeta Maps");

        // Before the new search answers, the hidden app's row is gone and the others can be ticked.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(showAll);
        // Read without settling: the row hidden by the filter is gone before the new search
        // returns.
        assertEquals(Arrays.asList("alpha Notes", "Zeta Maps"), rows(a, 0));
        tap(a, 0, "Zeta Maps");
        expectRows(a, 0, "alpha Notes", "Zeta Maps +");
    }

    @Test
    public void servicesPageLinksAndSplitsTheSavedApps() {
        prefs(true, false);
        Activity a = start(EVENT, new Bundle());
        // The services flag shows the tabs and hides the overflow button.
        assertEquals(View.VISIBLE, a.findViewById(R.id.relativelayout_tabs_parent).getVisibility());
        assertNotNull(find(a.findViewById(R.id.tablayout_apps_services), "Services"));
        assertEquals(View.GONE, a.findViewById(R.id.button_toolbar_overflow).getVisibility());
        // Unlinked, the Services page lists only launchable apps that have a service, which here
        // is Zeta Maps.
        expectRows(a, 1, "Zeta Maps");

        tap(a, 0, "Zeta Maps");
        tap(a, 0, "The app");
        // Linked: both pages list apps with activities or services.
        a.findViewById(R.id.button_link_tabs).performClick();
        // Linked, the Services page lists the same apps as the Apps page.
        expectRows(a, 1, "alpha Notes", "The app", "Zeta Maps");
        // Unlinked on Apps: the Services page takes over the Apps page's choices.
        a.findViewById(R.id.button_link_tabs).performClick();
        // On unlinking, Services takes the Apps checks of that moment, maps and the app, though
        // only maps is listed there.
        expectRows(a, 1, "Zeta Maps +");
        tap(a, 0, "The app +");
        tap(a, 0, "alpha Notes");

        Intent result = save(a);
        // Apps ends with notes and maps, Services with the app and maps. Maps, checked on both, is
        // saved in PKG_NAMES_FOR_ANY, notes in LIST, and the app in PKG_NAMES_FOR_SERVICES.
        assertEquals("0 START false 40702 [com.example.notes] [" + ME + "] [com.example.maps]", config(result));
        assertEquals("START \n\nApp(s): alpha Notes or Zeta Maps. \nService(s) of: The app or Zeta Maps. \n"
                + "\nThe Event will trigger when any of the above items start.", result.getStringExtra(BLURB));
    }

    @Test
    public void xposedDialogCloseAndEmptyListCancel() {
        Activity a = start(EVENT, new Bundle());
        find(dialog(0), "Cancel").performClick();
        assertCancelled(a);

        // Clears the shown-dialog list so dialog(0) is the next activity's Xposed dialog.
        ShadowDialog.reset();
        a = start(EVENT, new Bundle());
        // The download button starts a view intent for the download page, then cancels the editor.
        find(dialog(0), "Open the download page").performClick();
        assertEquals("https://forum.xda-developers.com/showthread.php?t=3034811",
                shadowOf(a).getNextStartedActivity().getDataString());
        assertCancelled(a);

        a = start(EVENT, new Bundle());
        a.findViewById(R.id.imagebutton_dialog_close).performClick();
        assertCancelled(a);

        // No launchable app: an empty list, and save cancels.
        shadowOf(pm).clearIntentFilterForActivity(new ComponentName(ME, ME + ".activities.MainActivity"));
        // With this app's launcher filter and the maps and notes entries removed, no launchable
        // app is left.
        shadowOf(pm).removeResolveInfosForIntent(PackageLoader.launcherIntent, "com.example.maps");
        shadowOf(pm).removeResolveInfosForIntent(PackageLoader.launcherIntent, "com.example.notes");
        a = start(EVENT, new Bundle());
        expectRows(a, 0);
        // Saving with nothing listed cancels and leaves no result intent.
        a.findViewById(R.id.textview_dialog_save).performClick();
        assertCancelled(a);
        assertNull(shadowOf(a).getResultIntent());
    }
}

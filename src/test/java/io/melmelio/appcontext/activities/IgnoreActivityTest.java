/*
 * Robolectric tests for the ignore list, stored as "package!!!activity" strings in the
 * "ignore_list" set of the "io.melmelio.appcontext.ignore_list" preferences, with "any" as a
 * wildcard on either side. They drive IgnoreActivity's add, edit, delete and restore dialogs,
 * AppPreferences.isIgnored matching, and the notification path through NotificationHelper and
 * LifecycleTracker. They also call IgnoreListAdapter.addItem directly and check that it writes
 * through to storage. setUp clears the cached singletons so each test binds them to its own
 * application, and the helpers lay out list rows and find dialog views by their shown text.
 */
package io.melmelio.appcontext.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import io.melmelio.appcontext.AppDialogs;
import io.melmelio.appcontext.Statics;
import io.melmelio.appcontext.R;
import io.melmelio.appcontext.adapter.IgnoreListAdapter;
import io.melmelio.appcontext.util.AppPreferences;
import io.melmelio.appcontext.util.LifecycleTracker;
import io.melmelio.appcontext.util.NotificationHelper;

@RunWith(RobolectricTestRunner.class)
public class IgnoreActivityTest {
    /**
     * The four entries stored on first launch: three match any window of a package, one matches
     * one window in any app.
     */
    private static final Set<String> DEFAULTS = new HashSet<>(Arrays.asList("com.android.systemui!!!any",
            "com.android.launcher3!!!any", "com.android.launcher!!!any",
            "any!!!com.android.systemui.recents.RecentsActivity"));
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Singletons outlive a test in the sandbox: drop the ones holding an earlier test's context.
        Statics.clear(AppPreferences.class, "instance");
        Statics.clear(NotificationHelper.class, "notificationManager", "builder", "taskStackBuilder", "ignoreIntent");
    }

    /**
     * Reads the stored set directly; it is null if nothing has been stored yet.
     */
    private Set<String> stored() {
        return app.getSharedPreferences("io.melmelio.appcontext.ignore_list", Context.MODE_PRIVATE)
                .getStringSet("ignore_list", null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView list(IgnoreActivity activity) {
        return activity.findViewById(R.id.listview_ignore);
    }

    /**
     * Measuring and laying out creates the child rows; 5000 px holds every row these tests add, so
     * a child index equals the adapter position.
     */
    private static View row(IgnoreActivity activity, int position) {
        ListView list = list(activity);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list.getChildAt(position);
    }

    /**
     * Gives a row as "title|subtitle", for example "com.android.launcher|Any window".
     */
    private static String rowText(View row) {
        return ((TextView) row.findViewById(R.id.textview_title)).getText() + "|"
                + ((TextView) row.findViewById(R.id.textview_subtitle)).getText();
    }

    private static Dialog dialog11() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // find returns null when no view shows "Ignored app", so the cast fails the test then;
        // dialog 11 is recognised by that label.
        assertTrue(((TextView) find(dialog.getWindow().getDecorView(), "Ignored app")).getText().length() > 0);
        return dialog;
    }

    private static EditText field(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    private static void save(Dialog dialog) {
        // The save button is found by its "Save" text; the idle call lets the write and list
        // refresh run.
        find(dialog.getWindow().getDecorView(), "Save").performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose text equals the
     * given string; contentEquals compares the characters, so styled text still matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void addEditAndDeleteThroughTheDialogsAreStored() {
        IgnoreActivity activity = Robolectric.buildActivity(IgnoreActivity.class,
                new Intent(app, IgnoreActivity.class)).setup().get();
        idle();
        // First launch stores the defaults, listed sorted with the wildcard labels.
        assertEquals(DEFAULTS, stored());
        assertEquals(4, list(activity).getCount());
        assertEquals("Any app|com.android.systemui.recents.RecentsActivity", rowText(row(activity, 0)));
        assertEquals("com.android.launcher|Any window", rowText(row(activity, 1)));
        assertEquals("com.android.systemui|Any window", rowText(row(activity, 3)));

        // Add: the automatic option is disabled (module not active), the manual one opens dialog 11.
        shadowOf(activity).clickMenuItem(R.id.action_add_ignore);
        idle();
        Dialog add = ShadowDialog.getLatestDialog();
        TextView auto = add.findViewById(R.id.textview_dialog_add_ignore_auto);
        // The automatic option is disabled and struck through, and its explanatory layout is
        // shown.
        assertFalse(auto.isEnabled());
        assertNotEquals(0, auto.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
        assertEquals(View.VISIBLE, add.findViewById(R.id.layout_dialog_ignore_add_auto_disabled_xposed).getVisibility());
        add.findViewById(R.id.textview_dialog_add_ignore_manual).performClick();
        idle();
        // Choosing the manual option closes the add dialog before dialog 11 opens empty.
        assertFalse(add.isShowing());
        Dialog edit = dialog11();
        assertEquals("", field(edit, R.id.edittext_ignored_app_package).getText().toString());
        assertEquals("", field(edit, R.id.edittext_ignored_app_activity).getText().toString());
        // The package is trimmed and a blank activity is stored as "any", giving
        // "org.example!!!any".
        field(edit, R.id.edittext_ignored_app_package).setText(" org.example ");
        field(edit, R.id.edittext_ignored_app_activity).setText("  ");
        save(edit);
        Set<String> expected = new HashSet<>(DEFAULTS);
        expected.add("org.example!!!any");
        assertEquals(expected, stored());
        assertEquals("org.example|Any window", rowText(row(activity, 4)));

        // Edit: tapping the row opens dialog 11 filled with it; saving replaces it in place.
        row(activity, 4).findViewById(R.id.layout_ignore_list_primary_action).performClick();
        idle();
        edit = dialog11();
        assertEquals("org.example", field(edit, R.id.edittext_ignored_app_package).getText().toString());
        assertEquals("", field(edit, R.id.edittext_ignored_app_activity).getText().toString());
        field(edit, R.id.edittext_ignored_app_activity).setText(".Main");
        // Saving replaces the old entry in the store and in the list: the count stays 5 and the
        // row stays at position 4.
        save(edit);
        expected.remove("org.example!!!any");
        expected.add("org.example!!!.Main");
        assertEquals(expected, stored());
        assertEquals(5, list(activity).getCount());
        assertEquals("org.example|.Main", rowText(row(activity, 4)));

        // Delete: the icon removes that row only.
        row(activity, 1).findViewById(R.id.imageview_delete).performClick();
        idle();
        expected.remove("com.android.launcher!!!any");
        assertEquals(expected, stored());
        assertEquals("com.android.launcher3|Any window", rowText(row(activity, 1)));

        // Restore defaults reloads the stored and the shown list.
        activity.findViewById(R.id.button_ignore_default).performClick();
        idle();
        assertEquals(DEFAULTS, stored());
        assertEquals(4, list(activity).getCount());
        assertEquals("com.android.launcher|Any window", rowText(row(activity, 1)));
    }

    @Test
    public void isIgnoredMatchesExactEntriesAndOneSidedWildcards() {
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.setIgnoreList(new HashSet<>(Arrays.asList("a.pkg!!!a.pkg.Main", "any!!!x.Win", "b.pkg!!!any")));
        // An exact entry needs both sides to match: same package with another window, or another
        // package with the same window, is not ignored.
        assertTrue(prefs.isIgnored("a.pkg", "a.pkg.Main"));
        assertFalse(prefs.isIgnored("a.pkg", "a.pkg.Other"));
        assertFalse(prefs.isIgnored("c.pkg", "a.pkg.Main"));
        // "any!!!x.Win" matches any package, but only the window named exactly "x.Win", so
        // "x.Win2" does not match.
        assertTrue(prefs.isIgnored("c.pkg", "x.Win"));
        assertFalse(prefs.isIgnored("c.pkg", "x.Win2"));
        // "b.pkg!!!any" matches every window of "b.pkg" only; "b.pkg2" does not match by prefix.
        assertTrue(prefs.isIgnored("b.pkg", "b.pkg.Anything"));
        assertFalse(prefs.isIgnored("b.pkg2", "b.pkg.Anything"));
    }

    @Test
    public void notificationOpensTheScreenWhichHidesItAndAddsTheEntry() {
        IgnoreActivity first = Robolectric.buildActivity(IgnoreActivity.class,
                new Intent(app, IgnoreActivity.class)).setup().get();
        idle();
        // The automatic option (reported by dialog 10 when the module is active) asks for the notification.
        first.onAction(10, R.id.textview_dialog_add_ignore_auto);
        idle();
        assertTrue(LifecycleTracker.ignoreNotificationEnabled);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted with id 0; its text and lines name this app's package and the
        // IgnoreActivity window.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Click to ignore", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("App: io.melmelio.appcontext", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("App: io.melmelio.appcontext", lines[0].toString());
        assertEquals("Window: " + IgnoreActivity.class.getName(), lines[1].toString());
        // The content intent holds a task stack; its last intent is the one that opens, and it
        // targets IgnoreActivity.
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        Intent open = stack[stack.length - 1];
        assertEquals(IgnoreActivity.class.getName(), open.getComponent().getClassName());

        // Tapping it: the screen switches the notification off and opens dialog 11 filled in.
        IgnoreActivity activity = Robolectric.buildActivity(IgnoreActivity.class, open).setup().get();
        idle();
        // The screen cancels the notification, clears the flag and opens dialog 11 filled with the
        // package and window it named.
        assertEquals(0, shadowOf(nm).size());
        assertFalse(LifecycleTracker.ignoreNotificationEnabled);
        Dialog edit = dialog11();
        assertTrue(AppDialogs.isDialogShowing());
        assertEquals("io.melmelio.appcontext", field(edit, R.id.edittext_ignored_app_package).getText().toString());
        assertEquals(IgnoreActivity.class.getName(), field(edit, R.id.edittext_ignored_app_activity).getText().toString());
        save(edit);
        Set<String> expected = new HashSet<>(DEFAULTS);
        String entry = "io.melmelio.appcontext!!!" + IgnoreActivity.class.getName();
        expected.add(entry);
        assertEquals(expected, stored());
        // The new entry is appended after the four defaults, at position 4.
        assertEquals(entry, list(activity).getAdapter().getItem(4));
    }

    @Test
    public void addItemReplacesInsideTheListAndAppendsOtherwise() {
        IgnoreActivity activity = Robolectric.buildActivity(IgnoreActivity.class,
                new Intent(app, IgnoreActivity.class)).setup().get();
        IgnoreListAdapter adapter = (IgnoreListAdapter) list(activity).getAdapter();
        // An index inside the list replaces that item: position 1 held
        // "com.android.launcher!!!any", so "p!!!a" takes its place.
        adapter.addItem("p!!!a", 1);
        assertEquals(Arrays.asList("any!!!com.android.systemui.recents.RecentsActivity", "p!!!a",
                "com.android.launcher3!!!any", "com.android.systemui!!!any"), adapter.items);
        // Both an index equal to the size and -1 append at the end.
        adapter.addItem("q!!!any", adapter.items.size());
        adapter.addItem("r!!!any", -1);
        assertEquals(Arrays.asList("any!!!com.android.systemui.recents.RecentsActivity", "p!!!a",
                "com.android.launcher3!!!any", "com.android.systemui!!!any", "q!!!any", "r!!!any"), adapter.items);
        // Replacing a row by an entry already listed elsewhere only removes that row.
        adapter.addItem("q!!!any", 0);
        assertEquals(Arrays.asList("p!!!a", "com.android.launcher3!!!any", "com.android.systemui!!!any",
                "q!!!any", "r!!!any"), adapter.items);
        // addItem writes the adapter's items through to the stored set.
        assertEquals(new HashSet<>(adapter.items), stored());
    }
}

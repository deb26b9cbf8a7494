/*
 * Drives QueryReceiver with the reports hooked apps send (activity state, service state,
 * notification toggle) and with Tasker's condition queries. bicycle and service send a report and
 * return the events it added to LifecycleTracker.pendingEvents as "package state" strings,
 * remembering the newest message id in lastId. query sends an ordered QUERY_CONDITION broadcast
 * and returns the final result code, following the Locale plugin convention: 16 satisfied, 17
 * unsatisfied, 18 unknown. requestQueries counts the REQUEST_QUERY broadcasts the receiver sent to
 * prompt Tasker. All the static state these paths share is reset before each test.
 */
package io.melmelio.appcontext.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import io.melmelio.appcontext.Statics;
import io.melmelio.appcontext.enums.ServiceState;
import io.melmelio.appcontext.enums.State;
import io.melmelio.appcontext.enums.Trigger;
import io.melmelio.appcontext.model.Event;
import io.melmelio.appcontext.util.AppPreferences;
import io.melmelio.appcontext.util.LifecycleTracker;
import io.melmelio.appcontext.util.NotificationHelper;
import io.melmelio.appcontext.util.RecentsFilter;
import io.melmelio.appcontext.util.EventExtras;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The hooked apps' lifecycle reports and Tasker's queries, delivered to the manifest's QueryReceiver. */
@RunWith(RobolectricTestRunner.class)
public class QueryReceiverTest {
    /**
     * X prefixes the app's own report actions and extras; B prefixes the keys of a Tasker bundle.
     */
    private static final String X = "io.melmelio.appcontext.Intent.", B = "io.melmelio.appcontext.tasker.bundle.extra.";
    /**
     * The Locale action a plugin broadcasts to ask the host to query its condition now.
     */
    private static final String REQUEST_QUERY = "com.twofortyfouram.locale.intent.action.REQUEST_QUERY";
    private static final String PASS_THROUGH = "net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA";
    /**
     * Tasker returns the pass-through bundle with its query; the MESSAGE_ID inside it ties the
     * query to one pending event.
     */
    private static final String MESSAGE_ID = "net.dinglisch.android.tasker.MESSAGE_ID";
    private static final String SYSTEMUI = "com.android.systemui", RECENTS = "com.android.systemui.recents.RecentsActivity";
    /**
     * Package under which a start of the Recents activity is recorded.
     */
    private static final String PLACEHOLDER = "io.melmelio.appcontext.placeholder.recent";
    private static final String[] NONE = {};

    private Application app;
    /**
     * Key of the newest event found by events(), sent back as the message id in event queries.
     */
    private int lastId;
    /**
     * Result extras of the last query, read by vars().
     */
    private Bundle resultExtras;

    @Before
    public void reset() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Static state outlives the test's application in Robolectric's JVM.
        LifecycleTracker.activityStates.clear();
        LifecycleTracker.serviceStates.clear();
        LifecycleTracker.pendingEvents.clear();
        // Starts each test with the logging notification off.
        LifecycleTracker.ignoreNotificationEnabled = false;
        RecentsFilter.recentsShowing = false;
        Statics.clear(AppPreferences.class, "instance");
        // Cached system services are dropped so none stays tied to an earlier test's application.
        Statics.clear(NotificationHelper.class, "notificationManager");
        Statics.clear(EventExtras.class, "packageManager");
    }

    @Test
    public void startOfListedAppSatisfiesConditionWithItsVariablesUntilItStops() {
        // An installed package with a label, so the answer's variables can carry the name "Maps".
        final PackageInfo maps = new PackageInfo();
        maps.packageName = "com.example.maps";
        maps.applicationInfo = new ApplicationInfo();
        maps.applicationInfo.packageName = maps.packageName;
        maps.applicationInfo.nonLocalizedLabel = "Maps";
        shadowOf(app.getPackageManager()).installPackage(maps);

        assertEquals(Collections.singletonList("com.example.maps STARTED"),
                bicycle("com.example.maps", "com.example.maps.Main", State.STARTED));
        // A single event gives two REQUEST_QUERY broadcasts, one naming EditActivity and one
        // EditActivityCondition.
        final List<Intent> requests = requestQueries();
        assertEquals(2, requests.size());
        assertEquals("io.melmelio.appcontext.activities.EditActivity",
                requests.get(0).getStringExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY"));
        // The pass-through message id is the pending event's key, which lets Tasker's later query
        // find that event.
        assertEquals(lastId, requests.get(0).getBundleExtra(PASS_THROUGH).getInt(MESSAGE_ID));
        assertEquals("io.melmelio.appcontext.activities.EditActivityCondition",
                requests.get(1).getStringExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY"));

        final String[] list = {"com.example.maps"};
        // Tasker sends its queries with 18 (unknown) as the initial result.
        assertEquals(16, query(bundle(1, Trigger.START, list, NONE, NONE, true), null, true, 18));
        assertEquals("Maps", vars().getString("%acapp"));
        assertEquals("com.example.maps", vars().getString("%acpackage"));

        assertEquals(Collections.singletonList("com.example.maps STOPPED"),
                bicycle("com.example.maps", "com.example.maps.Main", State.STOPPED));
        // After the stop, the same START condition is 17, unsatisfied.
        assertEquals(17, query(bundle(1, Trigger.START, list, NONE, NONE, true), null, true, 18));
        // A satisfied STOP has no event, so it answers 16 without variables.
        assertEquals(16, query(bundle(1, Trigger.STOP, list, NONE, NONE, true), null, true, 18));
        assertNull(vars());
    }

    @Test
    public void activityEventsOnlyForFirstStartAndLastStop() {
        // Only the first visible activity of p produces an event.
        assertEquals(Collections.singletonList("p STARTED"), bicycle("p", "p.A", State.STARTED));
        // RESUMED is not a start, and p.B starting while p.A still runs is not the package's first
        // start.
        assertEquals(NO_EVENTS, bicycle("p", "p.A", State.RESUMED));
        assertEquals(NO_EVENTS, bicycle("p", "p.B", State.STARTED));
        // p.B is still started, so stopping p.A does not stop the package.
        assertEquals(NO_EVENTS, bicycle("p", "p.A", State.STOPPED));
        assertEquals(Collections.singletonList("p STOPPED"), bicycle("p", "p.B", State.STOPPED));
        // A stop for a package never seen started is dropped.
        assertEquals(NO_EVENTS, bicycle("unknown", "unknown.A", State.STOPPED));
        // Two events at two REQUEST_QUERY broadcasts each gives 4.
        assertEquals(4, requestQueries().size());
    }

    @Test
    public void recentsScreenMarksStopsAndRestarts() {
        final AppPreferences prefs = AppPreferences.getInstance(app);
        bicycle("p", "p.A", State.STARTED);
        // The Recents start is recorded under the placeholder package.
        assertEquals(Collections.singletonList(PLACEHOLDER + " STARTEDBYRECENTS"), bicycle(SYSTEMUI, RECENTS, State.STARTED));
        // While Recents shows, p's stop is marked as caused by Recents.
        assertEquals(Collections.singletonList("p STOPPEDBYRECENTS"), bicycle("p", "p.A", State.STOPPED));
        final Bundle stopP = bundle(0, Trigger.STOP, new String[]{"p"}, NONE, NONE, true);
        // With the experimental setting off, the recents-caused stop still satisfies a STOP query,
        // even though the bundle asks to ignore Recents.
        assertEquals(16, query(stopP, lastId, false, 0));
        prefs.getFile("EXPERIMENTAL_FEATURES").prefs.edit().putBoolean("pref_key_exp_apps_recents_ignore", true).commit();
        // With the setting on and the bundle's IGNORE_RECENTS true, the same event now answers 18,
        // unknown. The setting stays on for the rest of this test.
        assertEquals(18, query(stopP, lastId, false, 0));
        // Recents stopping is its placeholder's stop; after it, stops are plain again.
        assertEquals(Collections.singletonList(PLACEHOLDER + " STOPPED"), bicycle(SYSTEMUI, RECENTS, State.STOPPED));
        bicycle("q", "q.A", State.STARTED);
        assertEquals(Collections.singletonList("q STOPPED"), bicycle("q", "q.A", State.STOPPED));

        // A recents-stopped activity is kept while Recents runs: its start is a restart.
        bicycle("r", "r.A", State.STARTED);
        bicycle(SYSTEMUI, RECENTS, State.STARTED);
        assertEquals(Collections.singletonList("r STOPPEDBYRECENTS"), bicycle("r", "r.A", State.STOPPED));
        // r was kept while Recents ran, so its start is a restart rather than a new start.
        assertEquals(Collections.singletonList("r RESTARTEDBYRECENTS"), bicycle("r", "r.A", State.STARTED));
        assertEquals(18, query(bundle(0, Trigger.START, new String[]{"r"}, NONE, NONE, true), lastId, false, 0));
        // With IGNORE_RECENTS false the restart counts as a real start.
        assertEquals(16, query(bundle(0, Trigger.START, new String[]{"r"}, NONE, NONE, false), lastId, false, 0));
        // Another app started from Recents finally stops the one Recents sent away.
        bicycle("r", "r.A", State.STOPPED);
        // r's second stop adds no event (not asserted); only t starting from Recents turns r into
        // a plain STOPPED.
        assertEquals(Arrays.asList("r STOPPED", "t STARTEDBYRECENTS"), bicycle("t", "t.A", State.STARTED));
    }

    @Test
    public void appSentAwayByRecentsStopsAsAPackageOnlyWithoutItsServices() {
        service("r", "r.Play", ServiceState.STARTED);
        bicycle("r", "r.A", State.STARTED);
        bicycle(SYSTEMUI, RECENTS, State.STARTED);
        bicycle("r", "r.A", State.STOPPED);
        assertEquals(Arrays.asList("r STOPPED", "t STARTEDBYRECENTS"), bicycle("t", "t.A", State.STARTED));
        // r's service still runs: its missed stop answers only a condition on its activities.
        final String[] r = {"r"};
        // lastId is t's event; lastId - 1 is r's STOPPED, which relies on ids being consecutive.
        // The condition on any component is 18 because r's service still runs.
        assertEquals(18, query(bundle(0, Trigger.STOP, NONE, NONE, r, true), lastId - 1, false, 0));
        // The condition on activities only (LIST) is satisfied by the same event.
        assertEquals(16, query(bundle(0, Trigger.STOP, r, NONE, NONE, true), lastId - 1, false, 0));
    }

    @Test
    public void ignoredAppsSendNoEventsAndLoggingNotificationFollowsStarts() {
        // Entries are "package!!!activity": all of ign, x.Splash in any package, and part.Ads
        // only.
        AppPreferences.getInstance(app).setIgnoreList(new HashSet<>(Arrays.asList(
                "ign!!!any", "any!!!x.Splash", "part!!!part.Ads")));
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        send(new Intent(X + "action.SHOW_NOTIFICATION").putExtra(X + "extra.SHOW_NOTIFICATION", true)
                .putExtra(X + "extra.SHOW_NOTIFICATION_PACKAGE", "first").putExtra(X + "extra.SHOW_NOTIFICATION_ACTIVITY", "first.A"));
        // The notification text names the package from the SHOW_NOTIFICATION extras.
        assertEquals("App: first", text(nm));
        assertEquals(NO_EVENTS, bicycle("ign", "ign.Main", State.STARTED));
        // Ignored starts neither create events nor update the notification.
        assertEquals(NO_EVENTS, bicycle("other", "x.Splash", State.STARTED));
        assertEquals("App: first", text(nm));
        // Nor do they prompt Tasker.
        assertEquals(0, requestQueries().size());
        assertEquals(Collections.singletonList("part STARTED"), bicycle("part", "part.Main", State.STARTED));
        // A start that is not ignored updates the notification to its package.
        assertEquals("App: part", text(nm));
        assertEquals(Collections.singletonList("part STOPPED"), bicycle("part", "part.Main", State.STOPPED));
        assertEquals(NO_EVENTS, bicycle("part", "part.Ads", State.STARTED));
        // part's start and stop, at two REQUEST_QUERY broadcasts each.
        assertEquals(4, requestQueries().size());

        send(new Intent(X + "action.SHOW_NOTIFICATION").putExtra(X + "extra.SHOW_NOTIFICATION", false));
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        bicycle("later", "later.A", State.STARTED);
        // Once turned off, the notification is not brought back by later starts.
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void serviceEventsNeedTheSettingButStatesAreAlwaysRecorded() {
        // With the service-event setting off, no event is sent, yet the state is recorded, as the
        // state queries below show.
        assertEquals(NO_EVENTS, service("s", "s.Sync", ServiceState.STARTED));
        assertEquals(0, requestQueries().size());
        // s's service counts both for the services list and for the "any" list.
        assertEquals(16, query(bundle(1, Trigger.START, NONE, new String[]{"s"}, NONE, true), null, false, 0));
        assertEquals(16, query(bundle(1, Trigger.START, NONE, NONE, new String[]{"s"}, true), null, false, 0));
        // s has no started activity, so the activity list (LIST) is unsatisfied.
        assertEquals(17, query(bundle(1, Trigger.START, new String[]{"s"}, NONE, NONE, true), null, false, 0));
        assertEquals(17, query(bundle(1, Trigger.STOP, NONE, new String[]{"s"}, NONE, true), null, false, 0));

        AppPreferences.getInstance(app).getFile("EXPERIMENTAL_FEATURES").prefs.edit()
                .putBoolean("pref_key_exp_services_event", true).commit();
        // With the setting on, CREATED is already a start event.
        assertEquals(Collections.singletonList("t CREATED"), service("t", "t.Sync", ServiceState.CREATED));
        assertEquals(16, query(bundle(0, Trigger.START, NONE, new String[]{"t"}, NONE, true), lastId, false, 0));
        // STARTED after CREATED is not a new start.
        assertEquals(NO_EVENTS, service("t", "t.Sync", ServiceState.STARTED));
        assertEquals(Collections.singletonList("t STOPPED"), service("t", "t.Sync", ServiceState.STOPPED));
        assertEquals(16, query(bundle(1, Trigger.STOP, NONE, new String[]{"t"}, NONE, true), null, false, 0));
    }

    @Test
    public void lastServiceStoppingWhileNoActivityIsVisibleStopsThePackage() {
        AppPreferences.getInstance(app).getFile("EXPERIMENTAL_FEATURES").prefs.edit()
                .putBoolean("pref_key_exp_services_event", true).commit();
        bicycle("p", "p.A", State.STARTED);
        // A paused activity leaves p with no visible activity, so stopping the service below stops
        // the whole package.
        bicycle("p", "p.A", State.PAUSED);
        service("p", "p.Sync", ServiceState.STARTED);
        assertEquals(Collections.singletonList("p STOPPED"), service("p", "p.Sync", ServiceState.STOPPED));
        assertEquals(16, query(bundle(0, Trigger.STOP, NONE, NONE, new String[]{"p"}, true), lastId, false, 0));
    }

    @Test
    public void eventQueriesMatchThePendingEventOfTheirMessageId() {
        bicycle("p", "p.A", State.STARTED);
        final int first = lastId;
        bicycle("q", "q.A", State.STARTED);
        final int second = lastId;
        final String[] p = {"p"}, q = {"q"};

        assertEquals(16, query(bundle(0, Trigger.START, p, NONE, NONE, true), first, false, 0));
        // variables was false, so no VARIABLES bundle is returned.
        assertNull(vars());
        // The event exists but does not match the trigger, the package or a missing id, so each of
        // these three answers 18.
        assertEquals(18, query(bundle(0, Trigger.STOP, p, NONE, NONE, true), first, false, 0));
        assertEquals(18, query(bundle(0, Trigger.START, q, NONE, NONE, true), first, false, 0));
        assertEquals(18, query(bundle(0, Trigger.START, p, NONE, NONE, true), null, false, 0));

        assertEquals(16, query(bundle(0, Trigger.START, NONE, NONE, q, true), second, true, 0));
        assertEquals("q", vars().getString("%acpackage"));
        // The new message id dropped the first event.
        assertFalse(LifecycleTracker.pendingEvents.containsKey(first));
        assertEquals(18, query(bundle(0, Trigger.START, p, NONE, NONE, true), first, false, 0));
    }

    @Test
    public void invalidBundlesAnswerUnknown() {
        bicycle("p", "p.A", State.STARTED);
        final String[] p = {"p"};
        // The unchanged bundle answers 16; each changed one below answers 18.
        assertEquals(16, query(bundle(1, Trigger.START, p, NONE, NONE, true), null, false, 0));

        assertEquals(18, query(null, null, false, 0));
        Bundle b = bundle(1, Trigger.START, p, NONE, NONE, true);
        b.remove(B + "INT_VERSION_CODE");
        assertEquals(18, query(b, null, false, 0));
        // The version code has to be an int; a string is rejected.
        b.putString(B + "INT_VERSION_CODE", "40702");
        assertEquals(18, query(b, null, false, 0));
        b = bundle(1, Trigger.START, p, NONE, NONE, true);
        // A single unknown key makes the whole bundle invalid.
        b.putString("extra", "");
        assertEquals(18, query(b, null, false, 0));
        // Version and type alone lack the trigger and the lists.
        b = new Bundle();
        b.putInt(B + "INT_VERSION_CODE", 40702);
        b.putInt(B + "TYPE", 1);
        assertEquals(18, query(b, null, false, 0));
        // Type 2 is neither of the two types used above.
        assertEquals(18, query(bundle(2, Trigger.START, p, NONE, NONE, true), null, false, 0));
    }

    private static final List<String> NO_EVENTS = Collections.emptyList();

    /**
     * Builds a bundle with every field; the version code 40702 is the one every valid query here
     * carries.
     */
    private static Bundle bundle(int type, Trigger trigger, String[] list, String[] services, String[] any, boolean ignoreRecents) {
        final Bundle b = new Bundle();
        b.putInt(B + "INT_VERSION_CODE", 40702);
        b.putString(B + "TRIGGER", trigger.toString());
        b.putBoolean(B + "IGNORE_RECENTS", ignoreRecents);
        b.putStringArray(B + "LIST", list);
        b.putStringArray(B + "PKG_NAMES_FOR_SERVICES", services);
        b.putStringArray(B + "PKG_NAMES_FOR_ANY", any);
        b.putInt(B + "TYPE", type);
        return b;
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> bicycle(String pkg, String activity, State state) {
        return events(new Intent(X + "action.BICYCLE").putExtra(X + "extra.PACKAGE", pkg)
                .putExtra(X + "extra.ACTIVITY", activity).putExtra(X + "extra.STATE", state));
    }

    private List<String> service(String pkg, String service, ServiceState state) {
        return events(new Intent(X + "action.SERVICE_STATE_CHANGED").putExtra(X + "extra.PACKAGE", pkg)
                .putExtra(X + "extra.SERVICE", service).putExtra(X + "extra.STATE", state));
    }

    /** Sends the report and describes the events it left pending, keeping the last message id. */
    private List<String> events(Intent report) {
        // A snapshot of the existing keys, so only events added by this report are listed. When
        // one report adds several, lastId is the last one the key set yields.
        final HashSet<Integer> before = new HashSet<>(LifecycleTracker.pendingEvents.keySet());
        send(report);
        final List<String> added = new ArrayList<>();
        for (Integer id : LifecycleTracker.pendingEvents.keySet()) {
            if (!before.contains(id)) {
                final Event e = LifecycleTracker.pendingEvents.get(id);
                added.add(e.packageName + " " + e.componentState);
                lastId = id;
            }
        }
        return added;
    }

    private List<Intent> requestQueries() {
        final List<Intent> found = new ArrayList<>();
        // Robolectric records every broadcast sent since the test began, so counts add up across a
        // test.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (REQUEST_QUERY.equals(i.getAction())) found.add(i);
        }
        return found;
    }

    /** Tasker's ordered condition query; returns the result code and keeps the result extras. */
    private int query(Bundle bundle, Integer messageId, boolean variables, int initialCode) {
        final Intent intent = new Intent("com.twofortyfouram.locale.intent.action.QUERY_CONDITION");
        if (bundle != null) intent.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", bundle);
        if (messageId != null) {
            final Bundle passThrough = new Bundle();
            passThrough.putInt(MESSAGE_ID, messageId);
            intent.putExtra(PASS_THROUGH, passThrough);
        }
        if (variables) intent.putExtra("net.dinglisch.android.tasker.extras.HOST_CAPABILITIES", 4);
        // -100 is left only if the final receiver never runs.
        final int[] code = {-100};
        resultExtras = null;
        // The anonymous receiver runs last in the ordered broadcast, after QueryReceiver, so it
        // sees the code QueryReceiver set, starting from initialCode.
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                code[0] = getResultCode();
                // Passing false returns null when no extras were set, which vars() treats as no
                // variables.
                resultExtras = getResultExtras(false);
            }
        }, null, initialCode, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        return code[0];
    }

    /** The variables returned with the last answer, or null. */
    private Bundle vars() {
        return resultExtras == null ? null : resultExtras.getBundle("net.dinglisch.android.tasker.extras.VARIABLES");
    }

    private static String text(NotificationManager nm) {
        // Returns the notification with id 0, or null if none is showing.
        final Notification n = shadowOf(nm).getNotification(0);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}

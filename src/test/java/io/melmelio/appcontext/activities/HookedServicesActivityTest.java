/*
 * Robolectric tests for HookedServicesActivity that check its list rows, switches and reboot hints
 * against the "HOOKED_SERVICES" preferences over a faked package manager. Each test calls
 * install() for its packages, then start() to build the activity and drain the main looper so the
 * list is filled. rows() and switchOf() read the laid-out ListView, and toggle() clicks a row's
 * switch and drains the looper again so the preference writes and the list refresh land before the
 * next assertion. The tests read and seed the preferences directly to check what the activity
 * stores and how it reads stored state.
 */
package io.melmelio.appcontext.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import io.melmelio.appcontext.R;
import io.melmelio.appcontext.loader.PackageLoader;

@RunWith(RobolectricTestRunner.class)
public class HookedServicesActivityTest {
    private Application app;
    /**
     * The activity's preference file: "KEY_PACKAGES" holds the set of switched-on packages, and
     * each such package name maps to a JSON object of service name to hooked flag.
     */
    private SharedPreferences hooked;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        hooked = app.getSharedPreferences("HOOKED_SERVICES", Context.MODE_PRIVATE);
        // The loader and the updaters run their background part at once, in order (no races).
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Installs an app with the given services; a launchable one answers the launcher intent. */
    private void install(String pkg, String label, boolean launchable, String... services) {
        // Builds a package with one Main activity and the named services; with no service names
        // the services array is empty, the case the activity leaves out of its list.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ActivityInfo main = new ActivityInfo();
        main.packageName = pkg;
        main.name = pkg + ".Main";
        // The activity and every service share one ApplicationInfo, so the label set above is the
        // one each component resolves to.
        main.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[]{main};
        info.services = new ServiceInfo[services.length];
        for (int i = 0; i < services.length; i++) {
            info.services[i] = new ServiceInfo();
            info.services[i].packageName = pkg;
            info.services[i].name = services[i];
            info.services[i].applicationInfo = info.applicationInfo;
        }
        shadowOf(app.getPackageManager()).installPackage(info);
        // Only launchable packages answer PackageLoader.launcherIntent; the others show up only
        // after "show all apps" is chosen.
        if (launchable) {
            ResolveInfo resolve = new ResolveInfo();
            resolve.activityInfo = main;
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(PackageLoader.launcherIntent, resolve);
        }
    }

    private HookedServicesActivity start() {
        // setup() takes the activity through create, start and resume, and the idle call runs
        // whatever those steps posted to the main looper.
        HookedServicesActivity activity = Robolectric.buildActivity(HookedServicesActivity.class,
                new Intent(app, HookedServicesActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Checking that the list is visible makes every test stop here if loading never finished.
        assertEquals(View.VISIBLE, list(activity).getVisibility());
        return activity;
    }

    private static ListView list(HookedServicesActivity activity) {
        ListView list = activity.findViewById(R.id.listview);
        // A ListView has no child rows until it is measured and laid out; 5000 px is tall enough
        // for every row these tests install, so child index equals list position. It is laid out
        // again on each call, so rows reflect the latest toggles.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        return list;
    }

    /** The rows shown, as "label|switch on|reboot hint shown", skipping this app's own row. */
    private static List<String> rows(HookedServicesActivity activity) {
        ListView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String label = ((TextView) row.findViewById(R.id.textview_title)).getText().toString();
            // The test app itself is an installed package and can get a row, so rows whose
            // subtitle is its own package name are skipped.
            if (!((TextView) row.findViewById(R.id.textview_subtitle)).getText().toString().equals(activity.getPackageName())) {
                rows.add(label + "|" + ((Switch) row.findViewById(R.id.switch_hooked_services)).isChecked() + "|"
                        + (row.findViewById(R.id.textview_reboot_required).getVisibility() == View.VISIBLE));
            }
        }
        return rows;
    }

    private static Switch switchOf(HookedServicesActivity activity, String pkg) {
        ListView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows are matched by the package name in the subtitle, not by the label, because
            // labels need not be unique.
            if (((TextView) row.findViewById(R.id.textview_subtitle)).getText().toString().equals(pkg)) {
                return row.findViewById(R.id.switch_hooked_services);
            }
        }
        throw new AssertionError("no row for " + pkg);
    }

    private static void toggle(HookedServicesActivity activity, String pkg) {
        // performClick flips the switch and fires its listener; the idle call lets the resulting
        // write and list refresh finish.
        switchOf(activity, pkg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchingAnAppOnAndOffStoresItsPackageAndServices() throws Exception {
        install("org.example.svc", "Example", true, "org.example.svc.SyncService", "org.example.svc.PushService");
        HookedServicesActivity activity = start();
        // Before any toggle the app is off and shows no hint.
        assertEquals(Arrays.asList("Example|false|false"), rows(activity));

        toggle(activity, "org.example.svc");
        // Switching on adds the package to the set and stores a JSON entry with every service set
        // to false, since none is hooked before a reboot.
        assertEquals(new HashSet<>(Arrays.asList("org.example.svc")), hooked.getStringSet("KEY_PACKAGES", null));
        JSONObject services = new JSONObject(hooked.getString("org.example.svc", null));
        assertEquals(2, services.length());
        assertFalse(services.getBoolean("org.example.svc.SyncService"));
        assertFalse(services.getBoolean("org.example.svc.PushService"));
        assertEquals("1 app(s) is/are not hooked yet. This/These will take effect after a reboot.",
                ShadowToast.getTextOfLatestToast());
        // On, but no service is hooked yet: the reboot hint shows.
        assertEquals(Arrays.asList("Example|true|true"), rows(activity));

        toggle(activity, "org.example.svc");
        // Switching off leaves an empty set, not a missing key, and deletes the package's JSON
        // entry.
        assertTrue(hooked.getStringSet("KEY_PACKAGES", null).isEmpty());
        assertFalse(hooked.contains("org.example.svc"));
        assertEquals(Arrays.asList("Example|false|false"), rows(activity));
    }

    @Test
    public void storedStateSetsSwitchesHintsAndTheAppsShown() throws Exception {
        // One package per case: all services hooked, some hooked, unreadable JSON, JSON stored for
        // a package not in the set, not launchable, and no services.
        install("org.all", "all hooked", true, "org.all.A", "org.all.B");
        install("org.part", "Part hooked", true, "org.part.A", "org.part.B");
        install("org.bad", "Bad json", true, "org.bad.A");
        install("org.stray", "Stray json", true, "org.stray.A", "org.stray.B");
        install("org.hidden", "Hidden", false, "org.hidden.A");
        install("org.noservice", "No service", true);
        // The state is written before start() so the activity reads it when it first loads.
        hooked.edit().putStringSet("KEY_PACKAGES", new HashSet<>(Arrays.asList("org.all", "org.part", "org.bad")))
                .putString("org.all", "{\"org.all.A\":true,\"org.all.B\":true}")
                .putString("org.part", "{\"org.part.A\":true,\"org.part.B\":false}")
                .putString("org.bad", "not json")
                .putString("org.stray", "{\"org.stray.A\":true}")
                .commit();
        HookedServicesActivity activity = start();
        List<String> changed = new ArrayList<>();
        // Registered after start() so only writes made by the two toggles below are recorded.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> changed.add(key);
        hooked.registerOnSharedPreferenceChangeListener(listener);
        // Sorted by label ignoring case; launchable apps with services only.
        assertEquals(Arrays.asList("all hooked|true|false", "Bad json|true|true", "Part hooked|true|true",
                "Stray json|false|false"), rows(activity));

        // Switching off an app whose services are hooked until the reboot shows the hint.
        toggle(activity, "org.all");
        assertEquals("all hooked|false|true", rows(activity).get(0));
        assertNull(hooked.getString("org.all", null));

        // Switching on keeps a known service's flag and adds the new one as false.
        toggle(activity, "org.stray");
        // "org.stray" had A stored as true; switching it on keeps that and adds B as false.
        JSONObject stray = new JSONObject(hooked.getString("org.stray", null));
        assertTrue(stray.getBoolean("org.stray.A"));
        assertFalse(stray.getBoolean("org.stray.B"));
        // Listeners hear of both changes of the package set.
        hooked.unregisterOnSharedPreferenceChangeListener(listener);
        // One write to the package set per toggle gives exactly two.
        assertEquals(2, Collections.frequency(changed, "KEY_PACKAGES"));

        shadowOf(activity).clickMenuItem(R.id.action_show_all_apps);
        shadowOf(Looper.getMainLooper()).idle();
        // Showing all apps adds the non-launchable "Hidden" but still leaves out the app without
        // services; "Stray json" now shows the hint because B is false.
        assertEquals(Arrays.asList("all hooked|false|true", "Bad json|true|true", "Hidden|false|false",
                "Part hooked|true|true", "Stray json|true|true"), rows(activity));
    }
}

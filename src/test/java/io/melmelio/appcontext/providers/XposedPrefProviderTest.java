/*
 * Checks that AppPreferences, when first built with a Context whose package differs from the app's
 * own, reads the app's preference files remotely rather than from local storage. hookedApp
 * supplies that Context, and appFile writes the real files directly, as the app itself would. The
 * tests then compare what AppPreferences reports with what was written: plain values, string sets,
 * the sorted ignore list and its matching rules. They also check that a file the provider does not
 * serve raises a SecurityException. The cached AppPreferences singleton is cleared around each
 * test, so the first getInstance call in a test decides which Context it uses.
 */
package io.melmelio.appcontext.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import io.melmelio.appcontext.Statics;
import io.melmelio.appcontext.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/**
 * XposedPrefProvider as a hooked app's process reaches it: AppPreferences, first used there with
 * that app's Context, opens every file through the remote-preferences client (RemotePreferences).
 */
@RunWith(RobolectricTestRunner.class)
public class XposedPrefProviderTest {

    /**
     * The Robolectric application stands for the app that owns the files and the provider.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Without this, a singleton built by an earlier test with the real app's Context would be
        // reused, and the remote path would never be taken.
        Statics.clear(AppPreferences.class, "instance");
    }

    @After
    public void tearDown() throws Exception {
        // Cleared again so later tests do not inherit the remote-backed instance.
        Statics.clear(AppPreferences.class, "instance");
    }

    /** The Context of another app (a hooked one) in this process: its own package, the shared resolver. */
    private Context hookedApp() {
        // Wrapping the real app keeps its content resolver, so the provider registered for this
        // app is the one that answers.
        return new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                // Without this override, getApplicationContext would hand back the real app and
                // its package name, hiding the hooked package.
                return this;
            }

            @Override
            public ApplicationInfo getApplicationInfo() {
                // A copy is changed so the real app's ApplicationInfo keeps its own package.
                ApplicationInfo info = new ApplicationInfo(super.getApplicationInfo());
                // A package other than the app's own; the assertion below shows this is what
                // selects RemotePreferences.
                info.packageName = "com.example.hooked";
                return info;
            }
        };
    }

    /**
     * Writes go straight to local storage, not through the provider.
     */
    private SharedPreferences appFile(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void hookedProcessReadsTheStoredValuesThroughTheProvider() {
        // commit writes synchronously, so the values exist before the first remote read.
        appFile("EXPERIMENTAL_FEATURES").edit().putBoolean("pref_key_exp_apps_recents_ignore", true)
                .putBoolean("pref_key_exp_services_event", true).commit();
        appFile("HOOKED_SERVICES").edit()
                .putStringSet("KEY_PACKAGES", new HashSet<>(Arrays.asList("com.example.music")))
                .putString("com.example.music", "{\"com.example.music.PlayService\":true}").commit();
        appFile("io.melmelio.appcontext.ignore_list").edit()
                .putStringSet("ignore_list", new HashSet<>(Arrays.asList("com.example.mail!!!Inbox", "any!!!Splash")))
                .commit();

        AppPreferences prefs = AppPreferences.getInstance(hookedApp());

        assertTrue(prefs.getFile("EXPERIMENTAL_FEATURES").prefs instanceof com.crossbowffs.remotepreferences.RemotePreferences);
        assertTrue(prefs.isExperimentalRecentsIgnore());
        assertTrue(prefs.getBoolean("EXPERIMENTAL_FEATURES", "pref_key_exp_services_event", false));
        // The key was never written, so the default false comes back.
        assertFalse(prefs.getBoolean("EXPERIMENTAL_FEATURES", "pref_key_exp_services_condition", false));
        assertEquals(appFile("HOOKED_SERVICES").getAll(), prefs.getFile("HOOKED_SERVICES").prefs.getAll());
        // Sorted as strings: "any!!!Splash" comes before "com.example.mail!!!Inbox".
        assertEquals(Arrays.asList("any!!!Splash", "com.example.mail!!!Inbox"), prefs.getIgnoreListSorted());
        // The "any" entry ignores a Splash activity in every package, including one not listed.
        assertTrue(prefs.isIgnored("com.example.news", "Splash"));
        // The mail entry names only Inbox, so Compose in the same package is not ignored.
        assertFalse(prefs.isIgnored("com.example.mail", "Compose"));

        // The client is read-only: a change the app makes later is what the next read answers
        appFile("EXPERIMENTAL_FEATURES").edit().putBoolean("pref_key_exp_apps_recents_ignore", false).commit();
        // The new false is seen at once, so the client keeps no cached copy of the earlier true.
        assertFalse(prefs.isExperimentalRecentsIgnore());
    }

    @Test
    public void fileNotGivenToTheProviderIsRefused() {
        // The default preferences file name for this package, which the provider does not serve.
        appFile("io.melmelio.appcontext_preferences").edit().putBoolean("secret", true).commit();
        AppPreferences prefs = AppPreferences.getInstance(hookedApp());
        try {
            // The read must throw a SecurityException; returning the default counts as failure.
            prefs.getBoolean("io.melmelio.appcontext_preferences", "secret", false);
            fail("a file the provider wasn't given was read");
        } catch (SecurityException expected) {
        }
    }
}

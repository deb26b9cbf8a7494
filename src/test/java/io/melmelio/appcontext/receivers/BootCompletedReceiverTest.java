/*
 * Sends BOOT_COMPLETED through the manifest and checks that the receiver copies
 * EXPERIMENTAL_FEATURES into EXPERIMENTAL_FEATURES_at_boot. The copy must replace everything
 * already in the target file, and no other file may get a boot copy. The AppPreferences singleton
 * is cleared before and after the test, so no cached instance links it with other tests.
 */
package io.melmelio.appcontext.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import io.melmelio.appcontext.Statics;
import io.melmelio.appcontext.util.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/** BOOT_COMPLETED as the system delivers it to the manifest receiver. */
@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Statics.clear(AppPreferences.class, "instance");
    }

    @After
    public void tearDown() throws Exception {
        Statics.clear(AppPreferences.class, "instance");
    }

    @Test
    public void bootCopiesEveryExperimentalValueReplacingTheOldCopy() {
        SharedPreferences features = app.getSharedPreferences("EXPERIMENTAL_FEATURES", Context.MODE_PRIVATE);
        SharedPreferences atBoot = app.getSharedPreferences("EXPERIMENTAL_FEATURES_at_boot", Context.MODE_PRIVATE);
        // One value of each SharedPreferences type, so the copy must keep every type; 1L << 40
        // does not fit in an int, so the long has to be copied as a long.
        features.edit().putBoolean("pref_key_exp_services_event", true)
                .putBoolean("pref_key_exp_services_condition", false)
                .putString("s", "text").putInt("i", 7).putLong("l", 1L << 40).putFloat("f", 1.5f)
                .putStringSet("set", new HashSet<>(Arrays.asList("a", "b"))).commit();
        // Old contents that must disappear: a condition value that disagrees with the source (true
        // versus false) and a key the source lacks.
        atBoot.edit().putBoolean("pref_key_exp_services_condition", true).putString("stale", "x").commit();
        app.getSharedPreferences("HOOKED_SERVICES", Context.MODE_PRIVATE).edit().putBoolean("h", true).commit();
        // The expected map is snapshotted before the broadcast, so the source's contents after the
        // copy don't affect it.
        Map<String, ?> expected = new HashMap<>(features.getAll());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // sendBroadcast only queues delivery on the main looper; idling runs the receiver before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Equality proves the stale condition was overwritten and the extra "stale" key was
        // removed, not merged.
        assertEquals(expected, atBoot.getAll());
        // Only the file with boot keys gets a boot copy
        assertTrue(app.getSharedPreferences("HOOKED_SERVICES_at_boot", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}

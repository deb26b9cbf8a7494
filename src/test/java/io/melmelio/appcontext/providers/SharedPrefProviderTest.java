/*
 * Exercises SharedPrefProvider only through the ContentResolver, against the ignore_list
 * preferences file it stores into. Two URIs are used. On IGNORE_LIST_URI, rows are
 * package/activity pairs when the selection is ignore_list and key/value pairs otherwise;
 * KEY_VALUE_URI picks its keys by projection. Every change made through the provider must send a
 * REFRESH_SETTINGS broadcast addressed to the app's package, and URIs with any other path are
 * refused with IllegalArgumentException.
 */
package io.melmelio.appcontext.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

/** SharedPrefProvider as other apps reach it: through the ContentResolver (manifest provider). */
@RunWith(RobolectricTestRunner.class)
public class SharedPrefProviderTest {

    /**
     * Fields are set for each test instance, and Robolectric gives each test a fresh application,
     * so the stored preferences start empty.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final SharedPreferences stored =
            app.getSharedPreferences("io.melmelio.appcontext.ignore_list", Context.MODE_PRIVATE);

    private static ContentValues entry(String pkg, String activity) {
        ContentValues v = new ContentValues();
        v.put("package", pkg);
        v.put("activity", activity);
        return v;
    }

    /** Rows of a cursor as "col0=col1", sorted; a set value is written in sorted order. */
    private static TreeSet<String> rows(Cursor c) {
        TreeSet<String> rows = new TreeSet<>();
        while (c.moveToNext()) {
            String value = c.getString(1);
            // A value starting with an opening bracket is a string set printed in hash order; its
            // items are split on comma-space and sorted again, so [b, a] becomes [a, b] and sets
            // compare reliably.
            if (value != null && value.startsWith("[")) {
                value = new TreeSet<>(Arrays.asList(value.substring(1, value.length() - 1).split(", "))).toString();
            }
            rows.add(c.getString(0) + "=" + value);
        }
        // The cursor is closed here, so every call needs a fresh query.
        c.close();
        return rows;
    }

    @Test
    public void insertedEntryAndSettingAreServedAndAnnounced() {
        // On success, insert returns the URI it was given.
        assertEquals(SharedPrefProvider.IGNORE_LIST_URI,
                resolver.insert(SharedPrefProvider.IGNORE_LIST_URI, entry("com.example.mail", "Inbox")));
        ContentValues flag = new ContentValues();
        flag.put("key", "pref_flag");
        flag.put("value", true);
        resolver.insert(SharedPrefProvider.KEY_VALUE_URI, flag);

        // The selection ignore_list switches the columns to package and activity.
        Cursor c = resolver.query(SharedPrefProvider.IGNORE_LIST_URI, null, "ignore_list", null, null);
        assertEquals(Arrays.asList("package", "activity"), Arrays.asList(c.getColumnNames()));
        assertEquals(new TreeSet<>(Arrays.asList("com.example.mail=Inbox")), rows(c));
        assertTrue(stored.getBoolean("pref_flag", false));

        // There is one broadcast per insert, each addressed only to the app's own package.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        for (Intent intent : sent) {
            assertEquals("io.melmelio.appcontext.Intent.action.REFRESH_SETTINGS", intent.getAction());
            assertEquals("io.melmelio.appcontext", intent.getPackage());
        }
    }

    @Test
    public void selectionsAndProjectionsPickThePairs() {
        // The list is stored as a string set of items joined by three exclamation marks, which the
        // ignore_list selection splits into pairs: a!!!A becomes the row a=A.
        stored.edit().putStringSet("ignore_list", new HashSet<>(Arrays.asList("a!!!A", "any!!!B")))
                .putBoolean("on", true).putBoolean("off", false).commit();
        Uri ignore = SharedPrefProvider.IGNORE_LIST_URI;
        Uri keyValue = SharedPrefProvider.KEY_VALUE_URI;

        assertEquals(new TreeSet<>(Arrays.asList("a=A", "any=B")), rows(resolver.query(ignore, null, "ignore_list", null, null)));
        // No selection: every key/value pair, the list included
        Cursor all = resolver.query(ignore, null, null, null, null);
        assertEquals(Arrays.asList("key", "value"), Arrays.asList(all.getColumnNames()));
        assertEquals(new TreeSet<>(Arrays.asList("ignore_list=[a!!!A, any!!!B]", "off=false", "on=true")), rows(all));
        // Another selection: that one pair
        assertEquals(new TreeSet<>(Arrays.asList("off=false")), rows(resolver.query(ignore, null, "off", null, null)));
        // key_value Uri: the pairs named in the projection, or all
        assertEquals(new TreeSet<>(Arrays.asList("on=true", "off=false")),
                rows(resolver.query(keyValue, new String[] {"on", "off"}, null, null, null)));
        // With no projection, the key_value URI returns the same rows as the ignore_list URI
        // queried without a selection.
        assertEquals(rows(resolver.query(ignore, null, null, null, null)), rows(resolver.query(keyValue, null, null, null, null)));
    }

    @Test
    public void bulkInsertReplacesAndDeleteRemovesGivenKeysOrAll() {
        Uri ignore = SharedPrefProvider.IGNORE_LIST_URI;
        resolver.insert(ignore, entry("old.pkg", "Old"));
        // bulkInsert replaces the whole list instead of adding to it: old.pkg is gone, the
        // repeated p1 entry collapses into one, and the call returns 2 for the three values given.
        assertEquals(2, resolver.bulkInsert(ignore, new ContentValues[] {
                entry("p1", "A1"), entry("p2", "A2"), entry("p1", "A1")}));
        assertEquals(new TreeSet<>(Arrays.asList("p1=A1", "p2=A2")), rows(resolver.query(ignore, null, "ignore_list", null, null)));

        stored.edit().putBoolean("k1", true).putBoolean("k2", true).putBoolean("k3", true).commit();
        // The keys to delete come from the comma-separated selection and from selectionArgs
        // together: k1, ignore_list and k2 are removed and k3 stays.
        resolver.delete(ignore, "k1,ignore_list", new String[] {"k2"});
        assertEquals(Collections.singletonMap("k3", true), stored.getAll());
        stored.edit().putBoolean("k4", false).commit();
        // The selection * clears every key.
        resolver.delete(ignore, "*", null);
        assertTrue(stored.getAll().isEmpty());
        // Each change is announced: the insert, the bulk insert and both deletes.
        assertEquals(4, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void typesAndRefusedUris() {
        // The bare list path gives the dir type; the same path with an id appended gives the item
        // type.
        assertEquals("vnd.android.cursor.dir/vnd.io.melmelio.appcontext.providers.SharedPrefProvider.ignore_list",
                resolver.getType(SharedPrefProvider.IGNORE_LIST_URI));
        assertEquals("vnd.android.cursor.item/vnd.io.melmelio.appcontext.providers.SharedPrefProvider.ignore_list",
                resolver.getType(Uri.withAppendedPath(SharedPrefProvider.IGNORE_LIST_URI, "3")));

        // Same authority but an unknown path: every operation on it throws
        // IllegalArgumentException.
        Uri other = Uri.parse("content://io.melmelio.appcontext.providers.SharedPrefProvider/other");
        try { resolver.query(other, null, null, null, null); fail("query"); } catch (IllegalArgumentException expected) { }
        try { resolver.insert(other, entry("p", "A")); fail("insert"); } catch (IllegalArgumentException expected) { }
        try { resolver.bulkInsert(other, new ContentValues[] {entry("p", "A")}); fail("bulkInsert"); } catch (IllegalArgumentException expected) { }
        try { resolver.delete(other, null, null); fail("delete"); } catch (IllegalArgumentException expected) { }
        try { resolver.getType(other); fail("getType"); } catch (IllegalArgumentException expected) { }
        // Nothing was stored or announced for the refused calls
        assertTrue(stored.getAll().isEmpty());
        assertFalse(shadowOf(app).getBroadcastIntents().iterator().hasNext());
    }
}

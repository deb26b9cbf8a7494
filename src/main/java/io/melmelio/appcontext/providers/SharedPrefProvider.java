/*
 * Serves one private preferences file through a content provider, holding both the ignore list and
 * boolean settings. The ignore list is a string set stored under the key "ignore_list", with one
 * "package!!!activity" entry per ignored Activity; the other keys are plain settings. query reads
 * the ignore list as package/activity rows, or any keys as key/value rows. insert adds one ignore
 * entry or one boolean, bulkInsert replaces the whole list, and delete removes keys or clears the
 * file. Every write is applied asynchronously and then announced with a REFRESH_SETTINGS broadcast
 * limited to the app's own package. onCreate sets prefs, so it must run before any other call.
 */
package io.melmelio.appcontext.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Exposes the AppContext ignore list and key/value settings through a ContentProvider. */

public class SharedPrefProvider extends ContentProvider {

    /**
     * Matched as IGNORE_LIST_ALL, this Uri gives access both to the ignore list and, depending on
     * selection, to every key in the file.
     */
    public static final Uri IGNORE_LIST_URI = Uri
            .parse("content://io.melmelio.appcontext.providers.SharedPrefProvider/ignore_list");
    /**
     * Matched as KEY_VALUE_ALL, query treats the projection as the list of keys to return, and
     * insert stores a single boolean.
     */
    public static final Uri KEY_VALUE_URI = Uri
            .parse("content://io.melmelio.appcontext.providers.SharedPrefProvider/key_value");

    private static final int IGNORE_LIST_ALL = 1;
    /**
     * Only getType handles this code; query, insert, delete and bulkInsert reach their default
     * branch for it and throw IllegalArgumentException.
     */
    private static final int IGNORE_LIST_SINGLE = 2;
    private static final int KEY_VALUE_ALL = 3;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI("io.melmelio.appcontext.providers.SharedPrefProvider", "ignore_list", IGNORE_LIST_ALL);
        // "#" matches a numeric last segment only, for example ignore_list/5 but not
        // ignore_list/abc.
        uriMatcher.addURI("io.melmelio.appcontext.providers.SharedPrefProvider", "ignore_list/#", IGNORE_LIST_SINGLE);
        uriMatcher.addURI("io.melmelio.appcontext.providers.SharedPrefProvider", "key_value", KEY_VALUE_ALL);
    }

    private SharedPreferences prefs;

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // The file name matches one of the files exported by XposedPrefProvider, so entries
        // written here are the ones read through that provider.
        prefs = context.getSharedPreferences("io.melmelio.appcontext.ignore_list", Context.MODE_PRIVATE);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Every matched Uri gets the same ignore_list subtype, and only the dir/item part differs;
        // an unmatched Uri throws rather than returning null.
        String type = "item";
        switch (uriMatcher.match(uri)) {
            case IGNORE_LIST_ALL: type = "dir"; break;
            case IGNORE_LIST_SINGLE: type = "item"; break;
            case KEY_VALUE_ALL: type = "dir"; break;
            default: throw new IllegalArgumentException("Unexpected Uri, only " + IGNORE_LIST_URI + " is accepted.");
        }
        return "vnd.android.cursor." + type + "/vnd.io.melmelio.appcontext.providers.SharedPrefProvider.ignore_list";
    }

    /** For the ignore_list Uri: with selection "ignore_list" returns the 'package' and 'activity'
     *  columns of the persisted ignore list, with an empty selection all key/value pairs, otherwise
     *  the key/value pair named by selection.
     *  For the key_value Uri: returns the key/value pairs named in projection, or all of them.
     *
     * @param uri The ignore_list or key_value Uri
     * @param projection Keys to return for the key_value Uri
     * @param selection Selects the rows for the ignore_list Uri
     * @param selectionArgs Ignored
     * @param sortOrder Ignored
     * @return A MatrixCursor with columns "package" and "activity" or "key" and "value"
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        switch (uriMatcher.match(uri)) {
            case IGNORE_LIST_ALL:
                // The literal selection "ignore_list" both picks this branch and serves as the key
                // that is read.
                if ("ignore_list".equals(selection)) {
                    // The empty default makes an unset list produce an empty cursor instead of a
                    // null set.
                    Set<String> set = prefs.getStringSet(selection, new HashSet<String>(0));
                    MatrixCursor ignoreCursor = new MatrixCursor(new String[] {"package", "activity"}, set.size());
                    for (String item : set) {
                        // split gives [package, activity] only when an entry holds the separator
                        // exactly once; MatrixCursor.addRow rejects an array whose length is not
                        // the column count of two.
                        ignoreCursor.addRow(item.split("!!!"));
                    }
                    return ignoreCursor;
                }
                Map<String, ?> prefMap = prefs.getAll();
                MatrixCursor cursor = new MatrixCursor(new String[] {"key", "value"}, prefMap.size());
                if (TextUtils.isEmpty(selection)) {
                    for (String key : prefMap.keySet()) {
                        cursor.addRow(new Object[] {key, prefMap.get(key)});
                    }
                }
                else {
                    // A key that is not stored still yields one row, with a null value, rather
                    // than no row.
                    cursor.addRow(new Object[] {selection, prefMap.get(selection)});
                }
                return cursor;
            case KEY_VALUE_ALL: return buildCursor(prefs, projection);
            default: throw new IllegalArgumentException("Unexpected Uri, only " + IGNORE_LIST_URI + " is accepted.");
        }
    }

    /**
     * Both branches read the whole file, and the row order decides the difference. Without a
     * projection there is one row per stored key. With a projection the rows follow the projection
     * order, a missing key gets a null value, and a repeated key repeats its row: {"a","a"} gives
     * two rows.
     */
    private static MatrixCursor buildCursor(SharedPreferences prefs, String[] projection) {
        Map<String, ?> prefMap;
        MatrixCursor cursor;
        if (projection == null) {
            prefMap = prefs.getAll();
            cursor = new MatrixCursor(new String[] {"key", "value"}, prefMap.size());
            for (String key : prefMap.keySet()) {
                cursor.addRow(new Object[] {key, prefMap.get(key)});
            }
        }
        else {
            prefMap = prefs.getAll();
            cursor = new MatrixCursor(new String[] {"key", "value"}, prefMap.size());
            for (String key : projection) {
                cursor.addRow(new Object[] {key, prefMap.get(key)});
            }
        }
        return cursor;
    }

    /** Removes the keys given as comma separated selection and as selectionArgs.
     *  Clears all settings when no key is given or selection is "*".
     *
     * @param uri Supports a single Uri only
     * @param selection Comma separated keys to remove, or "*"
     * @param selectionArgs Further keys to remove
     * @return Always ZERO.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        ArrayList<String> keysToRemove = new ArrayList<>();

        switch (uriMatcher.match(uri)) {
            case IGNORE_LIST_ALL:
                SharedPreferences.Editor prefEditor = prefs.edit();
                // "*" is treated like an empty selection, so no keys are collected from it and the
                // whole file is cleared below. The parts are not trimmed, so "a, b" removes "a"
                // and " b".
                if (! TextUtils.isEmpty(selection) && ! selection.equals("*"))
                    keysToRemove.addAll(Arrays.asList(selection.split(",")));
                // selectionArgs are added to the keys from selection: selection "a,b" with args
                // {"c"} removes three keys.
                if (selectionArgs != null && selectionArgs.length > 0)
                    keysToRemove.addAll(Arrays.asList(selectionArgs));

                // clear() also wipes the ignore_list entry itself, since the list and the settings
                // share this file.
                if (keysToRemove.size() <= 0) prefEditor.clear();
                else for (String key : keysToRemove) prefEditor.remove(key);
                prefEditor.apply();
                getContext().sendBroadcast(new Intent("io.melmelio.appcontext.Intent.action.REFRESH_SETTINGS")
                        .setPackage("io.melmelio.appcontext"));
                // The result does not reflect how many keys were actually removed.
                return 0;
            default: throw new IllegalArgumentException("Unexpected Uri, only " + IGNORE_LIST_URI + " is accepted.");
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // No values are stored, whatever the Uri.
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] ignoreProjection = new String[] {"package", "activity"};
        String[] keyValueProjection = new String[] {"key", "value"};
        SharedPreferences.Editor prefEditor = prefs.edit();

        switch (uriMatcher.match(uri)) {
            case IGNORE_LIST_ALL:
                // Copy, the set returned by getStringSet must not be modified
                Set<String> set = new HashSet<>(prefs.getStringSet("ignore_list", new HashSet<String>(0)));
                // String concatenation turns a missing "package" or "activity" value into the text
                // "null" inside the entry.
                String newSetItem = values.getAsString("package") + "!!!" + values.getAsString("activity");
                // Set semantics mean that re-adding an existing package/activity pair leaves the
                // list unchanged.
                set.add(newSetItem);
                prefEditor.putStringSet("ignore_list", set);
                break;
            case KEY_VALUE_ALL:
                String key = values.getAsString("key");
                // getAsBoolean returns a Boolean that is unboxed here, so the values must carry a
                // "value" entry that converts to a boolean, or a NullPointerException follows.
                boolean value = values.getAsBoolean("value");
                prefEditor.putBoolean(key , value);
                break;
            default: throw new IllegalArgumentException("Unexpected Uri, only " + IGNORE_LIST_URI + " is accepted.");
        }
        prefEditor.apply();
        Context context = getContext();
        if (context != null) {
            Intent intent = new Intent("io.melmelio.appcontext.Intent.action.REFRESH_SETTINGS");
            intent.setPackage("io.melmelio.appcontext");
            context.sendBroadcast(intent);
        }
        // Returns the request Uri itself, not a Uri for the new entry.
        return uri;
    }

    /** Replaces the ignore list with the given entries and returns its new size. */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        switch (uriMatcher.match(uri)) {
            case IGNORE_LIST_ALL:
                SharedPreferences.Editor prefEditor = prefs.edit();
                // A fresh set is built, so entries stored before are discarded rather than merged.
                Set<String> set = new HashSet<>(values.length);
                String newSetItem;
                for (ContentValues contentValue : values) {

                    newSetItem = contentValue.getAsString("package") + "!!!"
                            + contentValue.getAsString("activity");
                    // Duplicates collapse: two identical entries give a return value of 1, and an
                    // empty array stores an empty list and returns 0.
                    set.add(newSetItem);
                }
                prefEditor.putStringSet("ignore_list", set);
                prefEditor.apply();
                getContext().sendBroadcast(new Intent("io.melmelio.appcontext.Intent.action.REFRESH_SETTINGS")
                        .setPackage("io.melmelio.appcontext"));
                return set.size();
            default: throw new IllegalArgumentException("Unexpected Uri, only " + IGNORE_LIST_URI + " is accepted.");
        }
    }

}

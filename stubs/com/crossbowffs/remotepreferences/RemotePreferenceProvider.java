// Stands in for the remote-preferences library's provider (RemotePreferenceProvider): a
// ContentProvider, built from an authority and the preference file names it may serve, that
// answers queries on content://<authority>/<file> and content://<authority>/<file>/<key> with rows
// (key, type, value) read from the app's own SharedPreferences. It is read-only.
package com.crossbowffs.remotepreferences;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.json.JSONArray;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class RemotePreferenceProvider extends ContentProvider {
    static final String[] COLUMNS = {"key", "type", "value"};
    static final int TYPE_STRING = 1;
    static final int TYPE_STRING_SET = 2;
    static final int TYPE_INT = 3;
    static final int TYPE_LONG = 4;
    static final int TYPE_FLOAT = 5;
    static final int TYPE_BOOLEAN = 6;

    private final String authority;
    private final List<String> prefFileNames;

    public RemotePreferenceProvider(String authority, String[] prefFileNames) {
        this.authority = authority;
        this.prefFileNames = Arrays.asList(prefFileNames);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!authority.equals(uri.getAuthority())) {
            throw new IllegalArgumentException("Unknown authority: " + uri);
        }
        List<String> segments = uri.getPathSegments();
        String file = segments.isEmpty() ? null : segments.get(0);
        // Every key of a served file is readable here; the library's provider also consults an
        // overridable checkAccess method for each file and key.
        if (!prefFileNames.contains(file)) {
            throw new SecurityException("Preference file not served: " + file);
        }
        String key = segments.size() > 1 ? segments.get(1) : null;

        Map<String, ?> all = getContext().getSharedPreferences(file, Context.MODE_PRIVATE).getAll();
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            if (key == null || key.equals(entry.getKey())) {
                addRow(cursor, entry.getKey(), entry.getValue());
            }
        }
        return cursor;
    }

    private static void addRow(MatrixCursor cursor, String key, Object value) {
        if (value instanceof String) {
            cursor.addRow(new Object[] {key, TYPE_STRING, value});
        } else if (value instanceof Set) {
            cursor.addRow(new Object[] {key, TYPE_STRING_SET, new JSONArray((Set<?>) value).toString()});
        } else if (value instanceof Integer) {
            cursor.addRow(new Object[] {key, TYPE_INT, value});
        } else if (value instanceof Long) {
            cursor.addRow(new Object[] {key, TYPE_LONG, value});
        } else if (value instanceof Float) {
            cursor.addRow(new Object[] {key, TYPE_FLOAT, value});
        } else if (value instanceof Boolean) {
            cursor.addRow(new Object[] {key, TYPE_BOOLEAN, (Boolean) value ? 1 : 0});
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Writes always throw here, whereas the library's provider accepts writes from its remote
        // editor to the served files.
        throw new UnsupportedOperationException("Read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Read-only");
    }
}

/*
 * When the boot-completed broadcast arrives, copies each preference file marked as having boot
 * keys into its paired boot preference file. The file list comes from the AppPreferences
 * singleton, where each PrefFile carries its source prefs, its bootPrefs and the hasBootKeys flag.
 * Each copy is rebuilt from scratch: it is cleared, every source entry is re-put with the setter
 * that matches its runtime type, and the result is applied. Any other broadcast action is ignored.
 */
package io.melmelio.appcontext.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import io.melmelio.appcontext.util.AppPreferences;

import java.util.Map;
import java.util.Set;

public class BootCompletedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        switch (intent.getAction()) {
            case Intent.ACTION_BOOT_COMPLETED:

                // Copy all KEY/VALUE pairs of each preference file with boot keys to its boot copy
                SharedPreferences prefs;

                AppPreferences.PrefFile[] prefFiles = AppPreferences.getInstance(context).prefFiles;
                for (AppPreferences.PrefFile prefFile : prefFiles) {
                    // Files without boot keys keep whatever boot copy they already have.
                    if (!prefFile.hasBootKeys) continue;

                    prefs = prefFile.prefs;

                    SharedPreferences.Editor prefEditorBootWrite = prefFile.bootPrefs.edit();
                    // The Editor applies clear() before the puts, whatever order they are called
                    // in, so keys deleted from the source since the last copy do not survive.
                    prefEditorBootWrite.clear();

                    for (Map.Entry<String, ?> allPrefsMapEntry : prefs.getAll().entrySet()) {
                        Object value = allPrefsMapEntry.getValue();
                        String key = allPrefsMapEntry.getKey();

                        if (value instanceof String) {
                            prefEditorBootWrite.putString(key, (String) value);
                        } else if (value instanceof Set) {
                            // The cast is unchecked; the only sets SharedPreferences stores are
                            // string sets.
                            prefEditorBootWrite.putStringSet(key, (Set<String>) value);
                        } else if (value instanceof Integer) {
                            prefEditorBootWrite.putInt(key, (Integer) value);
                        } else if (value instanceof Long) {
                            prefEditorBootWrite.putLong(key, (Long) value);
                        } else if (value instanceof Float) {
                            prefEditorBootWrite.putFloat(key, (Float) value);
                        } else if (value instanceof Boolean) {
                            // Values of any type not listed here are left out of the copy.
                            prefEditorBootWrite.putBoolean(key, (Boolean) value);
                        }
                    }
                    // apply writes asynchronously, so the copy may land on disk after onReceive
                    // returns.
                    prefEditorBootWrite.apply();
                }
                break; // END ACTION_BOOT_COMPLETED
        }
    }
}

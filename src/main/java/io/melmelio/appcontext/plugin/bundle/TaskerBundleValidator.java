/*
 * Checks that a plug-in bundle carries every key it needs under the shared extra prefix, each with
 * the expected value type. validate tests the version, the type and the three package arrays by
 * type alone, and hands the trigger to isTrigger. It logs a warning and returns false for a null
 * or mismatching bundle.
 */
package io.melmelio.appcontext.plugin.bundle;

import android.os.Bundle;
import android.util.Log;

import io.melmelio.appcontext.enums.Trigger;

/**
 * Checks a saved plug-in bundle against what TaskerBundle writes. It never throws; the caller
 * decides what to do with a bundle that doesn't match.
 */
public final class TaskerBundleValidator {

    private static final String PREFIX = "io.melmelio.appcontext.tasker.bundle.extra.";

    public static boolean validate(Bundle bundle) {
        if (bundle == null) {
            Log.w("TaskerBundleValidator", "bundle is null");
            return false;
        }
        // instanceof is false for a missing key, so any absent extra fails the check, and the &&
        // chain stops at the first miss.
        boolean valid = bundle.get(PREFIX + "INT_VERSION_CODE") instanceof Integer
                && bundle.get(PREFIX + "TYPE") instanceof Integer
                && bundle.get(PREFIX + "LIST") instanceof String[]
                && bundle.get(PREFIX + "PKG_NAMES_FOR_SERVICES") instanceof String[]
                && bundle.get(PREFIX + "PKG_NAMES_FOR_ANY") instanceof String[]
                && isTrigger(bundle.get(PREFIX + "TRIGGER"));
        if (!valid) {
            Log.w("TaskerBundleValidator", "bundle doesn't match what TaskerBundle writes: " + bundle);
        }
        return valid;
    }

    private static boolean isTrigger(Object value) {
        // A missing trigger is accepted. A present value must equal the toString text of one
        // Trigger constant; a value that is not a String never does.
        if (value == null) {
            return true;
        }
        for (Trigger trigger : Trigger.values()) {
            if (trigger.toString().equals(value)) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Wraps the extras a plug-in exchanges with its host. The capability checks test bits of a single
 * int in the host's extras. The writers put a relevant-variable list into an edit result, or a
 * variables bundle into a query result. nextRequestId and RequestIdReader pair an event's message
 * id with the query that later carries it back in the pass-through data.
 */
package io.melmelio.appcontext.util;

import android.content.Intent;
import android.os.Bundle;

/**
 * Helpers for the Tasker/Locale plug-in protocol: the host's capabilities, the relevant variables
 * of an edit result, the variables returned with a condition, and the message ids that tie a
 * query to the event that requested it.
 */
public final class LocaleHelper {

    private static final String EXTRA_HOST_CAPABILITIES = "net.dinglisch.android.tasker.extras.HOST_CAPABILITIES";
    /**
     * Capabilities are bit flags. A host sending 20 (16|4) supports both features; one sending 16
     * supports only relevant variables.
     */
    private static final int CAPABILITY_CONDITION_RETURN_VARIABLES = 4;
    private static final int CAPABILITY_RELEVANT_VARIABLES = 16;
    private static final String EXTRA_RELEVANT_VARIABLES = "net.dinglisch.android.tasker.RELEVANT_VARIABLES";
    private static final String EXTRA_VARIABLES_BUNDLE = "net.dinglisch.android.tasker.extras.VARIABLES";

    /**
     * Shared by every caller in the process, so the first id handed out is 1 and each later call
     * adds one.
     */
    private static int lastRequestId = 0;

    private static boolean hostSupports(Bundle extras, int capability) {
        // Null extras, or extras without the capability key, read as 0, so every feature is
        // reported as unsupported.
        return extras != null && (extras.getInt(EXTRA_HOST_CAPABILITIES, 0) & capability) != 0;
    }

    /** True when the editing host takes a list of relevant variables with the result. */
    public static boolean hostSupportsRelevantVariables(Bundle extras) {
        return hostSupports(extras, CAPABILITY_RELEVANT_VARIABLES);
    }

    /** Adds the "%name\nLabel\nDescription" entries as the result's relevant variables. */
    public static void addRelevantVariableList(Intent resultIntent, String[] variables) {
        resultIntent.putExtra(EXTRA_RELEVANT_VARIABLES, variables);
    }

    /** True when the querying host accepts variables with a satisfied condition. */
    public static boolean hostSupportsVariableReturn(Bundle extras) {
        return hostSupports(extras, CAPABILITY_CONDITION_RETURN_VARIABLES);
    }

    public static void setResultBundle(Bundle resultExtras, Bundle variables) {
        // putBundle replaces any variables bundle already present in resultExtras.
        resultExtras.putBundle(EXTRA_VARIABLES_BUNDLE, variables);
    }

    /** A fresh message id for a dispatched event; ids are positive. */
    public static synchronized int nextRequestId() {
        return ++lastRequestId;
    }

    public static final class RequestIdReader {
        /** The message id that comes back with a query, or -1 (no pending event) when it has none. */
        public static int readRequestId(Intent queryIntent) {
            Bundle passThrough = queryIntent.getBundleExtra("net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA");
            // Missing pass-through data and a pass-through bundle without the message id both give
            // -1.
            return passThrough != null ? passThrough.getInt("net.dinglisch.android.tasker.MESSAGE_ID", -1) : -1;
        }
    }
}

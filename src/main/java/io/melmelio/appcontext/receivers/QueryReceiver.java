/*
 * Central receiver for the app's broadcasts. It answers Locale/Tasker condition queries by
 * evaluating them with ConditionQuery and mapping the outcome to a result code, with optional
 * variable extras. It feeds Activity and service state changes into LifecycleTracker, and shows or
 * hides the ignore notification. LifecycleTracker's static pendingEvents and
 * ignoreNotificationEnabled are shared state that this receiver mutates. The static lastQueryId
 * ties consecutive queries together so that pending state is dropped once a new request id
 * appears.
 */
package io.melmelio.appcontext.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import io.melmelio.appcontext.BuildConfig;
import io.melmelio.appcontext.enums.ServiceState;
import io.melmelio.appcontext.enums.State;
import io.melmelio.appcontext.model.Event;
import io.melmelio.appcontext.util.EventExtras;
import io.melmelio.appcontext.util.LocaleHelper;
import io.melmelio.appcontext.util.AppUtils;
import io.melmelio.appcontext.util.ConditionQuery;
import io.melmelio.appcontext.util.LifecycleTracker;
import io.melmelio.appcontext.util.NotificationHelper;

/** <p>Handles AppContext intents: condition queries, notification mode changes,
 * Activity lifecycle changes and service state changes. */

public final class QueryReceiver extends BroadcastReceiver {
    boolean isRegistered = false;
    /**
     * This field is static, so it persists across receiver instances within a process; -1 means no
     * query has been handled yet.
     */
    private static int lastQueryId = -1;
    /**
     * The tag is computed once when the class loads, so its timestamp suffix differs between
     * process starts.
     */
    private static final String TAG = QueryReceiver.class.getSimpleName() + System.currentTimeMillis();

    @Override
    public final void onReceive(Context context, Intent intent) {

        if (BuildConfig.DEBUG) Log.d(TAG, "Received: " + AppUtils.describeIntent(intent));

        String action = intent.getAction();

        switch(action) {

            case "com.twofortyfouram.locale.intent.action.QUERY_CONDITION":
                int queryId = LocaleHelper.RequestIdReader.readRequestId(intent);
                // The first key of the array is the outcome (1 satisfied, 0 unsatisfied, -1
                // unknown), and keyAt(0) requires the array to be non-empty.
                SparseArray<Event> stateQuery = ConditionQuery.checkQueryContext(context, intent);
                int result = stateQuery.keyAt(0);

                if (result == 1) {

                    Bundle data = intent.getExtras();
                    Event event = stateQuery.valueAt(0);

                    if (event != null) {
                        // Attach the event's app extras only when the query asks for them
                        if (LocaleHelper.hostSupportsVariableReturn(data)) {
                            Bundle bundle = EventExtras.getAppExtras(context, event.packageName);
                            // getResultExtras(true) creates the result Bundle if the broadcast has
                            // none yet.
                            LocaleHelper.setResultBundle(getResultExtras(true), bundle);
                        }
                    }
                    // 16, 17 and 18 are the Locale plugin codes for satisfied, unsatisfied and
                    // unknown; any other outcome leaves the result code unchanged.
                    setResultCode(16);
                } else if (result == 0) setResultCode(17);
                else if (result == -1) setResultCode(18);

                // Drop the pending state kept for the previous query
                if (lastQueryId != queryId) {
                    // For example, query 5 followed by query 7 removes the pending entry for 5 and
                    // records 7, and a repeated 7 changes nothing. On the first query the entry
                    // for -1 is removed.
                    LifecycleTracker.pendingEvents.remove(lastQueryId);
                    lastQueryId = queryId;
                }
                break;

            case "io.melmelio.appcontext.Intent.action.BICYCLE":
                String activity = intent.getStringExtra("io.melmelio.appcontext.Intent.extra.ACTIVITY");
                String packageName = intent.getStringExtra("io.melmelio.appcontext.Intent.extra.PACKAGE");
                State change = (State) intent.getSerializableExtra("io.melmelio.appcontext.Intent.extra.STATE");
                if (BuildConfig.DEBUG)
                    Log.d(TAG, "onReceive ACTION_ACTIVITY_LIFECYCLE_CHANGE: " +
                            packageName + " " + change + " " + activity);
                // The package, activity and state are passed to LifecycleTracker even when an
                // extra is missing.
                LifecycleTracker.onActivityStateChanged(context, packageName, activity, change);
                break;

            case "io.melmelio.appcontext.Intent.action.SHOW_NOTIFICATION":
               // The extra defaults to false, so an intent without it clears the flag and hides
               // the notification.
               LifecycleTracker.ignoreNotificationEnabled = intent.getBooleanExtra("io.melmelio.appcontext.Intent.extra.SHOW_NOTIFICATION", false);
                if (LifecycleTracker.ignoreNotificationEnabled) {
                    String trigPackage = intent.getStringExtra("io.melmelio.appcontext.Intent.extra.SHOW_NOTIFICATION_PACKAGE");
                    String trigActivity = intent.getStringExtra("io.melmelio.appcontext.Intent.extra.SHOW_NOTIFICATION_ACTIVITY");
                    NotificationHelper.showIgnoreNotification(context, trigPackage, trigActivity);
                }
                else NotificationHelper.hideNotification(context);
                break;

            case "io.melmelio.appcontext.Intent.action.SERVICE_STATE_CHANGED":
                // Only IllegalArgumentException is swallowed here; any other exception, such as a
                // ClassCastException from the state extra, still propagates out of onReceive.
                try {
                    String servicePackageName = intent.getStringExtra("io.melmelio.appcontext.Intent.extra.PACKAGE");
                    String serviceClassName = intent.getStringExtra("io.melmelio.appcontext.Intent.extra.SERVICE");
                    ServiceState state = (ServiceState) intent.getSerializableExtra("io.melmelio.appcontext.Intent.extra.STATE");
                    LifecycleTracker.onServiceStateChanged(context, servicePackageName, serviceClassName, state);
                } catch (IllegalArgumentException e) {
                    // Invalid service state updates are ignored
                }
                break;

            // These actions are accepted, so they are not logged as unexpected, but they trigger
            // no work here.
            case "io.melmelio.appcontext.Intent.action.IGNORESET_CHANGED":
                break;

            case "io.melmelio.appcontext.Intent.action.REFRESH_SETTINGS":
                break;

            default:
                if(BuildConfig.DEBUG) Log.d(TAG, "Received unexpected Intent action " + action);
        }
    }
}

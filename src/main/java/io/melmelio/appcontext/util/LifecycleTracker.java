/*
 * Tracks per-package activity and service states passed to its two state-change methods and turns
 * selected transitions into Events. onActivityStateChanged and onServiceStateChanged first decide
 * which Events to dispatch from the states recorded so far, then record the new state and prune
 * packages that have gone inactive. dispatchEvent stores each Event in pendingEvents under a fresh
 * message id, placed in the pass-through bundle of activityQueryIntent, then broadcasts both query
 * intents. All state lives in static maps, which getRunningActivity and getRunningService read as
 * well.
 */
package io.melmelio.appcontext.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import io.melmelio.appcontext.activities.EditActivity;
import io.melmelio.appcontext.enums.ServiceState;
import io.melmelio.appcontext.enums.State;
import io.melmelio.appcontext.model.Event;
import io.melmelio.appcontext.model.LifecycleState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public final class LifecycleTracker {

    /**
     * When true, each start or create transition that is not ignored also shows the ignore
     * notification for the reported package and activity.
     */
    public static boolean ignoreNotificationEnabled = false;

    // Asks the host to query the event plug-in again.
    public static final Intent activityQueryIntent
            = new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
            .putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY", EditActivity.class.getName());

    // Asks the host to query the condition plug-in again.
    public static final Intent conditionQueryIntent
            = new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
            .putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY", EditActivity.class.getName() + "Condition");

    /**
     * Maps package name to activity name to the last recorded State, in insertion order, so
     * lookups that return the first match follow the order in which components were first seen.
     */
    public static LinkedHashMap<String, LinkedHashMap<String, State>> activityStates = new LinkedHashMap<>(10);
    /**
     * Maps package name to service name to the last recorded ServiceState; a package drops out
     * once none of its services is running.
     */
    public static LinkedHashMap<String, LinkedHashMap<String, ServiceState>> serviceStates = new LinkedHashMap<>(100);

    // Dispatched events by the message id sent along with them.
    public static LinkedHashMap<Integer, Event> pendingEvents = new LinkedHashMap<>();

    /**
     * Events are chosen against the states recorded before this call, and only afterwards is the
     * new state stored, so the helper checks see the previous picture. An ignored package skips
     * dispatch, but its transition is still recorded.
     */
    public static void onActivityStateChanged(
            Context context, String packageName,
            String activityName, State state) {

        String reportingPackage = packageName;
        String reportingActivity = activityName;

        new StringBuilder("getActivityEventsFromLifecycleChange: ").append(packageName).append(" ").append(state).append(" ").append(activityName);
        Event[] events = null;
        boolean ignored = false;
        // Recents is tracked under a placeholder package and activity. RecentsFilter.recentsShowing stays
        // true while the Recents state ranks at or below PAUSED.
        if (RecentsFilter.isRecentsActivity(packageName, activityName)) {
            reportingPackage = "io.melmelio.appcontext.placeholder.recent";
            // recentsShowing is updated before effectiveState is computed, so the Recents
            // transition itself already maps with the new flag.
            RecentsFilter.recentsShowing = (state.rank <= State.PAUSED.rank);
            reportingActivity = "io.melmelio.appcontext.placeholder.recent.RecentsActivity";
        } else if (AppPreferences.getInstance(context).isIgnored(packageName, activityName)) {
            new StringBuilder("IgnoreList contains ").append(packageName).append(", ignoring state change: ").append(state);
            ignored = true;
        }
        // Mapped from the rank together with the current Recents flag, so the switch and the
        // recording below receive the BYRECENTS variants.
        State effectiveState = State.fromRank(state.rank, RecentsFilter.recentsShowing);
        if (!ignored) {
            // The list is sized 2 because one transition yields at most two Events: one from the
            // Recents check and one from the no-running-activities check.
            List<Event> pendingEvents = new ArrayList<>(2);

            switch (effectiveState) {
                case STARTED:
                case STARTEDBYRECENTS:
                case CREATED:
                case CREATEDBYRECENTS:
                    if (ignoreNotificationEnabled) {
                        NotificationHelper.showIgnoreNotification(context, reportingPackage, reportingActivity);
                    }
                    // When started from Recents, an activity that Recents stopped is reported as restarted;
                    // otherwise a STOPPED event is sent for another package's activity stopped by Recents.
                    boolean missedStop = false;

                    if (effectiveState == State.STARTEDBYRECENTS) {
                        LinkedHashMap<String, State> activities = activityStates.get(reportingPackage);
                        // missedStop is true only when this exact activity was last recorded as
                        // STOPPEDBYRECENTS, and then a RESTARTEDBYRECENTS Event replaces the
                        // regular start Event.
                        if (activities != null && activities.get(reportingActivity) != null)
                            missedStop = activities.get(reportingActivity) == State.STOPPEDBYRECENTS;

                        if (missedStop) {
                            new StringBuilder("getActivityEventsFromLifecycleChange 1, constructing new Event, activities == null: ").append(activityStates.get(reportingPackage) == null).append("\n").append(dumpActivityStates());
                            pendingEvents.add(new Event(reportingPackage, reportingActivity, 1, LifecycleState.ofActivity(State.RESTARTEDBYRECENTS), activityStates.get(reportingPackage), serviceStates.get(reportingPackage)));
                        } else {
                            // Otherwise, the first other package in insertion order that holds an
                            // activity stopped by Recents gets a STOPPED Event with its own
                            // recorded maps.
                            String[] componentInfo = findActivityStoppedByRecents(reportingPackage);
                            if (componentInfo != null) {
                                new StringBuilder("getActivityEventsFromLifecycleChange 2, constructing new Event, activities == null: ").append(activityStates.get(reportingPackage) == null).append("\n").append(dumpActivityStates());
                                pendingEvents.add(new Event(componentInfo[0], componentInfo[1], 1, LifecycleState.ofActivity(State.STOPPED), activityStates.get(componentInfo[0]), serviceStates.get(componentInfo[0])));
                            }
                        }
                    }

                    // Because the current transition is not yet stored, the start is reported only
                    // when no recorded activity of the package ranks at or above STARTED, apart
                    // from STOPPEDBYRECENTS. A package with no entry counts as having none.
                    if (!missedStop && hasNoRunningActivities(reportingPackage)) {
                        new StringBuilder("getActivityEventsFromLifecycleChange 3, constructing new Event, activities == null: ").append(activityStates.get(reportingPackage) == null).append("\n").append(dumpActivityStates());
                        pendingEvents.add(new Event(reportingPackage, reportingActivity, 1, LifecycleState.ofActivity(effectiveState), activityStates.get(reportingPackage), serviceStates.get(reportingPackage)));
                    }
                    break;
                case STOPPEDBYRECENTS:
                case STOPPED:
                    LinkedHashMap<String, State> activities = activityStates.get(reportingPackage);
                    // A stop for a package with no recorded activities dispatches nothing, though
                    // it is still recorded at the end of the method.
                    if (activities != null) {
                        // The stop is written into the map before the check, so
                        // allActivitiesInBackground sees this activity in its new state. Example:
                        // with two activities, one already STOPPED and the other stopping now, an
                        // Event is sent, while a sibling at PAUSED rank or lower blocks it.
                        activities.put(reportingActivity, effectiveState);
                        if (allActivitiesInBackground(activities)) {
                            new StringBuilder("getActivityEventsFromLifecycleChange 4, constructing new Event, activities == null: ").append(activityStates.get(reportingPackage) == null).append("\n").append(dumpActivityStates());
                            pendingEvents.add(new Event(reportingPackage, reportingActivity, 1, LifecycleState.ofActivity(effectiveState), activityStates.get(reportingPackage), serviceStates.get(reportingPackage)));
                        }
                    }
                    break;
            }
            // toArray into a length-2 array pads with null when fewer Events exist, which is why
            // the loop below skips null entries.
            events = pendingEvents.toArray(new Event[2]);
        }
        if (events != null) {
            new StringBuilder("eventsToDispatch contains ").append(events.length).append(" Events.");
            for (Event event : events) {
                new StringBuilder("event to dispatch: ").append(event);
                // Events whose significantComponent flag is false are dropped without being
                // dispatched.
                if (event == null || !event.significantComponent) {
                    continue;
                }
                dispatchEvent(context, event);
            }
        }


        // Saving the transition too.
        new StringBuilder("recording (").append(state).append(", pkg: ").append(packageName).append(", act: ").append(activityName).append(")");
        // Registering the package if we haven't seen it yet. Recents goes under its placeholder.
        LinkedHashMap<String, State> activities = activityStates.get(reportingPackage);
        if (activities == null) {
            activities = new LinkedHashMap<>(1);
        }
        activities.put(reportingActivity, effectiveState);
        activityStates.put(reportingPackage, activities);

        // Pruning runs after recording, so a package whose last activity just stopped is dropped
        // here, unless a Recents-caused state keeps it while Recents is running.
        removeInactiveActivities();
    }

    /**
     * Service Events are built only when either experimental service preference is on. The state
     * is recorded and pruned regardless, so the map stays current if those features are turned on
     * later.
     */
    public static void onServiceStateChanged(
            Context context, String packageName,
            String serviceName, ServiceState state) {

        // Only when one of the experimental service features is on.
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        if (appPreferences.getBoolean("EXPERIMENTAL_FEATURES", "pref_key_exp_services_event", false) ||
                appPreferences.getBoolean("EXPERIMENTAL_FEATURES", "pref_key_exp_services_condition", false)) {

            List<Event> pendingEvents = new ArrayList<>(2);
            // No recorded services for this package: this is its first service.
            LinkedHashMap<String, ServiceState> services = serviceStates.get(packageName);

            if (services == null) {
                new StringBuilder("getServiceEventsFromLifecycleChange 1, constructing new Event, activities == null: ").append(activityStates.get(packageName) == null).append("\n").append(dumpActivityStates());
                pendingEvents.add(new Event(packageName, serviceName, 2,
                                LifecycleState.ofService(state), activityStates.get(packageName), serviceStates.get(packageName)));
            } else {
                // allServicesAreRunning holds when no recorded service of the package is at
                // CREATED. Example: recorded {A: CREATED, B: another state} counts 1 of 2, so a
                // new service arriving in CREATED sends nothing; with both services non-CREATED it
                // would send an Event.
                int runningServices = countRunningServices(services);
                boolean allServicesAreRunning = (runningServices == services.size());
                ServiceState previousState = services.get(serviceName);
                if (previousState == null) {                              // This is the first time we see this service
                    
                    if (allServicesAreRunning && state == ServiceState.CREATED) {
                        new StringBuilder("getServiceEventsFromLifecycleChange 2, constructing new Event, activities == null: ").append(activityStates.get(packageName) == null).append("\n").append(dumpActivityStates());
                        pendingEvents.add(new Event(packageName, serviceName, 2,
                                        LifecycleState.ofService(state), activityStates.get(packageName), serviceStates.get(packageName)));
                    }
                } else if (!state.equals(previousState) && !state.isSameGroupAs(previousState)) {
                    // A known service produces an Event only when its new state differs from the
                    // recorded one and falls outside that state's group, as judged by
                    // isSameGroupAs.
                    new StringBuilder("getServiceEventsFromLifecycleChange 3, constructing new Event, activities == null: ").append(activityStates.get(packageName) == null).append("\n").append(dumpActivityStates());
                    pendingEvents.add(new Event(packageName, serviceName, 2,
                            LifecycleState.ofService(state), activityStates.get(packageName), serviceStates.get(packageName)));
                }
            }
            // The padded array may hold nulls, which are skipped just like insignificant Events.
            for (Event event : pendingEvents.toArray(new Event[2])) {
                if (event == null || !event.significantComponent) {
                    continue;
                }
                dispatchEvent(context, event);
            }
        }


        // Saving the transition too.
        new StringBuilder("recording (").append(state).append(", pkg: ").append(packageName).append(", serv: ").append(serviceName).append(")");
        // Registering the package if it's not registered.
        LinkedHashMap<String, ServiceState> services = serviceStates.get(packageName);
        if (services == null) {
            services = new LinkedHashMap<>(1);
        }
        // The state is written after the Event checks, so those checks compared against the
        // previous state; a repeated state for the same service simply overwrites it.
        services.put(serviceName, state);
        serviceStates.put(packageName, services);

        // Packages with no service whose isRunning holds are removed, so the next service of such
        // a package is treated as a first service again.
        removeInactiveServices();
    }

    /**
     * Returns {package, activity} for the first activity recorded as STOPPEDBYRECENTS in any
     * package other than except, scanning packages and activities in insertion order, or null when
     * there is none.
     */
    private static String[] findActivityStoppedByRecents(String except) {
        String key = "";
        Set<String> keys = activityStates.keySet();
        Iterator<String> iterator = keys.iterator();

        while (iterator.hasNext()) {
            key = iterator.next();
            if (key.equals(except)) {
                continue;
            }
            LinkedHashMap<String, State> activitiesOfPackage = activityStates.get(key);
            Set<String> activityNames = activitiesOfPackage.keySet();
            Iterator<String> activityIterator = activityNames.iterator();
            while (activityIterator.hasNext()) {
                String activity = activityIterator.next();
                if (activitiesOfPackage.get(activity) == State.STOPPEDBYRECENTS) {
                    return new String[]{key, activity};
                }
            }
        }
        return null;
    }

    /**
     * True when the package has no entry, or when every recorded activity either ranks below
     * STARTED or is STOPPEDBYRECENTS.
     */
    private static boolean hasNoRunningActivities(String packageName) {
        LinkedHashMap<String, State> activitiesOfPackage = activityStates.get(packageName);
        if (activitiesOfPackage != null) {
            Set<String> activityNames = activitiesOfPackage.keySet();
            Iterator<String> activityIterator = activityNames.iterator();
            while (activityIterator.hasNext()) {
                String activity = activityIterator.next();
                State activityState = activitiesOfPackage.get(activity);
                if (activityState.rank >= State.STARTED.rank && activityState != State.STOPPEDBYRECENTS) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True only when every state ranks above PAUSED; an empty map also gives true.
     */
    private static boolean allActivitiesInBackground(LinkedHashMap<String, State> activitiesOfPackage) {
        Iterator<State> stateIterator = activitiesOfPackage.values().iterator();
        while (stateIterator.hasNext()) {
            State activityState = stateIterator.next();
            if (activityState.rank <= State.PAUSED.rank) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts every state other than CREATED, which the caller compares with the map size.
     */
    private static int countRunningServices(LinkedHashMap<String, ServiceState> services) {
        int numRunningServices = 0;
        for (ServiceState serviceState : services.values()) {
            if (serviceState != ServiceState.CREATED) {
                ++numRunningServices;
            }
        }
        return numRunningServices;
    }

    /**
     * Returns an activity Event for the first activity of the package, in insertion order, whose
     * state isVisible, or null when there is none or the package is unknown.
     */
    public static Event getRunningActivity(String packageName) {

        LinkedHashMap<String, State> activitiesAndStates = activityStates.get(packageName);

        new StringBuilder("getRunningActivity() of ").append(packageName).append(", activitiesAndStates is null: ").append(activitiesAndStates == null);
        if (activitiesAndStates != null) {

            for (String activity : activitiesAndStates.keySet()) {
                State state = activitiesAndStates.get(activity);
                new StringBuilder("Activity ").append(activity).append(" has State ").append(state);
                if (state.isVisible()) {
                    return new Event(packageName, activity, 1, LifecycleState.ofActivity(state), activityStates.get(packageName), serviceStates.get(packageName));
                }
            }
        }
        return null;
    }

    /**
     * Does the same lookup for services, returning a service Event for the first service whose
     * state isRunning, or null.
     */
    public static Event getRunningService(String packageName) {
        LinkedHashMap<String, ServiceState> services = serviceStates.get(packageName);

        new StringBuilder("getRunningService() of ").append(packageName).append(", services is null: ").append(services == null);
        if (services != null) {
            for (String serviceName : services.keySet()) {
                ServiceState state = services.get(serviceName);
                new StringBuilder("Service ").append(serviceName).append(" has State ").append(state);
                if (state.isRunning()) {
                    return new Event(packageName, serviceName, 2, LifecycleState.ofService(state), activityStates.get(packageName), serviceStates.get(packageName));
                }
            }
        }
        return null;
    }

    /**
     * Builds one line per package from AppUtils.formatStates; with no packages it returns a count
     * message instead of an empty string.
     */
    private static String dumpActivityStates() {
        int size = activityStates.keySet().size();

        String dump = "";
        for (String pkg : activityStates.keySet()) {
            dump += pkg + ": " + AppUtils.formatStates(activityStates.get(pkg));
            dump += "\n";
        }

        if (dump.equals("")) {
            return "Map has " + size + " keys!";
        }
        return dump;
    }

    // Deals with sending the message
    private static void dispatchEvent(Context context, Event event) {

        new StringBuilder("dispatching new event: ").append(event.toString());
        // intent is the shared static activityQueryIntent itself, so the pass-through bundle
        // created on the first call is reused, and each later call overwrites its MESSAGE_ID.
        Intent intent = activityQueryIntent;
        Bundle passthroughData;

        if (intent.hasExtra("net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA")) {
            passthroughData = intent.getBundleExtra("net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA");
        } else {
            passthroughData = new Bundle();
            intent.putExtra("net.dinglisch.android.tasker.extras.PASS_THROUGH_DATA", passthroughData);
        }

        // Each dispatch takes a new id from LocaleHelper and keeps the Event under that id in
        // pendingEvents, so the Event can be found again by it.
        int taskerRequestId = LocaleHelper.nextRequestId();
        passthroughData.putInt("net.dinglisch.android.tasker.MESSAGE_ID", taskerRequestId);

        new StringBuilder("addToEventQueue ").append(event.packageName).append(" || ").append(event.componentState).append(" || ").append(taskerRequestId);
        pendingEvents.put(taskerRequestId, event);

        new StringBuilder("Sending broadcast: ").append(AppUtils.describeIntent(activityQueryIntent));
        new StringBuilder("Sending broadcast: ").append(AppUtils.describeIntent(conditionQueryIntent));
        // Both the event query and the condition query are broadcast for every dispatched Event.
        context.sendBroadcast(activityQueryIntent);
        context.sendBroadcast(conditionQueryIntent);
    }

    /**
     * Packages are collected first and removed after the loop, because removing from
     * activityStates while iterating its keySet would throw ConcurrentModificationException.
     */
    private static void removeInactiveActivities() {
        ArrayList<String> packagesToRemove = new ArrayList<>();
        // This is computed once before the loop from the Recents placeholder entry, which this
        // pass may itself remove.
        boolean recentsRunning = isRecentsRunning();
        
        for (String packageName : activityStates.keySet()) {
            LinkedHashMap<String, State> activities = activityStates.get(packageName);
            new StringBuilder().append(packageName).append(" has ").append(activities.size()).append(" known activity states.");
            
            boolean isInactive = true;
            for (String activityName : activities.keySet()) {
                State activityState = activities.get(activityName);
                
                // A package is only removed when all its activities are stopped; states caused by
                // Recents keep it while Recents is running.
                if (activityState.rank < State.STOPPED.rank || (activityState.byRecents && recentsRunning)) {
                    isInactive = false;
                    new StringBuilder().append(activityName).append(" is ").append(activityState).append(", so ").append(packageName).append(" shouldn't be removed.");
                    break;
                }
                new StringBuilder().append(activityName).append(" is ").append(activityState);
            }
            if (isInactive) {
                packagesToRemove.add(packageName);
            }
        }
        // Removing inactive packages
        for (String pkg : packagesToRemove) {
            activityStates.remove(pkg);
        }
    }

    /**
     * Drops each package in which no recorded service isRunning, collecting first and removing
     * after the loop, as removeInactiveActivities does.
     */
    private static void removeInactiveServices() {
        ArrayList<String> packagesToRemove = new ArrayList<>();
        for (String pkg : serviceStates.keySet()) {
            LinkedHashMap<String, ServiceState> services = serviceStates.get(pkg);

            boolean allServicesStopped = true;
            for (String service : services.keySet()) {
                ServiceState serviceState = services.get(service);
                // A running service keeps the package.
                if (serviceState.isRunning()) {
                    allServicesStopped = false;
                    break;
                }
            }
            if (allServicesStopped) {
                packagesToRemove.add(pkg);
            }
        }
        // Removing inactive packages
        for (String pkg : packagesToRemove) {
            serviceStates.remove(pkg);
        }
    }

    /**
     * True when any activity recorded under the Recents placeholder ranks below STOPPED.
     */
    private static boolean isRecentsRunning() {
        LinkedHashMap<String, State> activities = activityStates.get("io.melmelio.appcontext.placeholder.recent");
        if (activities != null) {
            for (String activity : activities.keySet()) {
                State state = activities.get(activity);
                if (state.rank < State.STOPPED.rank) {
                    return true;
                }
            }
        }
        return false;
    }
}

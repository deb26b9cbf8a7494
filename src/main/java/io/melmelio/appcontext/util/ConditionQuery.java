/*
 * Answers Locale/Tasker QUERY_CONDITION broadcasts with a three-way result. The result is a
 * one-entry SparseArray keyed -1 for unknown, 0 for false and 1 for true, and it holds the
 * matching Event when there is one. checkQueryContext checks the action and the bundle, then
 * branches on the bundle's TYPE. Type 0 judges the pending event that LifecycleTracker stores
 * under the intent's request id, passing activity events to checkActivityEvent and service events
 * to checkServiceEvent. Type 1 polls LifecycleTracker for running components. The event path can
 * only answer unknown or true, while the polling path answers true or false.
 */
package io.melmelio.appcontext.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import io.melmelio.appcontext.enums.ServiceState;
import io.melmelio.appcontext.enums.State;
import io.melmelio.appcontext.enums.Trigger;
import io.melmelio.appcontext.model.Event;
import io.melmelio.appcontext.model.LifecycleState;
import io.melmelio.appcontext.tasker.TaskerBundle;
import io.melmelio.appcontext.plugin.bundle.TaskerBundleValidator;

import java.util.Arrays;
import java.util.LinkedHashMap;

/**
 * Evaluates QUERY_CONDITION requests, with the helper methods they need.
 */
public final class ConditionQuery {
	public static LinkedHashMap<String, LinkedHashMap<String, State>> stateByPackage = new LinkedHashMap<String, LinkedHashMap<String, State>>(10);

	/**
	 * @return a single entry keyed -1 (unknown), 0 (false) or 1 (true),
	 *         holding the matching event if there is one
	 */
	public static SparseArray<Event> checkQueryContext(
			final Context context,
			final Intent queryIntent) {

		// The intent must carry an action, because equals is called on it directly. Any action
		// other than the Locale query action gets unknown.
		final String action = queryIntent.getAction();
		if (!action.equals("com.twofortyfouram.locale.intent.action.QUERY_CONDITION")) {
			new StringBuilder("checkQueryContext() invalid action: ").append(queryIntent.getAction());
			return new SparseArray<Event>(1) {{
				put(-1, null);
			}};
		}

		final Bundle fireBundle = queryIntent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		TaskerBundleValidator.validate(fireBundle);
		// A bundle is accepted only if it has at least one payload key, the version code key, and
		// at most seven keys in all. The two getInt calls use different defaults, 0 and 1, so they
		// agree only when the version code is really stored as an int. A String value, for
		// example, yields 0 and 1, and the bundle is rejected.
		final boolean validBundle = fireBundle != null &&

						(fireBundle.containsKey("io.melmelio.appcontext.tasker.bundle.extra.BOOLEAN_STATE") ||
								fireBundle.containsKey("io.melmelio.appcontext.tasker.bundle.extra.LIST") ||
								fireBundle.containsKey("io.melmelio.appcontext.tasker.bundle.extra.PKG_NAMES_FOR_SERVICES") ||
								fireBundle.containsKey("io.melmelio.appcontext.tasker.bundle.extra.PKG_NAMES_FOR_ANY") ||
								fireBundle.containsKey("io.melmelio.appcontext.tasker.bundle.extra.TRIGGER")
						) &&

						fireBundle.containsKey("io.melmelio.appcontext.tasker.bundle.extra.INT_VERSION_CODE") &&

						fireBundle.keySet().size() <= 7 &&

						fireBundle.getInt("io.melmelio.appcontext.tasker.bundle.extra.INT_VERSION_CODE", 0) == fireBundle.getInt("io.melmelio.appcontext.tasker.bundle.extra.INT_VERSION_CODE", 1);

		if (!validBundle) {
			return new SparseArray<Event>(1) {{
				put(-1, null);
			}};
		}

		// Looks up the pending event by the intent's request id. When there is none, eventType
		// falls back to -1, which no case below handles.
		Event event = LifecycleTracker.pendingEvents.get(LocaleHelper.RequestIdReader.readRequestId(queryIntent));
		int eventType = event != null ? event.type : -1;
		
		LifecycleState eventState = null;
		
		StringBuilder sb = new StringBuilder("checkQueryContext() ");
		final Trigger trigger = TaskerBundle.getTrigger(fireBundle);
		// Maps an activity event (type 1) or a service event (type 2) plus a START or STOP trigger
		// to a LifecycleState. Any other type or trigger leaves eventState null, and the value
		// only goes into the text being built.
		switch (eventType) {
		case 1:
			switch (trigger) {
				case START:
					eventState = LifecycleState.ofActivity(State.STARTED);
					break;
				case STOP:
					eventState = LifecycleState.ofActivity(State.STOPPED);
					break;
				default:
					break;
			}
			break;
		case 2:
			switch (trigger) {
				case START:
					eventState = LifecycleState.ofService(ServiceState.STARTED);
					break;
				case STOP:
					eventState = LifecycleState.ofService(ServiceState.STOPPED);
					break;
				default:
					break;
			}
			break;
		}
		sb.append(eventState).append("\n");
		
		final String[] packagesForAny = fireBundle.getStringArray("io.melmelio.appcontext.tasker.bundle.extra.PKG_NAMES_FOR_ANY");
		final String[] packagesForActivities = fireBundle.getStringArray("io.melmelio.appcontext.tasker.bundle.extra.LIST");
		final String[] packagesForServices = fireBundle.getStringArray("io.melmelio.appcontext.tasker.bundle.extra.PKG_NAMES_FOR_SERVICES");

		sb.append("packages for any: " + Arrays.toString(packagesForAny) + "\n" +
				"packages for activities only: " + Arrays.toString(packagesForActivities) + "\n" +
				"packages for services only: " + Arrays.toString(packagesForServices));

		final int requestId = LocaleHelper.RequestIdReader.readRequestId(queryIntent);
		
		// Bundle.getInt returns 0 for a missing key, so a bundle without TYPE takes the
		// pending-event path.
		final int type = fireBundle.getInt("io.melmelio.appcontext.tasker.bundle.extra.TYPE");
		if (type == 0) {
			// Fetches the same request id again. With no pending event the condition cannot be
			// judged, so the answer is unknown.
			event = LifecycleTracker.pendingEvents.get(requestId);
			if (event == null) {
				return new SparseArray<Event>(1) {{
					put(-1, null);
				}};
			}
			
			// Only events flagged as significant for their package or their component are
			// evaluated; any other event gives unknown.
			boolean significant = event.significantPackage || event.significantComponent;
			if (!significant) {
				return new SparseArray<Event>(1) {{
					put(-1, null);
				}};
			}
			
			// An event type other than 1 or 2 falls out of this switch and reaches the final
			// unknown result.
			switch (event.type) {
			case 1:
				return checkActivityEvent(context, event, fireBundle);
			case 2:
				return checkServiceEvent(event, fireBundle);
			}
		}
		else if (type == 1) {
			// Type 1 ignores pending events and instead asks which listed packages have a running
			// activity or service right now.
			final String[] activitiesOnlyPkgs = fireBundle.getStringArray("io.melmelio.appcontext.tasker.bundle.extra.LIST");
			final String[] servicesOnlyPkgs = fireBundle.getStringArray("io.melmelio.appcontext.tasker.bundle.extra.PKG_NAMES_FOR_SERVICES");
			final String[] anyPkgs = fireBundle.getStringArray("io.melmelio.appcontext.tasker.bundle.extra.PKG_NAMES_FOR_ANY");

			final Trigger contextTrigger = TaskerBundle.getTrigger(fireBundle);
			TaskerBundle.getIgnoreRecents(fireBundle);
			
			// All four lookups run before the trigger is checked, because STOP needs every one of
			// them.
			Event ae = isAnyActivityRunning(anyPkgs);
			Event se = isAnyServiceRunning(anyPkgs);

			Event aeOnly = isAnyActivityRunning(activitiesOnlyPkgs);
			Event seOnly = isAnyServiceRunning(servicesOnlyPkgs);
			
			// For START, the first non-null result wins, in this order: any-component activity,
			// any-component service, activity-only, service-only. That event is returned as true.
			if (contextTrigger == Trigger.START) {
				if (ae != null) { return new SparseArray<Event>(1) {{
					put(1, ae);
				}};}
				if (se != null) { return new SparseArray<Event>(1) {{
					put(1, se);
				}};}
				if (aeOnly != null) { return new SparseArray<Event>(1) {{
					put(1, aeOnly);
				}};}
				if (seOnly != null) { return new SparseArray<Event>(1) {{
					put(1, seOnly);
				}};}
			}
			else if (contextTrigger == Trigger.STOP) {
				// !(ae || se || aeOnly || seOnly);
				final boolean nothingRunning = !(ae != null || se != null || aeOnly != null || seOnly != null);
				// STOP is true only when none of the four lookups found anything. No single event
				// caused it, so the value is null.
				if (nothingRunning) {return new SparseArray<Event>(1) {{
					put(1, null);
				}};}
			}

			// Reached when START found nothing, when STOP found something running, or when the
			// trigger is neither START nor STOP.
			return new SparseArray<Event>(1) {{
				put(0, null);
			}};
		}
		
		// Also covers TYPE values other than 0 and 1.
		return new SparseArray<Event>(1) {{
			put(-1, null);
		}};
	}

	/**
	 * Evaluates an activity event against the condition's bundle.
	 * 
	 * @return a single entry keyed -1 (unknown) or 1 (true)
	 */
	private static SparseArray<Event> checkActivityEvent(
			final Context context,
			final Event event,
			final Bundle fireBundle) {

		new StringBuilder("checkActivityEvent: ").append(event.packageName).append(" | ").append(event.componentState);

		/*
		 * Check if we should ignore recents.
		 */

		final boolean doIgnoreRecents = AppPreferences.getInstance(context).isExperimentalRecentsIgnore() && 
				TaskerBundle.getIgnoreRecents(fireBundle);
		
		// The cast relies on the component state giving a State for activity event types.
		// Recents-caused transitions are skipped only if both the app preference and the bundle's
		// ignore-recents flag are set.
		final State _eventState = (State) event.componentState.getState(event.type);
		if (doIgnoreRecents && 
				(_eventState == State.STOPPEDBYRECENTS || _eventState == State.RESTARTEDBYRECENTS)) {
			new StringBuilder("Ignoring... ")
				.append("ignoreRecents: ").append(doIgnoreRecents).append("\n")
				.append("event.activityState: ").append(event.componentState);
			return new SparseArray<Event>(1) {{
				put(-1, null);
			}};
		}

		/* End of "Check if we should ignore recents" */
		
		// state of 'this' context
		final State contextState = State.fromTrigger(TaskerBundle.getTrigger(fireBundle));
		// Same value as _eventState, read again for the comparison below.
		final State eventState = (State) event.componentState.getState(event.type);

		// Both states must lie on the same side: up to RESUMED, or from PAUSED on.
		final boolean statesMatch = (contextState.rank <= State.RESUMED.rank && eventState.rank <= State.RESUMED.rank) || 
				(contextState.rank >= State.PAUSED.rank  && eventState.rank >= State.PAUSED.rank);
		
		// Mismatched sides give unknown, not false, so this event alone never turns the condition
		// off.
		if (!statesMatch) {
			new StringBuilder("Ignoring... ")
				.append("the event's State is ").append(event.componentState).append(", ")
				.append("which does not equal the context's ")
				.append("State ").append(contextState);
			return new SparseArray<Event>(1) {{
				put(-1, null);
			}};
		}
		
		// Package-wide matches are checked before activity-only ones, so a package listed in both
		// returns through this loop.
		if (event.significantPackage) {
			final String[] packagesForAny = fireBundle.getStringArray("io.melmelio.appcontext.tasker.bundle.extra.PKG_NAMES_FOR_ANY");
			if (packagesForAny != null) {
				for (String pkg: packagesForAny) {
					if (pkg.equals(event.packageName)) {
						new StringBuilder("The Context is looking for any component of this event's package: ").append(event.packageName);
						return new SparseArray<Event>(1) {{
							put(1, event);
						}};
					}
				}
			}
		}
		// The activity-only LIST is consulted only for events flagged as component-significant.
		if (event.significantComponent) {
			final String[] packagesForActivities = fireBundle.getStringArray("io.melmelio.appcontext.tasker.bundle.extra.LIST");
			if (packagesForActivities != null) {
				for (String pkg: packagesForActivities) {
					if (pkg.equals(event.packageName)) {
						new StringBuilder("The Context is looking for any activities only of this event's package: ").append(event.packageName);
						return new SparseArray<Event>(1) {{
							put(1, event);
						}};
					}
				}
			}
		}
		
		new StringBuilder("The Context is not interested in this Event's package: ").append(event.packageName);
		
		// No listed package matched. This method never returns the false key 0.
		return new SparseArray<Event>(1) {{
			put(-1, null);
		}};
		
	}

	/**
	 * Evaluates a service event against the condition's bundle.
	 * 
	 * @return a single entry keyed -1 (unknown) or 1 (true)
	 */
	private static SparseArray<Event> checkServiceEvent(
			final Event event,
			final Bundle fireBundle) {
		
		new StringBuilder("checkServiceEvent: ").append(event.packageName).append(" | ").append(event.componentState);

		// state of 'this' context
		final ServiceState serviceState = ServiceState.fromTrigger(TaskerBundle.getTrigger(fireBundle));
		// The cast relies on the component state giving a ServiceState for service event types.
		// The group check plays the role of the rank comparison in checkActivityEvent.
		final ServiceState eventState = (ServiceState) event.componentState.getState(event.type);
		final boolean statesMatch = serviceState.isSameGroupAs(eventState);
		
		if (!statesMatch) {
			new StringBuilder("Ignoring... ")
				.append("the event's State is ").append(eventState).append(", ")
				.append("which does not equal the context's ")
				.append("State ").append(serviceState);
			return new SparseArray<Event>(1) {{
				put(-1, null);
			}};
		}
		
		// As for activities, package-wide matches take priority over service-only matches.
		if (event.significantPackage) {
			final String[] packagesForAny = fireBundle.getStringArray("io.melmelio.appcontext.tasker.bundle.extra.PKG_NAMES_FOR_ANY");
			if (packagesForAny != null) {
				for (String pkg: packagesForAny) {
					if (pkg.equals(event.packageName)) {
						new StringBuilder("The Context is looking for any component of this event's package: ").append(event.packageName);
						return new SparseArray<Event>(1) {{
							put(1, event);
						}};
					}
				}
			}
		}
		// The service-only list is consulted only for component-significant events.
		if (event.significantComponent) {
			final String[] packagesForServices = fireBundle.getStringArray("io.melmelio.appcontext.tasker.bundle.extra.PKG_NAMES_FOR_SERVICES");
			if (packagesForServices != null) {
				for (String pkg: packagesForServices) {
					if (pkg.equals(event.packageName)) {
						new StringBuilder("The Context is looking for any services only of this event's package: ").append(event.packageName);
						return new SparseArray<Event>(1) {{
							put(1, event);
						}};
					}
				}
			}
		}

		new StringBuilder("The context does not contain the event's package: ").append(event.packageName);
		// No listed package matched, so the answer is unknown and never false.
		return new SparseArray<Event>(1) {{
			put(-1, null);
		}};
	}

	/**
	 * @return the event of the first running activity among {@code pkgNames}, or {@code null}
	 */
	private static Event isAnyActivityRunning(final String[] pkgNames) {
		new StringBuilder("isAnyActivityRunning() of packages: ").append(Arrays.toString(pkgNames));
		
		// A missing bundle array counts as no match.
		if (pkgNames == null) return null;
		
		// Array order decides which event is returned when several packages have a running
		// activity.
		for (String pkg: pkgNames) {
			final Event e = LifecycleTracker.getRunningActivity(pkg);
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	/**
	 * @return the event of the first running service among {@code pkgNames}, or {@code null}
	 */
	private static Event isAnyServiceRunning(final String[] pkgNames) {
		new StringBuilder("isAnyServiceRunning() of packages: ").append(Arrays.toString(pkgNames));
		
		// A missing bundle array counts as no match.
		if (pkgNames == null) return null;
		
		// Returns the first package, in array order, for which LifecycleTracker reports a running
		// service.
		for (String pkgName: pkgNames) {
			final Event e = LifecycleTracker.getRunningService(pkgName);
			if (e != null) {
				return e;
			}
		}
		return null;
	}
	
}

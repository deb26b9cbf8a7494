package io.melmelio.appcontext.model;

import io.melmelio.appcontext.enums.ServiceState;
import io.melmelio.appcontext.enums.State;

import java.util.LinkedHashMap;

/**
 * Snapshot of one component's lifecycle change. Both significance flags are computed once, in the
 * constructor, against the maps passed in.
 */
public final class Event {
	/**
	 * True if this Event was triggered by a change in the state of a Component which is the only one belonging to the package,
	 * or that's the only active Component from there. Only an {@link #isSignificantComponent}-marked event can also be
	 * {@link #isSignificantPackage}.
	 * This flag doesn't say anything about whether this event represents starting or stopping a component.
	 */
	public boolean significantPackage;
	/**
	 * True if this Event marks the start of a component which was the first one/only one belonging to the package,
	 * or the stopping of a component that was the last active of the package (all others have stopped already).
	 * This flag doesn't say anything about whether this event represents starting or stopping a package.
	 */
	public boolean significantComponent;
	/**
	 * Type of this Event, ie. 1 for an Activity or 2 for a Service.
	 */
	public int type;
	/**
	 * This Event's timestamp, produced by calling {@code System.currentTimeMillis()}.
	 */
	public long timestamp;
	/**
	 * Name of the Event's package.
	 */
	public String packageName;
	/**
	 * Name of the Event's Component.
	 */
	public String componentName;
	/**
	 * Event's Component's State (can be an Activity State or a Service State, depending on the Event's #type) at the moment of
	 * this Event's construction.
	 */
	public LifecycleState componentState;

	public Event(String packageName, String componentName, int componentType, LifecycleState componentState,
				   LinkedHashMap<String, State> organizedActivities, LinkedHashMap<String, ServiceState> organizedServices) {
		// The timestamp also serves as the id in toString, so two events from the same millisecond
		// print the same id.
		timestamp = System.currentTimeMillis();
		this.packageName = packageName;
		this.componentName = componentName;
		type = componentType;
		this.componentState = componentState;
		significantComponent = isSignificantComponent(componentName, componentType, componentState, organizedActivities, organizedServices);
		// This needs significantComponent already computed: a non-significant component can never
		// make a significant package.
		significantPackage = isSignificantPackage(packageName, componentType, componentState, significantComponent,
				organizedActivities, organizedServices);
	}

	/**
	 * Determine if this Event represents a significant Component change.
	 * @return True if this Event represents an App's (or Service's package's) start or exit.
	 *
	 * @param componentName Name of the Component of the Event under check.
	 * @param type Type of the Event, ie. 1 for an Activity or 2 for a Service.
	 * @param state Current state of the Component of the Event.
	 */
	private static boolean isSignificantComponent(String componentName, int type, LifecycleState state,
												  LinkedHashMap<String, State> organizedActivities,
												  LinkedHashMap<String, ServiceState> organizedServices) {
		// Counts the active components of the same kind as this one, activities by visibility and
		// services by running. The map values must not be null, or the count throws.
		ServiceState serviceState;
		int activeCount = 0;
		State compState;
		State otherCompState;
		switch(type) {
			case 1: // activity
				// With no activity map there is nothing to compare against, so the event counts as
				// significant.
				if (organizedActivities == null) return true;

				// This requires the state to have been built with ofActivity. Otherwise compState
				// is null and isVisible below throws.
				compState = (State) state.getState(1);

				for(String activityName: organizedActivities.keySet()) {
					otherCompState = organizedActivities.get(activityName);
					if(otherCompState.isVisible()) activeCount++;
				}

				// No visible Activity of this package yet
				if(activeCount == 0) return true;
				// - or - Only 1 other component is running, if it is this one and this new state causes it to be backgrounded.
				else if(activeCount == 1) {
					// Exactly one activity is visible. This is significant only if that activity
					// is this component and its new state is not visible.
					otherCompState = organizedActivities.get(componentName);
					if(otherCompState == null) return false;
					if(!otherCompState.isVisible()) return false;
					if(!compState.isVisible()) return true;
				}
				return false;
			case 2: // service
				serviceState = (ServiceState) state.getState(2);

				// With no service map, only a start counts as significant.
				if (organizedServices == null) return serviceState.isRunning();

				// Has this been the first running Component of that package?
				for(String serviceName: organizedServices.keySet()) {
					if(organizedServices.get(serviceName).isRunning()) activeCount++;
				}
				// For example, no services running and this one now running gives true. One
				// running, which is this component, now stopped also gives true.
				if(serviceState.isRunning() && activeCount == 0 ||
						// - or - Only 1 other component is running, if it is this one and this new state causes it to be stopped.
						(!serviceState.isRunning() && activeCount == 1 && organizedServices.get(componentName) != null &&
								organizedServices.get(componentName).isRunning())) {
					return true;
				}
		}
		// Service events that did not match, and any type other than 1 or 2, end here as not
		// significant.
		return false;
	}

	/**
	 * Determine if this Event represents a significant Package change.
	 * @return True if this Event represents an App's (or Service's package's) start or exit.
	 *
	 * @param packageName Name of the Package of the Event under check.
	 * @param type Type of the Event, ie. 1 for an Activity or 2 for a Service.
	 * @param state Current state of the Component of the Event.
	 */
	private boolean isSignificantPackage(String packageName, int type, LifecycleState state, boolean significantComponent,
										 LinkedHashMap<String, State> organizedActivities,
										 LinkedHashMap<String, ServiceState> organizedServices) {
		// The check looks at the other kind of component. Activity events are checked against
		// services, and service events against activities.
		if(!significantComponent) return false;

		ServiceState serviceState;
		State compState;
		State otherCompState;
		int activeCount = 0;
		switch(type) {
			case 1: // activity
				// For type 1 the state must hold an activity state, since toEquivalent(2) reads
				// its rank.
				if (organizedServices == null) return true;

				// This Activity's LifecycleState corresponds to one of the defined ServiceStates..
				// we will check if a similar state for Service would trigger the signal that the App has started!
				serviceState = (ServiceState) state.toEquivalent(2);

				// Has this been the first running Component of that package?
				for(String serviceName: organizedServices.keySet()) {
					// Service values must not be null, or isRunning throws.
					if (organizedServices.get(serviceName).isRunning()) activeCount++;
				}
				if(serviceState.isRunning() && activeCount == 0 ||
						// - or - none is running, and this new state causes the package to be stopped
						(!serviceState.isRunning() && activeCount == 0)) {
					return true;
				}
				break;
			case 2: // service
				// For type 2 the state must hold a service state, since toEquivalent(1) switches
				// on it.
				if (organizedActivities == null) {
					return true;
				}
				// This Service's LifecycleState corresponds to one of the defined ActivityStates..
				// we will check if a similar state for Activity would trigger the signal that the App has started!
				compState = (State) state.toEquivalent(1);

				// Has this been the first running Component of that package?
				for(String activityName: organizedActivities.keySet()) {
					otherCompState = organizedActivities.get(activityName);
					if (otherCompState.isVisible()) activeCount++;
				}

				if(compState.isVisible() && activeCount == 0 ||
						// - or - none is visible, and this new state causes the package to be backgrounded
						(!compState.isVisible() && activeCount == 0)) {
					return true;
				}
		}
		return false;
	}

	/**
	 * Overridden toString() method for Event objects.
	 * @return The result of concatenating timestamp, type (converted), componentState, packageName, componentName,
	 * isSignificantComponent and isSignificantPackage in a nice message.
	 */
	@Override
	public String toString() {
		// A type other than 1 or 2 prints an empty type.
		String typeString = "";
		switch(type) {
			case 1:
				typeString = "activity";
				break;
			case 2:
				typeString = "service";
				break;
		}
		return "Event(id: " + timestamp + ", type: " + typeString + ", componentState: " +
				componentState + ", packageName: " + packageName + ", componentName" + componentName +
				", significantComponent: " + significantComponent + ", significantPackage: " + significantPackage + ")";
	}

}

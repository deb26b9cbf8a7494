package io.melmelio.appcontext.model;

import io.melmelio.appcontext.enums.ServiceState;
import io.melmelio.appcontext.enums.State;

/**
 * Class that represents the state of an Activity or a Service.
 * Depending on the context, the type of the state can be {@link State} (the lifecycle model for Activities) or
 * {@link ServiceState} (for Services' lifecycle). The {@link #getState(int)} method returns the one matching
 * the requested component type.
 */
public final class LifecycleState {
	// Only one is set every time.
	private State activityState;
	private ServiceState serviceState;

	/**
	 * Class constructor that sets #activityState individually.
	 * @param state
	 *  Either: null (no Activity state available), an actual {@link State}.
	 */
	private LifecycleState(State state) {
		this.activityState = state;
	}

	/**
	 * Class constructor that sets #serviceState individually.
	 * @param state
	 *  Either: null (no Service state available), an actual {@link ServiceState}.
	 */
	private LifecycleState(ServiceState state) {
		this.serviceState = state;
	}

	/**
	 * Get this state for the provided type of component (Activity or Service).
	 * @param type 1 for an Activity or 2 for a Service.
	 * @return The state for the provided component type, one of {@link State} or {@link ServiceState} depending
	 * on the type provided.
	 */
	public Object getState(int type) {
		// Returns whichever field matches the type, which may be null if the state was built for
		// the other type.
		switch(type) {
			case 1:
				return activityState;
			case 2:
				return serviceState;
			default:
				// An unknown type throws here, whereas toEquivalent returns null for it.
				throw new IllegalArgumentException("Wrong type provided (" + type
						+ "), should provide either Event.ACTIVITY (1) or Event.SERVICE (2).");
		}
	}

	/**
	 * Helper method that converts the object's state to an equivalent state of the provided Component type (Activity or Service).
	 * Returns null if the type is neither 1 nor 2.
	 * @param type The type of the Component for the state to be converted to (1 for an Activity or 2 for a Service).
	 * @return The object's state converted to an {@link Object}, that can be cast to {@link State} or {@link ServiceState} as desired.
	 */
	public Object toEquivalent(int type) {
		// Converting to type 1 reads serviceState. If only activityState is set, the switch on
		// null throws NullPointerException.
		switch(type) {
			case 1:
				// Convert Service state to Activity state
				switch(this.serviceState) {
					case CREATED:
						return State.CREATED;
					case STARTED:
						return State.STARTED;
					case STOPPED:
						return State.STOPPED;
					case DESTROYED:
						return State.DESTROYED;
					default:
						// Only the four constants above map across; any other ServiceState throws.
						throw new RuntimeException(serviceState.toString() + " (" + serviceState.stage + ") does not have an equivalent (Activity)State.");
				}
			case 2:
				// Convert Activity state to Service state, by the rank of the Activity state
				switch(activityState.rank) {
					// The mapping goes by rank: 1 gives CREATED, 2 and 3 give STARTED, 4 and 5
					// give STOPPED, and 6 gives DESTROYED. For example, rank 3 becomes STARTED.
					case 1:
						return ServiceState.CREATED;
					case 2:
					case 3:
						return ServiceState.STARTED;
					case 4:
					case 5:
						return ServiceState.STOPPED;
					case 6:
						return ServiceState.DESTROYED;
					default:
						throw new RuntimeException(activityState.toString() + " (" + activityState.rank + ") does not have an equivalent ServiceState.");
				}
		}
		// Reached only for a type other than 1 or 2.
		return null;
	}

	/**
	 * Static method that constructs a LifecycleState object by setting its {@link #activityState} state.
	 * @param state the {@link State} param.
	 * @return The constructed LifecycleState object.
	 */
	public static LifecycleState ofActivity(State state) {
		// Passing null yields an object with neither field set, which toString reports as
		// malformed.
		return new LifecycleState(state);
	}

	/**
	 * Static method that constructs a LifecycleState object by setting its {@link #serviceState} state.
	 * @param state the {@link ServiceState} param.
	 * @return The constructed LifecycleState object.
	 */
	public static LifecycleState ofService(ServiceState state) {
		return new LifecycleState(state);
	}

	/**
	 * Overridden method for this Object.
	 * See {@link State#toString()} and {@link ServiceState#toString()}.
	 * @return The toString() of the either {@link #activityState} or {@link #serviceState} depending on
	 * which of the two is set. If both/neither of them are set, return "LifecycleState malformed.".
	 */
	@Override
	public String toString() {
		// Exactly one field must be non-null to print a real state.
		if(activityState != null && serviceState == null) {
			return activityState.toString();
		} else if (activityState == null && serviceState != null) {
			return serviceState.toString();
		} else {
			return "LifecycleState malformed.";
		}
	}
}

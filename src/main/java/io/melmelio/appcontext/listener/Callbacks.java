package io.melmelio.appcontext.listener;

/**
 * Holds the callback interfaces; the class itself keeps no state.
 */
public final class Callbacks {

	/**
	 * A callback interface for listening to changes of a state.
	 */
	public interface StateListener {
		/**
		 * This method will be called whenever there is a change in the state.
		 */
		void onChanged(boolean showAllApps, boolean showAppsAndServices);
	}
}

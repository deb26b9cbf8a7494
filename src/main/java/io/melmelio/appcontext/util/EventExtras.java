package io.melmelio.appcontext.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import io.melmelio.appcontext.enums.Trigger;

/**
 * Class of static methods that are used to to produce and provide information about Event Extras.
 *
 */
public final class EventExtras {

	private static PackageManager packageManager;
	/**
	 * Each entry holds the key, title and description, separated by newlines. The keys match the
	 * Bundle keys set in getAppExtras.
	 */
	private final static String startedExtras[] = {"%acapp\nApplication Name\nThe name of the started app.",
													"%acpackage\nPackage Name\nThe package name of the started app."};
	private final static String stoppedExtras[] = {"%acapp\nApplication Name\nThe name of the stopped app.",
													"%acpackage\nPackage Name\nThe package name of the stopped app."};
	private final static String activeStateExtras[] = {"%acapp\nApplication Name\nThe name of the app that triggered the state.",
													"%acpackage\nPackage Name\nThe package name of the app that triggered the state."};
	private final static String secondaryStateExtras[] = {"%acapp\nApplication Name\nThe name of the app that triggered the state.",
														"%acpackage\nPackage Name\nThe package name of the app that triggered the state."};

	/**
	 * Given the cause type (0 for an Event, 1 for a State) and the kind of trigger (Trigger.START or Trigger.STOP),
	 * returns the Extras that the particular Trigger can provide.
	 *
	 * @param cause the Cause type.
	 * @param trigger the kind of Trigger, every Cause can have two types: start and stop.
	 * @return The keys that this type of Trigger should provide.
	 */
	public static String[] getExtraKeys(int cause, Trigger trigger) {
		// The returned arrays are the shared static ones, so a caller that writes into one changes
		// it for later calls. A STOP state provides no extras and returns null.
		switch(cause) {
			case 1: // state
				switch(trigger) {
					case START:
						return activeStateExtras;
					case STOP:
						return null;
					default:
						return null;

				}
			case 0: // event
				switch(trigger) {
					case START:
						return startedExtras;
					case STOP:
						return stoppedExtras;
					default:
						return null;
				}
		}
		return null;
	}

	/**
	 * Get information (application name, package name) of an app given its package name as a {@link Bundle}, so it
	 * can be passed on as Extras.
	 *
	 * @param context a valid Context to be able to obtain a {@link PackageManager} object (if this is the first time this method is called)
	 * @param packageName the name of the App's package to extract info from.
	 * @return A Bundle object that contains all the App Extras listed above.
	 */
	public static Bundle getAppExtras(Context context, String packageName) {
		String label = "Name not found";
		try {
			// The PackageManager is cached from the first call's context and reused afterwards. A
			// null context on that first call throws, because only NameNotFoundException is
			// caught.
			if(packageManager == null) packageManager = context.getPackageManager();
			// GET_UNINSTALLED_PACKAGES also finds packages that were removed while their data was
			// kept. An unknown package keeps the fallback label.
			label = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES).loadLabel(packageManager).toString();
		} catch (PackageManager.NameNotFoundException e) {
			// label stays "Name not found"
		}
		Bundle extras = new Bundle();
		extras.putString("%acapp", label);
		extras.putString("%acpackage", packageName);
		return extras;
	}

}

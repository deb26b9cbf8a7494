/*
 * Decides whether a package and activity name pair is a known recents screen, checking a
 * placeholder pair first and then a fixed list.
 */
package io.melmelio.appcontext.util;

/**
 * Recognises recents-screen activities, including the placeholder one.
 */
public final class RecentsFilter {
	public static boolean recentsShowing;
	
	// placeholder
	private static final String PLACEHOLDER_ACTIVITY_PACKAGE = "io.melmelio.appcontext.placeholder.recent";
	private static final String PLACEHOLDER_ACTIVITY_NAME = "io.melmelio.appcontext.placeholder.recent.RecentsActivity";
	
	// Entries are "package!!!activity".
	public static final String[] RECENTS_ACTIVITIES = new String[] {
		"com.android.keyguard!!!com.android.systemui.recent.RecentsActivity",
		"com.android.systemui!!!com.android.systemui.recent.RecentsActivity",
		"com.android.systemui!!!com.android.systemui.recents.RecentsActivity"
	};

	public static boolean isRecentsActivity(final String pkgName, final String activityName) {
		// pkgName must be non-null, since equals is called on it.
		if (pkgName.equals(PLACEHOLDER_ACTIVITY_PACKAGE) && activityName.equals(PLACEHOLDER_ACTIVITY_NAME))
			return true;
		
		for (String s: RECENTS_ACTIVITIES) {
			// Builds the same "package!!!activity" form as the entries. For example,
			// "com.android.systemui" plus "com.android.systemui.recents.RecentsActivity" matches
			// the third entry.
			if (s.equals(pkgName + "!!!" + activityName)) {
				return true;
			}
		}
		return false;
	}
	
}

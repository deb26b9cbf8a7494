package io.melmelio.appcontext.util;

import io.melmelio.appcontext.enums.Trigger;
import io.melmelio.appcontext.model.AppInfo;

import java.util.ArrayList;

/**
 * Class of static methods that are used to to produce Event descriptions.
 *
 */
public final class EventDescriptions {

	/**
	 * This helper method creates an easy-to-read description for an Event or a State, containing information about the
	 * Trigger and App(s)/Service(s) (given a list of installed and pending-state apps).
	 * @param cause 0 for an Event or 1 for a State.
	 * @param trigger The State's or Event's Trigger.
	 * @param pendingApps All the {@link AppInfo AppInfo} objects related to this State or Event.
	 * @return A neatly formatted String message describing the possible occasions in which the State can be satisfied or an Event triggered.
	 */
	public static String buildDescription(int cause, Trigger trigger, ArrayList<AppInfo> pendingApps) {
		// pendingApps must not be null. Only apps with activityChecked or serviceChecked equal to
		// 1 are listed, and an app with both appears in both lines.
		final int appCount = pendingApps.size();
		ArrayList<String> toDescribeApps = new ArrayList<>(appCount);
		ArrayList<String> toDescribeServices = new ArrayList<>(appCount);

		for(AppInfo app: pendingApps) {
			if(app.activityChecked == 1) toDescribeApps.add(app.label);
			if(app.serviceChecked == 1) toDescribeServices.add(app.label);
		}
		final int appsNum = toDescribeApps.size();
		final int servicesNum = toDescribeServices.size();

		String header = "";
		String footer = "";
		// An unknown cause, or a trigger other than START or STOP, leaves both header and footer
		// empty.
		switch(cause) {
			case 0: // event
				switch(trigger) {
					case START:
						header = "START \n\n";
						footer = "\nThe Event will trigger when any of the above items start.";
						break;
					case STOP:
						header = "STOP \n\n";
						footer = "\nThe Event will trigger when any of the above items stop.";
				}
				break;
			case 1: // state
				switch(trigger) {
					case START:
						header = "RUNNING \n\n";
						footer = "\nThe State will be satisfied when any of the above items is running.";
						break;
					case STOP:
						header = "NOT RUNNING \n\n";
						footer = "\nThe State will be satisfied when any of the above items is not running.";
						break;
				}
		}

		if(appsNum > 0) {
			header += "App(s): " + joinNames(toDescribeApps, "or") + ". \n";
		}
		if(servicesNum > 0) {
			header += "Service(s) of: " + joinNames(toDescribeServices, "or") + ". \n";
		}

		return header + footer;
	}

	/**
	 * Join the given names with ", " everywhere except from the last one,
	 * in which case the last item is joined differently to produce a nice list description.
	 *
	 * @param names A List of names that should be included in the built sentence.
	 * @param joiner A sequence of characters that enters as the "joiner" to the final two items that will
	 * be included in the returned list.
	 * @return Every item contained in the list, split by ", " from each other, apart from the last one
	 * which is joined by "joiner".
	 */
	private static String joinNames(ArrayList<String> names, String joiner) {
		// For example, ["A", "B", "C"] with "or" builds "A, B, " and trims the trailing ", ". The
		// result is "A, B or C". Two names give "A or B", and no names give "".
		final int namesCount = names.size();
		if(namesCount == 1) {
			return names.get(0);
		} else if(namesCount > 1) {
			String joined = "";
			for(int i = 0; i < namesCount - 1; ++i) {
				joined += names.get(i) + ", ";
			}
			joined = joined.substring(0, joined.length() - 2) + " " + joiner + " " + names.get(namesCount - 1);
			return joined;
		}
		return "";
	}
}

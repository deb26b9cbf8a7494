package io.melmelio.appcontext.model;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Object that represents an App. An instance of {@link PackageInfo} is given to the constructor,
 * and fields of this class parse the desired information. Static
 * {@link #fromPackages(java.util.List, android.content.pm.PackageManager)} method generates a
 * list of AppInfo from the parameters.
 *
 */
public final class AppInfo {

	/**
	 * User-friendly name of the App to be displayed.
	 */
	public String label;
	/**
	 * Number of declared activities and services, 0 when the package declares none.
	 */
	public int activityCount;
	public int serviceCount;
	/**
	 * Icon for the App where is used.
	 */
	public Drawable icon;
	/**
	 * Name of the App's package.
	 */
	public String packageName;
	/**
	 * This App's activity count for each Activity.
	 */
	public HashMap<ActivityInfo, Integer> activityCounts;
	/**
	 * This App's service count for each Service.
	 */
	public HashMap<ServiceInfo, Integer> serviceCounts;
	public int activityChecked, serviceChecked, hookedServiceCount;
	public boolean launchable, hooked;

	/**
	 * AppInfo constructor for a {@link PackageInfo} Object.
	 * @param info Package information to be parsed.
	 */
	private AppInfo(PackageInfo info, PackageManager pm) {
		// A styled label is kept as its plain text.
		this.label = info.applicationInfo.loadLabel(pm).toString();
		this.activityCount = info.activities == null? 0: info.activities.length;
		this.serviceCount = info.services == null? 0: info.services.length;
		this.icon = info.applicationInfo.loadIcon(pm);
		this.launchable = false;
		this.packageName = info.packageName;

		// Every declared component starts with count 0. The capacity is the declared count.
		activityCounts = new HashMap<ActivityInfo, Integer>(activityCount);
		for(int i = 0; i < this.activityCount; ++i) {
			// initialize the table with available activities, all with count 0 (none of each has been instanced yet)
			activityCounts.put(info.activities[i], 0);
		}

		serviceCounts = new HashMap<ServiceInfo, Integer>(serviceCount);
		for(int i = 0; i < this.serviceCount; ++i) {
			// initialize the table with available services, all with count 0 (none of each has been instanced yet)
			serviceCounts.put(info.services[i], 0);
		}

		this.activityChecked = 0;
		this.serviceChecked = 0;
		this.hookedServiceCount = 0;
		this.hooked = false;
	}

	public static List<AppInfo> fromPackages(List<PackageInfo> packages, PackageManager pm) {
		// Null input yields null, while an empty list yields an empty list.
		if(packages == null || pm == null) return null;

		final int size = packages.size();

		List<AppInfo> list = new ArrayList<AppInfo>(packages.size());
		for(int i = 0; i < size; ++i) {
			try {
				// The package is queried again with these flags so the activities and services
				// arrays get filled.
				PackageInfo packageInfo = pm.getPackageInfo(packages.get(i).packageName, PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
				// A failed lookup or construction drops only that package. The output keeps the
				// input order, minus any skipped packages.
				list.add(new AppInfo(packageInfo, pm));
			} catch (PackageManager.NameNotFoundException e) {
				// package is skipped
			} catch (RuntimeException e) {
				// package is skipped
			}

		}
		return list;
	}

}

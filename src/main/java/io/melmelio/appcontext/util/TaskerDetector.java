/*
 * Finds which Tasker package is installed, then launches it or reads its enabled setting.
 * TASKER_PACKAGES is searched in order, and the first installed package is the one used for the
 * version name and for launching. getTaskerState combines that install check with a query of
 * Tasker's preferences provider.
 */
package io.melmelio.appcontext.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

/**
 * Helpers for detecting and launching Tasker.
 */
public final class TaskerDetector {
	/**
	 * Order matters: the first installed package in this list is the one the other methods use.
	 */
	public static final String[] TASKER_PACKAGES = new String[] {
		"net.dinglisch.android.taskerm",
		"net.dinglisch.android.tasker",
		"net.dinglisch.android.taskercupcake",
	};

	// Returns an empty string if no Tasker package is installed.
	private static String findInstalledTasker(final Context con) {
		for (String s: TASKER_PACKAGES) {
			if (AppUtils.isPackageInstalled(con, s)) return s;
		}
		return "";
	}
	
	public static String getTaskerName(final Context con) {
		// When no Tasker is installed, this passes an empty package name.
		return AppUtils.getPackageVersionName(con, findInstalledTasker(con));
	}
	
	public static void openTasker(final Context con) {
		final String tasker = findInstalledTasker(con);

		// The empty string from findInstalledTasker marks "not installed".
		if (!TextUtils.isEmpty(tasker)) {
			Intent launchIntent = con.getPackageManager().getLaunchIntentForPackage(tasker);
			// If the package has no launch intent, nothing is started and no toast is shown.
			if (launchIntent != null) {
				con.startActivity(launchIntent);
			}
		}
		else {
			Toast.makeText(con, "Tasker was not found on this device.", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static void queryTaskerHosts(Context con) {
		Intent intent = new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY");

		final PackageManager pm = con.getPackageManager();
		// Lists every receiver registered for the Locale REQUEST_QUERY broadcast; hosts is read
		// without a null check.
		final List<ResolveInfo> hosts = pm.queryBroadcastReceivers(intent, PackageManager.GET_META_DATA);

		new StringBuilder("Found ").append(hosts.size()).append(" hosts.");
		for (ResolveInfo host: hosts) {
			new StringBuilder("Host ").append(host.activityInfo.packageName);
		}
	}

	/**
	 * @return 0 for Not installed, 1 for installed but disabled, 2 for enabled.
	 */
	public static int getTaskerState(Context con) {
		
		boolean installed = false;
		boolean enabled = false;
		
		// check for installed
		for (String pkg: TASKER_PACKAGES) {
			if (AppUtils.isPackageInstalled(con, pkg)) {
				installed = true;
				break;
			}
		}
		
		// if tasker is installed, check for enabled
			if (installed) {
				String prefsAuthority;
				// The provider is queried under this authority whichever Tasker package was found
				// installed.
				prefsAuthority = "net.dinglisch.android.tasker/prefs";
				
				final String pref = "enabled";
	
				final Cursor cursor = con.getContentResolver().query(
						Uri.parse("content://" + prefsAuthority), null, null, null, null);
	
				// The label lets break check leave both the loop and the if, so the close after
				// the loop is skipped once a value is found.
				check:
				if (cursor != null) {
					int index = cursor.getColumnIndex(pref);
					int count = cursor.getCount();
					
					cursor.moveToFirst();
					
					// Scans rows for the first non-empty "enabled" value. Only the exact string
					// "true" counts as enabled.
					for (int i=0; i<count; i++) {
						String result = cursor.getString(index);
						
						if(!TextUtils.isEmpty(result)) {
							cursor.close();
							enabled = result.equals("true");
							break check;
						}
						else {
							cursor.moveToNext();
						}
					}
					cursor.close();
				}
			}
		// For example, if Tasker is installed but the provider returns null, enabled stays false
		// and the result is 1.
		return enabled?2:(installed?1:0);
	}
}

/*
 * Turns the installed packages into AppInfo records for display, with the heavy work off the UI
 * thread. onPreExecute queries the PackageManager for installed packages and launcher activities
 * and, with includeHooks, opens the HOOKED_SERVICES preferences. doInBackground then filters,
 * annotates and sorts using those fields, and onPostExecute hands the list to the ResultListener.
 * The hook state read here is the KEY_PACKAGES set and per-package JSON written by
 * HookedPackagesUpdater.
 */
package io.melmelio.appcontext.loader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;

import io.melmelio.appcontext.model.AppInfo;
import io.melmelio.appcontext.util.XposedUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Worker thread class for loading packages off of the Android package manager
 */
public class PackageLoader extends AsyncTask {

    /**
     * Receives the result with this class's canonical name as publisher, so a shared listener can
     * tell task results apart.
     */
    private ResultListener listener;
    private Context context;

    private PackageManager packageManager;
    private List<PackageInfo> installedPackages;
    private List<ResolveInfo> launchableActivities;
    private SharedPreferences prefs;

    private boolean includeHooks;


    /**
     * Built once in the static initializer; matches launcher activities, which decide whether a
     * package is launchable.
     */
    public static final Intent launcherIntent;
    static {
        launcherIntent = new Intent(Intent.ACTION_MAIN, null);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    }

    public PackageLoader(
            Context context,
            ResultListener listener) {
        // Defaults to not reading hook state.
        this(context, listener, false);
    }

    /**
     * With includeHooks false, prefs is never read, and every package ends up with hooked false
     * and hookedServiceCount 0.
     */
    public PackageLoader(
            Context context,
            ResultListener listener,
            boolean includeHooks) {
        super();
        this.context = context;
        this.listener = listener;
        this.includeHooks = includeHooks;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // These queries run in onPreExecute on the UI thread, so the lists are ready when
        // doInBackground starts.
        packageManager = context.getPackageManager();
        installedPackages = packageManager.getInstalledPackages(0);
        launchableActivities = packageManager.queryIntentActivities(launcherIntent, 1);

        new StringBuilder().append("Packagemanager returned ").append(installedPackages.size()).append(" installed packages.");
        new StringBuilder().append("Packagemanager returned ").append(launchableActivities.size()).append(" launchable packages.");
        
        // Opening prefs here is what loadPackages relies on when it reads KEY_PACKAGES and
        // per-package JSON under the same flag.
        if (includeHooks) {
        	prefs = context.getSharedPreferences(
                    "HOOKED_SERVICES", XposedUtils.sharedPreferencesMode);

        	Map<String, ?> hookedServicesList = prefs.getAll();
            new StringBuilder().append("mHookedServicesList contains ").append(hookedServicesList.size()).append(" items.");
            for (String key : hookedServicesList.keySet()) {
                new StringBuilder().append("mHookedServicesList contains key: ").append(key).append(", with value: ").append(hookedServicesList.get(key));
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadPackages();
    }

    /**
     * Builds the list to show. It drops packages with neither activities nor services, marks
     * launchable ones, fills hook state, and returns the list sorted by label,
     * ignoring case.
     */
    private List<AppInfo> loadPackages() {
        // Without hooks the empty set makes every membership check below fail.
        Set<String> packagesWithHookedServices;
        if (!includeHooks) {
            packagesWithHookedServices = new HashSet<String>(0);
        } else {
            packagesWithHookedServices = prefs.getStringSet("KEY_PACKAGES", new HashSet<String>(0));
        }
        new StringBuilder().append("packagesWithHookedServices: ").append(packagesWithHookedServices);

        // Entries are filtered in place; removing through the iterator avoids a
        // ConcurrentModificationException.
        List<AppInfo> appInfoList = AppInfo.fromPackages(installedPackages, packageManager);

        final Iterator<AppInfo> iterator = appInfoList.iterator();
        int countShown = 0;
        int countRemoved = 0;

        while (iterator.hasNext()) {
            AppInfo appInfo = iterator.next();
            if (appInfo.activityCount + appInfo.serviceCount == 0) {
                // Package will not be shown, because it has no activities and
                // services.
                new StringBuilder().append("Removing ").append(appInfo.packageName).append(
                        ", because it has ").append(appInfo.activityCount).append(
                        " activities, and ").append(appInfo.serviceCount).append(" services.");

                countRemoved++;
                iterator.remove();
                continue;
            } else {
                // Package will be shown, because it at least has a service or an
                // activity
                new StringBuilder().append("Keeping ").append(appInfo.packageName).append(
                        ", because it has ").append(appInfo.activityCount).append(
                        " activities, and ").append(appInfo.serviceCount).append(" services.");
                countShown++;
            }

            boolean isLaunchable = false;
            // Each package is checked against every launcher activity; a package with only
            // services keeps launchable false.
            for (ResolveInfo launchableActivity : launchableActivities) {
                if (launchableActivity.activityInfo.packageName.equals(appInfo.packageName)) {
                    isLaunchable = true;
                    break;
                }
            }
            appInfo.launchable = isLaunchable;

            // A package is hooked only if hooks are included, it has at least one service, and its
            // name is in KEY_PACKAGES; a stored package whose services have dropped to zero shows
            // as not hooked.
            if (includeHooks && appInfo.serviceCount > 0 && packagesWithHookedServices
                    .contains(appInfo.packageName)) {
                appInfo.hooked = true;
                final String services = prefs.getString(appInfo.packageName, "");

                int enabledServiceCount = 0;
                try {
                    final JSONObject servicesJson;
                    // A missing JSON entry gives an empty object, so hooked is true with a count
                    // of 0.
                    if (services.equals("")) {
                        servicesJson = new JSONObject();
                    } else {
                        servicesJson = new JSONObject(services);
                    }

                    for (Iterator<String> it = servicesJson.keys(); it.hasNext(); ) {
                        String key = it.next();
                        // hookedServiceCount counts the keys whose value is true; for example
                        // {"a":true,"b":false,"c":true} gives 2.
                        if (servicesJson.getBoolean(key)) {
                            enabledServiceCount++;
                        }
                    }
                } catch (JSONException e) {
                    new StringBuilder().append(
                            "Couldn't parse JSON for hooked services of ").append(
                            appInfo.packageName);
                }

                appInfo.hookedServiceCount = enabledServiceCount;
                new StringBuilder().append(appInfo.packageName).append(" has services hooked: ").append(appInfo.hookedServiceCount);
            } else {
                appInfo.hooked = false;
                appInfo.hookedServiceCount = 0;
                new StringBuilder().append(appInfo.packageName).append(" does not have servcies hooked.");
            }
        }
        new StringBuilder().append("Total packages shown: ").append(countShown).append(
                ", total packages removed: ").append(countRemoved).append(", total: ").append(
                countShown + countRemoved);
        Collections.sort(appInfoList, new LabelComparator());

        return appInfoList;
    }


    @Override
    protected void onPostExecute(Object result) {
        // result is the AppInfo list from doInBackground; the listener is called on the UI thread.
        super.onPostExecute(result);
        listener.onResult(this.getClass().getCanonicalName(), result);
    }


    /**
     * Simple utility for sorting stuff by label.
     */
    private final class LabelComparator implements Comparator<AppInfo> {
        @Override
        public final int compare(AppInfo a, AppInfo b) {
            // Lower-casing both labels puts "apple" before "Banana"; a plain compareTo would put
            // "Banana" first, since uppercase letters sort before lowercase.
            return a.label.toLowerCase().compareTo(b.label.toLowerCase());
        }
    }
}

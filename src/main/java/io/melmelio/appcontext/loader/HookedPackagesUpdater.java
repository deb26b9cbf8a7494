/*
 * Background task that adds packages to, or removes them from, the HOOKED_SERVICES preferences.
 * The store holds a KEY_PACKAGES string set of package names plus, per package, a JSON object
 * mapping each service name to a boolean. Adding a package with services puts it in the set and
 * adds unseen service names as false, keeping stored values. Removing drops the package from the
 * set and deletes its JSON. doInBackground adds and then removes, and returns both counts for
 * onPostExecute to report.
 */
package io.melmelio.appcontext.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import io.melmelio.appcontext.model.AppInfo;
import io.melmelio.appcontext.util.XposedUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class HookedPackagesUpdater extends AsyncTask<Void, Integer, Integer[]> {

    /**
     * Each list comes from the single-app constructor and holds one entry, which may be null; null
     * entries are skipped.
     */
    private List<AppInfo> toAdd;
    private List<AppInfo> toRemove;

    private ResultListener listener;

    private Context context;

    private SharedPreferences prefs;


    /**
     * The removal list gets a single null entry, which removeHooks skips, so only adding does
     * work.
     */
    public static HookedPackagesUpdater createForAdding(Context context, AppInfo app) {
        return new HookedPackagesUpdater(context, app, null);
    }


    /**
     * The add list gets a single null entry, which addHooks skips, so only removing does work.
     */
    public static HookedPackagesUpdater createForRemoving(Context context, AppInfo app) {
        return new HookedPackagesUpdater(context, null, app);
    }


    private HookedPackagesUpdater(
            Context context,
            final AppInfo toAddApp,
            final AppInfo toRemoveApp) {

        this(context,
                new ArrayList<AppInfo>(1) {{
                    add(toAddApp);
                }},
                new ArrayList<AppInfo>(1) {{
                    add(toRemoveApp);
                }});
    }


    private HookedPackagesUpdater(
            Context context,
            List<AppInfo> toAdd,
            List<AppInfo> toRemove) {

        this.context = context;
        // The same file PackageLoader reads when includeHooks is set, opened with
        // XposedUtils.sharedPreferencesMode.
        prefs = context.getSharedPreferences(
                "HOOKED_SERVICES", XposedUtils.sharedPreferencesMode);

        Map<String, ?> hookedServicesList = prefs.getAll();
        new StringBuilder().append("mPrefs contains ").append(hookedServicesList.size())
                .append(" items: ").append(hookedServicesList);

        listener = null;
        this.toAdd = toAdd;
        this.toRemove = toRemove;
    }

    // Check to see if a key already exists in the JSON object.
    private static boolean hasKey(JSONObject object, String key) {
        // Linear scan over the object's keys.
        final Iterator jsonKeys = object.keys();
        while (jsonKeys.hasNext()) {
            final String jsonKey = (String) jsonKeys.next();
            if (key.equals(jsonKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns how many packages were newly put into KEY_PACKAGES; a package already in the set
     * still gets its JSON topped up but is not counted. For example, re-adding a hooked app that
     * gained one service returns 0 and stores a new false entry.
     */
    private int addHooks(List<AppInfo> toAdd) {
        final SharedPreferences.Editor editor = prefs.edit();
        // Copy, the set returned by getStringSet must not be modified
        final Set<String> hookedPackages = new HashSet<String>(
                prefs.getStringSet("KEY_PACKAGES", new HashSet<String>(toAdd.size())));

        int packagesAdded = 0;

        for (AppInfo hookedApp : toAdd) {
            if (hookedApp == null) {
                continue;
            }

            int serviceCount = hookedApp.serviceCount;
            new StringBuilder().append("Package: ").append(hookedApp.packageName).append(" has ").append(serviceCount).append(" services.");

            // Apps with no services are not recorded at all.
            if (serviceCount > 0) {
                if (hookedPackages.add(hookedApp.packageName)) {
                    packagesAdded++;
                }

                new StringBuilder().append("Adding: ").append(hookedApp.packageName).append(" to the hookedPackages Set.");
                // Stored JSON is read back so services already set to true keep that value; an
                // empty string starts a fresh object.
                final String services = prefs.getString(hookedApp.packageName, "");

                try {
                    final JSONObject servicesJson;
                    if (services.equals("")) {
                        servicesJson = new JSONObject();
                    } else {
                        servicesJson = new JSONObject(services);
                    }

                    // Service names come from the keys of serviceCounts; a new service starts
                    // disabled as false.
                    for (ServiceInfo serviceInfo : hookedApp.serviceCounts.keySet()) {
                        if (!hasKey(servicesJson, serviceInfo.name)) {
                            servicesJson.put(serviceInfo.name, false);
                        }
                        new StringBuilder().append("Adding ").append(serviceInfo.name).append(" to the serviceJson.");
                    }

                    editor.putString(hookedApp.packageName,
                            servicesJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        new StringBuilder().append("hookedPackages now contains ").append(hookedPackages.size()).append(" packages.");
        editor.putStringSet("KEY_PACKAGES", hookedPackages);
        // commit writes synchronously on this worker thread, so removeHooks, which reads the
        // preferences again, sees the set written here.
        editor.commit();

        return packagesAdded;
    }


    /**
     * Returns how many packages were in KEY_PACKAGES and got removed; the per-package JSON is
     * deleted even for packages not in the set, losing their service flags.
     */
    private int removeHooks(List<AppInfo> toRemove) {
        final SharedPreferences.Editor editor = prefs.edit();
        // Copy, the set returned by getStringSet must not be modified
        final Set<String> hookedPackages = new HashSet<String>(
                prefs.getStringSet("KEY_PACKAGES", new HashSet<String>(toAdd.size())));

        int packagesRemoved = 0;

        for (AppInfo removedApp : toRemove) {
            if (removedApp == null) {
                continue;
            }

            if (hookedPackages.remove(removedApp.packageName)) {
                packagesRemoved++;
            }

            editor.remove(removedApp.packageName);
        }

        editor.putStringSet("KEY_PACKAGES", hookedPackages);
        editor.commit();

        return packagesRemoved;
    }


    /**
     * Adding runs before removing, so an app in both lists ends up removed.
     */
    @Override
    protected final Integer[] doInBackground(Void... voids) {
        final SharedPreferences.Editor editor = prefs.edit();
        final Set<String> hookedPackages =
                new HashSet<String>(toAdd.size() * 2);
        final Set<String> hookedPackagesFromPref
                = prefs.getStringSet("KEY_PACKAGES", new HashSet<String>(toAdd.size()));
        new StringBuilder().append("Received ").append(toAdd.size()).append(" packages.");

        int packagesAdded = 0;
        int packagesRemoved = 0;

        if (toAdd != null) {
            packagesAdded = addHooks(toAdd);
        }
        if (toRemove != null) {
            packagesRemoved = removeHooks(toRemove);
        }

        return new Integer[]{packagesAdded, packagesRemoved};
    }

    /**
     * Runs on the UI thread with {added, removed} from doInBackground.
     */
    @Override
    protected final void onPostExecute(Integer[] counts) {
        super.onPostExecute(counts);

        if (listener != null) {
            listener.onResult(this.getClass().getCanonicalName(), counts);
        }

        // counts[0] covers only packages newly put into KEY_PACKAGES; the toast says they take
        // effect after a reboot.
        if (counts[0] > 0) {
            Toast.makeText(context, counts[0] +
                    " app(s) is/are not hooked yet. This/These will " +
                    "take effect after a reboot.", Toast.LENGTH_LONG).show();
        }
    }
}

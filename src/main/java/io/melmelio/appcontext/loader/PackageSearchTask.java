/*
 * Filters a list of apps in the background, keeping those whose label or package name contains the
 * query, ignoring case, and reports the matches to a ResultListener. Each instance remembers its
 * last query and result, so the same query returns the cached list without rescanning. An empty
 * first query returns the full list, because lastQuery starts empty and filteredPackages starts as
 * allPackages.
 */
package io.melmelio.appcontext.loader;

import android.os.AsyncTask;

import io.melmelio.appcontext.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class PackageSearchTask extends AsyncTask {
    private ResultListener listener;

    private List<AppInfo> allPackages;
    private List<AppInfo> filteredPackages;

    private String lastQuery = "";


    public PackageSearchTask(
            List<AppInfo> allPackages,
            ResultListener listener) {

        this.allPackages = allPackages;
        this.listener = listener;

        filteredPackages = allPackages;

    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Only the first parameter is used, and it must be a String.
        String query = ((String) params[0]).toLowerCase();

        // For example "Map" becomes "map" and matches a label "Maps" or a package
        // "org.sample.maps".
        if (!query.equals(lastQuery)) {
            lastQuery = query;
            List<AppInfo> filterResult = new ArrayList<>();

            for (AppInfo appInfo : allPackages) {
                if (appInfo.label.toLowerCase().contains(query)
                        || appInfo.packageName.toLowerCase().contains(query)) {

                    filterResult.add(appInfo);
                }
            }

            // The field is replaced rather than edited, so allPackages itself is never changed.
            filteredPackages = filterResult;
        }

        return filteredPackages;
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        listener.onResult(this.getClass().getCanonicalName(), result);
    }

}

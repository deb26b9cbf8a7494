/*
 * Feeds a two-page pager, Apps at position 0 and Services at 1, with AppListFragment pages, and
 * keeps the live ones in a SparseArray by position. The constructor reads preselected package
 * names from the plugin extras and starts a PackageLoader. Its result arrives in onResult, where
 * matching items are marked checked before the list goes to each live fragment. Filter changes,
 * page linking, select-all and search text are passed on to the fragments' AppListAdapters;
 * onChanged and onResult skip any page that is not live.
 */
package io.melmelio.appcontext.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.ViewGroup;

import io.melmelio.appcontext.listener.Callbacks;
import io.melmelio.appcontext.fragment.AppListFragment;
import io.melmelio.appcontext.loader.PackageLoader;
import io.melmelio.appcontext.loader.ResultListener;
import io.melmelio.appcontext.model.AppInfo;
import io.melmelio.appcontext.views.ViewPager;

import java.util.List;

public final class AppListPagerAdapter extends FragmentPagerAdapter implements TextWatcher, ResultListener, Callbacks.StateListener, ViewPager.OnPagesLinkedListener {
    /**
     * Starts empty, so text that is still empty starts no search.
     */
    private String query = "";
    private Context context;

    /**
     * Filled in instantiateItem and cleared in destroyItem, so getFragment returns null for a page
     * that is not live.
     */
    private SparseArray<AppListFragment> fragments = new SparseArray();

    /**
     * Each of these may be null when its key is missing from the extras; onResult checks for that.
     */
    private String servicesPackageNames[];
    private String selectedAppNames[];
    private String anyPackageNames[];

    private boolean showAllApps;
    private boolean showAppsAndServices;

    public AppListPagerAdapter(Context context, FragmentManager fm, boolean showAllApps, boolean showAppsAndServices, Bundle pluginExtras) {
        super(fm);

        this.showAllApps = showAllApps;
        this.showAppsAndServices = showAppsAndServices;

        // -1 when the extras hold no version code; then all three name lists are empty and nothing
        // is preselected.
        int versionCode = pluginExtras.getInt("io.melmelio.appcontext.tasker.bundle.extra.INT_VERSION_CODE", -1);
        this.selectedAppNames = versionCode == -1 ? new String[] {} : pluginExtras.getStringArray("io.melmelio.appcontext.tasker.bundle.extra.LIST");
        this.servicesPackageNames = versionCode == -1 ? new String[] {} : pluginExtras.getStringArray("io.melmelio.appcontext.tasker.bundle.extra.PKG_NAMES_FOR_SERVICES");
        this.anyPackageNames = versionCode == -1 ? new String[] {} : pluginExtras.getStringArray("io.melmelio.appcontext.tasker.bundle.extra.PKG_NAMES_FOR_ANY");

        this.context = context;

        // onResult accepts only results whose source is PackageLoader's canonical name.
        new PackageLoader(context, this).execute();
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle(3);

        // Position 0 gives type 0 and any other position gives type 1, so this adapter never
        // creates a type 2 page.
        args.putInt("KEY_TYPE", position == 0 ? 0 : 1);
        // Reads the current flags at creation time, so a page created after onPagesLinked picks up
        // the link state.
        args.putBoolean("KEY_APPS_AND_SERVICES", this.showAppsAndServices);
        args.putBoolean("KEY_ALL_APPS", this.showAllApps);

        return AppListFragment.newInstance(args);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The super call returns an existing fragment or a new one; recording it lets later events
        // reach it.
        AppListFragment fragment = (AppListFragment) super.instantiateItem(container, position);
        this.fragments.put(position, fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        this.fragments.remove(position);

        super.destroyItem(container, position, object);
    }

    public AppListFragment getFragment(int key) {
        return this.fragments.get(key);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch(position) {
            case 0:
                return "Apps";
            case 1:
                return "Services";
        }
        // Positions other than 0 and 1 fall back to the PagerAdapter default, which is null.
        return super.getPageTitle(position);
    }

    // Two pages: 0 Apps, 1 Services
    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public final void onChanged(boolean showAllApps, boolean showAppsAndServices) {
        // Two iterations match getCount; a page that is not live is skipped.
        for(int i = 0; i < 2; i++) {
            Callbacks.StateListener fragment = getFragment(i);

            if(fragment != null) {
                fragment.onChanged(showAllApps, showAppsAndServices);
            }
            else {
                new StringBuilder("No Fragment at position ").append(i).append(" (yet).");
            }
        }
    }

    @Override
    public final void onResult(String callbackSource, Object result) {
        if(PackageLoader.class.getCanonicalName().equals(callbackSource)) {
            // The loaded list is marked in place, and the same list object then goes to each live
            // fragment.
            List<AppInfo> appList = (List<AppInfo>) result;

            // Vorausgewählte Apps und Services im Plugin selektieren
            // Preselection: apps named in LIST get activityChecked 1, packages named in
            // PKG_NAMES_FOR_SERVICES get serviceChecked 1, and packages named in
            // PKG_NAMES_FOR_ANY get both. Every entry with a matching package name is marked.
            if(selectedAppNames != null && selectedAppNames.length > 0) {
                // Each preselection pass compares every name with every app, costing names times
                // apps comparisons; a duplicate name just writes 1 again.
                for(String currPkgName : selectedAppNames) {
                    for(AppInfo currInfo : appList) {
                        if(currPkgName.equals(currInfo.packageName)) {
                            currInfo.activityChecked = 1;
                        }
                    }
                }
            }
            if(servicesPackageNames != null && servicesPackageNames.length > 0) {
                for(String currPkgName : servicesPackageNames) {
                    for(AppInfo currInfo : appList) {
                        if(currPkgName.equals(currInfo.packageName)) {
                            currInfo.serviceChecked = 1;
                        }
                    }
                }
            }
            if(anyPackageNames != null && anyPackageNames.length > 0) {
                for(String currPkgName : anyPackageNames) {
                    for(AppInfo currInfo : appList) {
                        if(currPkgName.equals(currInfo.packageName)) {
                            currInfo.activityChecked = 1;
                            currInfo.serviceChecked = 1;
                        }
                    }
                }
            }

            // A page that is not live yet receives nothing from this result.
            for(int i = 0; i < 2; i++) {
                ResultListener fragment = getFragment(i);

                if(fragment != null) {
                    fragment.onResult(callbackSource, appList);
                }
                else {
                    new StringBuilder("No Fragment at position ").append(i).append(" (yet).");
                }
            }
        }
    }

    /**
     * Links changed -> update other page's items
     *
     * @param active Indicates whether page linking is enabled or disabled
     * @param currPage Indicates the current page, used to know what items to update on other page
     */
    @Override
    public final void onPagesLinked(boolean active, int currPage) {
        new StringBuilder("onLinkChanged(").append(active).append(", ").append(currPage).append(")");

        // Kept so that pages created later get KEY_APPS_AND_SERVICES equal to the link state.
        this.showAppsAndServices = active;

        // On unlinking, the other page takes over the current page's choices. For example,
        // unlinking on Apps sets each app's serviceChecked on Services to its activityChecked.
        if(! active) {
            // Only pages 0 and 1 exist, so the other page is always the opposite one.
            int otherPage = currPage == 0 ? 1 : 0;

            AppListFragment current = getFragment(currPage);
            AppListFragment other = getFragment(otherPage);

            if(current != null && other != null) {
                // Every item passing the current page's filter is passed, checked or not, and
                // updateItems writes into those same objects.
                List<AppInfo> currSelectedItems = current.adapter.filteredItems;
                other.adapter.updateItems(currSelectedItems);
            }
            else {
                new StringBuilder("currentFragment ").append(currPage).append(" is null: ").append(current == null)
                    .append(", otherFragment ").append(otherPage).append(" is null: ").append(other == null ? true : false);
            }
        }
    }

    public final void selectAll(int currPage) {
        new StringBuilder("selectAll(), currentPage: ").append(currPage).append(", linked: ").append(this.showAppsAndServices);

        // The page must be live; otherwise getFragment returns null and fragment.type throws.
        AppListFragment fragment = getFragment(currPage);

        new StringBuilder("Type ").append(fragment.type).append(", selectAll()");

        final AppListAdapter adapter= fragment.adapter;

        // Items change on the shared pool, and rows refresh in onPostExecute, which AsyncTask runs
        // on the main thread.
        AsyncTask<String, Void, Void> task = new AsyncTask<String, Void, Void>() {
            @Override
            protected void onPostExecute(Void param) {
                super.onPostExecute(param);

                adapter.notifyDataSetChanged();
            }

            @Override
            protected Void doInBackground(String... params) {
                boolean allItemsSelected = allItemsSelected(adapter);

                // Acts as a toggle: if every displayed item is checked, all become 0; otherwise
                // all become 1. Example: three items with two checked all become 1.
                int pendingState = allItemsSelected ? 0 : 1;

                int index = -1;
                for(AppInfo currItem : adapter.displayedItems) {
                    if(adapter.type == 0) {
                        index = adapter.displayedItems.indexOf(currItem);
                        adapter.displayedItems.get(index).activityChecked = pendingState;
                    }
                    else if(adapter.type == 1) {
                        index = adapter.displayedItems.indexOf(currItem);
                        adapter.displayedItems.get(index).serviceChecked = pendingState;
                    }

                    // Damit der Zustand auch in allen anderen Listen des Adapters gesetzt wird.
                    adapter.setItemChecked(currItem, pendingState);
                }

                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * True for an empty list, and always true for type 2, since only types 0 and 1 are tested.
     * Example: type 1 with serviceChecked values 1, 0 returns false at the second item.
     */
    private boolean allItemsSelected(AppListAdapter adapter) {
        new StringBuilder("Type ").append(adapter.type).append(", allSelected() size: ").append(adapter.displayedItems.size());

        for(AppInfo currItem : adapter.displayedItems) {
            if(adapter.type == 0 && currItem.activityChecked != 1) {
                new StringBuilder("Type ").append(adapter.type).append(", returning false, checked state of ").append(currItem.packageName).append(" is ").append(currItem.activityChecked);
                return false;
            }
            if(adapter.type == 1 && currItem.serviceChecked != 1) {
                new StringBuilder("Type ").append(adapter.type).append(", returning false, checked state of ").append(currItem.packageName).append(" is ").append(currItem.serviceChecked);
                return false;
            }
        }

        new StringBuilder("Type ").append(adapter.type).append(", returning true");
        return true;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        new StringBuilder("Search for: ").append(s);

        String query = s.toString();

        // Only a real change in the text restarts the search in both pages.
        if(! this.query.equals(query)) {
            this.query = query;

            // Filter Items in jedem Fragment und update List daraufhin
            for(int i = 0; i < 2; i++) {

                // Both pages must be live here; a null fragment makes the next line throw.
                AppListFragment fragment = getFragment(i);
                fragment.adapter.setSearchQuery(query);
            }
        }
    }

    // Notwendig für TextWatcher, leer lassen
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public void afterTextChanged(Editable s) {}
}

/*
 * Shows one app list fragment in this activity's content stub and starts a PackageLoader with that
 * fragment to fill it. The fragment gets type 2 with the all-apps flag off, matching the default
 * false of the showAllApps field. A menu toggle then switches the all-apps filter.
 */
package io.melmelio.appcontext.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewStub;

import io.melmelio.appcontext.R;
import io.melmelio.appcontext.fragment.AppListFragment;
import io.melmelio.appcontext.loader.PackageLoader;

public class HookedServicesActivity extends HostActivity {
    private       AppListFragment servicesFragment;
    private       boolean           showAllApps;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ViewStub contentStub = this.findViewById(R.id.viewstub_content);
        contentStub.setLayoutResource(R.layout.stub_fragment_container);
        contentStub.inflate();

        final Bundle args = new Bundle(2);
        args.putInt("KEY_TYPE", 2);
        args.putBoolean("KEY_ALL_APPS", false);
        this.servicesFragment = new AppListFragment();
        this.servicesFragment.setArguments(args);

        //noinspection resource
        this.getSupportFragmentManager()
            .beginTransaction()
                .add(R.id.layout_fragment_container, this.servicesFragment)
            .commit();

        // Loading starts right after the fragment is added, with that same fragment instance
        // passed to the loader.
        new PackageLoader(this, this.servicesFragment, true).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.getMenuInflater().inflate(R.menu.menu_hooked_services, menu);
        // Returning true shows the hooked-services menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_show_all_apps: {
                // The check mark is toggled by hand. The fragment is told only on an actual
                // change, with false as the second flag, and the field is updated after the
                // comparison.
                item.setChecked(!item.isChecked());
                final boolean showAllApps = item.isChecked();
                if (showAllApps != this.showAllApps) {
                    this.servicesFragment.onChanged(showAllApps, false);
                }

                this.showAllApps = showAllApps;
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }
}

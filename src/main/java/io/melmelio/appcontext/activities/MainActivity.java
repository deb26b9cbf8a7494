/*
 * Settings screen that inflates a fragment container into the base layout's stub and adds a
 * SettingsFragment to it on a fresh start. Each create also asks TaskerDetector to query Tasker
 * hosts. Its refreshOptions override passes proLevel to the settings fragment after the base class
 * updates the menu and footers.
 */
package io.melmelio.appcontext.activities;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewStub;

import io.melmelio.appcontext.R;
import io.melmelio.appcontext.fragment.SettingsFragment;
import io.melmelio.appcontext.util.TaskerDetector;
import io.melmelio.appcontext.util.XposedUtils;

public class MainActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ViewStub stub = findViewById(R.id.viewstub_content);
        stub.setLayoutResource(R.layout.stub_settings_fragment_container);
        stub.inflate();
        // Only a fresh start adds the settings: after recreation the restored fragments and their
        // back stack stay as they were (a hidden settings list under the experimental one).
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.layout_settings_fragment_container, new SettingsFragment()).commit();
        }
        // This runs on every create, including recreation after a configuration change.
        TaskerDetector.queryTaskerHosts(MainActivity.this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Debug info
        XposedUtils.isFrameworkEnabled();
        new StringBuilder("EXPERIMENTAL_FEATURES: ").append(getSharedPreferences("EXPERIMENTAL_FEATURES", MODE_PRIVATE).getAll());
        new StringBuilder("HOOKED_SERVICES: ").append(getSharedPreferences("HOOKED_SERVICES", MODE_PRIVATE).getAll());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The base menu items come first, then this screen's items.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void refreshOptions() {
        super.refreshOptions();
        // When no fragment is attached to the container yet, findFragmentById returns null and the
        // update is skipped.
        final Fragment fragment = getFragmentManager().findFragmentById(R.id.layout_settings_fragment_container);
        if (fragment != null) {
            ((SettingsFragment) fragment).updatePreferences(proLevel);
        }
    }
}

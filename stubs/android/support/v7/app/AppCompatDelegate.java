// Stand-in for the Android support library's AppCompatDelegate; the app reaches it only through AppCompatActivity.getDelegate().
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

public class AppCompatDelegate {

    private final Activity activity;

    AppCompatDelegate(Activity activity) {
        this.activity = activity;
    }

    /** Installs the toolbar as the activity's action bar (the theme must have no window action bar). */
    public void setSupportActionBar(Toolbar toolbar) {
        activity.setActionBar(toolbar);
    }

    /** The action bar. */
    public ActionBar getSupportActionBar() {
        // Never null, unlike the support library's when no action bar exists.
        return new ActionBar(activity.getActionBar());
    }
}

// Stand-in for the Android support library's AppCompatActivity, under the obfuscated name the app calls.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class c extends Activity {

    private AppCompatDelegate delegate;
    private FragmentManager fragmentManager;

    /** The delegate that installs the toolbar as the action bar. */
    public AppCompatDelegate e() {
        if (delegate == null) {
            delegate = new AppCompatDelegate(this);
        }
        return delegate;
    }

    /** The support fragment manager. */
    public FragmentManager d() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(this);
        }
        return fragmentManager;
    }
}

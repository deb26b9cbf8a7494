// Stand-in for the Android support library's FragmentManager.
package android.support.v4.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class FragmentManager {

    final Activity activity;

    public FragmentManager(Activity activity) {
        this.activity = activity;
    }

    /** Begins a transaction. */
    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** Attaches the fragment, makes its view and puts the view into the container. */
    void add(Fragment fragment, ViewGroup container) {
        // Runs at once, with no lifecycle beyond attach and view creation.
        fragment.onAttach(activity);
        fragment.mView = fragment.onCreateView(LayoutInflater.from(activity), container);
        if (fragment.mView != null) {
            container.addView(fragment.mView);
        }
    }
}

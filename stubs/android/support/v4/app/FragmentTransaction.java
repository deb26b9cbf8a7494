// Stand-in for the Android support library's FragmentTransaction.
package android.support.v4.app;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {

    private final FragmentManager manager;
    private final List<Integer> containerViewIds = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    /** Adds the fragment with its view put into the activity's view of that id. */
    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        containerViewIds.add(containerViewId);
        fragments.add(fragment);
        return this;
    }

    /** Commits: adds the fragments now. */
    public void commit() {
        // The support library runs a commit later on the main thread, not before it returns.
        for (int i = 0; i < fragments.size(); i++) {
            ViewGroup container = (ViewGroup) manager.activity.findViewById(containerViewIds.get(i));
            manager.add(fragments.get(i), container);
        }
    }
}

// Stand-in for the Android support library's FragmentPagerAdapter.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** The fragment of the page at this position. */
    public abstract Fragment getItem(int position);

    /** Makes the page's fragment, adds its view into the container and returns the fragment. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Always calls getItem; the support library first reuses a fragment already added for that
        // page.
        Fragment fragment = getItem(position);
        fragmentManager.add(fragment, container);
        return fragment;
    }

    /** Removes the page's fragment view from the container. */
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(((Fragment) object).mView);
    }
}

// Stand-in for the Android support library's PagerAdapter.
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter {

    /** The number of pages. */
    public abstract int getCount();

    /** Makes the page at this position inside the container and returns the object that stands for it. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** The page title; none by default. */
    public CharSequence getPageTitle(int position) {
        return null;
    }
}

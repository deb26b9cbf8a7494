// Stand-in for the Android support library's PagerAdapter, under the names the app calls.
package android.support.v4.i;

import android.view.ViewGroup;

public abstract class n {

    /** The number of pages. */
    public abstract int getCount();

    /** Makes the page at this position inside the container and returns the object that stands for it. */
    public abstract Object a(ViewGroup container, int position);

    /** The page title; none by default. */
    public CharSequence b(int position) {
        return null;
    }
}

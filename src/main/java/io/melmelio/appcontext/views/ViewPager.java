package io.melmelio.appcontext.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * {@link android.support.v4.view.ViewPager} modified with methods to disable/enable paging.
 * Enabled by default.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    private boolean pagingEnabled = true;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With paging off, returning false here leaves the touch unconsumed by the pager.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
         new StringBuilder("onTouchEvent(), mPagingEnabled: ").append(pagingEnabled);
        if (pagingEnabled) return super.onTouchEvent(event);
        return false;
    }

    /**
     * Interception must be turned off as well, or the pager would still claim swipes from its
     * children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
         new StringBuilder("onInterceptTouchEvent(), mPagingEnabled: ").append(pagingEnabled);
        if (pagingEnabled) return super.onInterceptTouchEvent(event);
        return false;
    }

    /**
     * Disables/enables paging with the horizontal swipe.
     * @param areLinked specifies whether the swipe between pages is disabled or not
     */
    public void setPagesLinked(boolean areLinked) {
        // Linked pages means paging is off; the flag is the inverse of the argument.
        pagingEnabled = !areLinked;
         new StringBuilder("setPagesLinked(), mPagingEnabled: ").append(pagingEnabled);

        // Only an adapter that implements OnPagesLinkedListener is told, and it receives the
        // current page.
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof OnPagesLinkedListener) {
            ((OnPagesLinkedListener) adapter).onPagesLinked(areLinked, getCurrentItem());
        }
    }

    /**
     * An interface to be implemented by a {@link PagerAdapter} that wants to be notified
     * of pagesLinked changes.
     */
    public interface OnPagesLinkedListener {
        /**
         * This method is called when pages are linked
         * or unlinked (see {@link ViewPager#setPagesLinked(boolean)}).
         *
         * @param arePagesLinked true if paging has been disabled and swipe disabled
         */
        public void onPagesLinked(boolean arePagesLinked, int position);
    }

}

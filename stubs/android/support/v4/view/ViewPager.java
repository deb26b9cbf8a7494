// Stand-in for the Android support library's ViewPager:
// it makes every page when the adapter is set and shows only the current one; a horizontal
// swipe moves to the next or previous page.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

    private final int touchSlop;
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private PagerAdapter adapter;
    private View[] pages = new View[0];
    private int currentItem;
    private float downX;
    private float downY;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter adapter) {
        // A null adapter throws here, where the support library accepts null to clear the pager.
        this.adapter = adapter;
        pages = new View[adapter.getCount()];
        for (int i = 0; i < pages.length; i++) {
            int childCount = getChildCount();
            adapter.instantiateItem(this, i);
            pages[i] = getChildCount() > childCount ? getChildAt(childCount) : null;
        }
        currentItem = Math.max(0, Math.min(currentItem, pages.length - 1));
        showCurrentItem();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Shows the page at this position; ignored without an adapter, like the support library's. */
    public void setCurrentItem(int item) {
        if (adapter == null) {
            return;
        }
        item = Math.max(0, Math.min(item, pages.length - 1));
        if (item != currentItem) {
            currentItem = item;
            showCurrentItem();
            for (OnPageChangeListener listener : listeners) {
                listener.onPageSelected(item);
            }
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    private void showCurrentItem() {
        for (int i = 0; i < pages.length; i++) {
            if (pages[i] != null) {
                pages[i].setVisibility(i == currentItem ? View.VISIBLE : View.GONE);
            }
        }
    }

    /** Takes the touch from the children once it moves sideways more than the touch slop. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - downX);
                return dx > touchSlop && dx > Math.abs(event.getY() - downY);
            default:
                return false;
        }
    }

    /** A swipe to the left shows the next page, to the right the previous one. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > touchSlop) {
                    // The page changes at once on release, with no sliding, fling speed or
                    // drag-follow.
                    setCurrentItem(currentItem + (dx < 0 ? 1 : -1));
                }
                break;
        }
        return true;
    }

    /**
     * Only onPageSelected; the support library's listener also has onPageScrolled and
     * onPageScrollStateChanged, which this pager never reports.
     */
    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }
}

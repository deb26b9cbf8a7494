/*
 * Draws a horizontal tab strip bound to a ViewPager. setupWithViewPager builds one equal-width
 * TextView per adapter page, registers this view as the page-change listener and selects the
 * pager's current page. select marks the chosen children and animates the indicator edges from
 * where they are now to the target tab's bounds; onDraw paints the bar along the bottom.
 * selectedPosition, allTabsSelected and the two indicator edges are the state shared by these
 * paths, and onLayout snaps the edges whenever the size changes.
 */
package io.melmelio.appcontext.views.tabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A row of tabs for a pager: one tab per page, titled by the pager's adapter. Tapping a tab shows
 * its page, and the selection, with its animated indicator, follows the pager.
 */
public final class TabLayout extends LinearLayout implements ViewPager.OnPageChangeListener {
    /**
     * Holds one entry per child, in child order, so tab.position also serves as the child index
     * passed to getChildAt.
     */
    private final ArrayList<TabView> tabs = new ArrayList<>();
    private final Paint indicatorPaint = new Paint();
    private final int indicatorHeight;
    private ViewPager pager;
    private boolean allTabsSelected;
    private int selectedPosition;
    private int indicatorLeft;
    private int indicatorRight;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        indicatorPaint.setColor(0xFF40C4FF);
        // 3 dp converted to pixels and rounded, e.g. 9 px at density 3.0.
        indicatorHeight = Math.round(3 * getResources().getDisplayMetrics().density);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        pager = viewPager;
        // Clearing both the list and the children keeps them in step when a pager is set up again.
        tabs.clear();
        removeAllViews();
        final PagerAdapter adapter = viewPager.getAdapter();
        // The pager must already have an adapter; with a null adapter this loop throws.
        for (int i = 0; i < adapter.getCount(); i++) {
            final TabView tab = new TabView(getContext());
            tab.title = adapter.getPageTitle(i);
            tab.position = i;
            tabs.add(tab);
            final TextView label = new TextView(getContext());
            label.setText(tab.title);
            label.setGravity(Gravity.CENTER);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click handler captures its own TabView, so a tap switches to that tab's
                    // page.
                    pager.setCurrentItem(tab.position);
                }
            });
            // Width 0 with weight 1 splits the strip evenly among all tabs.
            addView(label, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        viewPager.addOnPageChangeListener(this);
        select(viewPager.getCurrentItem());
    }

    /**
     * Marks every tab selected (one list serves all pages), or, with false, only the current
     * page's tab.
     */
    public void setAllTabsSelected(boolean selectAll) {
        allTabsSelected = selectAll;
        // Without a pager, the last selected position is kept.
        select(pager != null ? pager.getCurrentItem() : selectedPosition);
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    private void select(int position) {
        selectedPosition = position;
        for (TabView tab : tabs) {
            getChildAt(tab.position).setSelected(allTabsSelected || tab.position == position);
        }
        animateIndicator();
    }

    private void animateIndicator() {
        // With no tabs, or before the first layout, there are no child bounds to animate to, so
        // only a redraw is requested; onLayout sets the edges later.
        if (tabs.isEmpty() || getWidth() == 0) {
            invalidate();
            return;
        }
        // The animation starts from the current edges, so a new selection during an animation
        // continues from wherever the bar is.
        final int startLeft = indicatorLeft;
        final int startRight = indicatorRight;
        // In all-selected mode the bar spans from the first tab's left edge to the last tab's
        // right edge; otherwise both ends come from the selected tab.
        final View first = getChildAt(allTabsSelected ? 0 : selectedPosition);
        final View last = getChildAt(allTabsSelected ? tabs.size() - 1 : selectedPosition);
        final int endLeft = first.getLeft();
        final int endRight = last.getRight();
        final TabAnimator animator = TabFactory.create();
        animator.impl.prepare();
        animator.setInterpolator(Interpolators.fastOutSlowIn);
        animator.setDuration(250);
        animator.setUpdateListener(new TabAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(TabAnimator animation) {
                // Each update recomputes both edges from the captured start and end values and
                // then redraws.
                final float fraction = animation.impl.getFraction();
                indicatorLeft = Interpolators.lerp(startLeft, endLeft, fraction);
                indicatorRight = Interpolators.lerp(startRight, endRight, fraction);
                invalidate();
            }
        });
        animator.impl.start();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only on a size change, and only when tabs exist, the edges jump straight to the target
        // without animation, since the children's bounds may have moved.
        if (changed && !tabs.isEmpty()) {
            indicatorLeft = getChildAt(allTabsSelected ? 0 : selectedPosition).getLeft();
            indicatorRight = getChildAt(allTabsSelected ? tabs.size() - 1 : selectedPosition).getRight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A bar indicatorHeight tall, flush with the view's bottom edge.
        canvas.drawRect(indicatorLeft, getHeight() - indicatorHeight, indicatorRight, getHeight(), indicatorPaint);
    }
}

// Stand-in for the Android support library's Toolbar; the platform Toolbar does the work.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class Toolbar extends android.widget.Toolbar {

    /** The content insets, once ensureContentInsets() has made them. */
    public ContentInsets mContentInsets;

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Makes the content insets. */
    public void ensureContentInsets() {
        if (mContentInsets == null) {
            mContentInsets = new ContentInsets();
        }
    }

    /**
     * The platform's overflow button is a plain ImageButton, while the app finds it by its
     * description and tints it as an AppCompatImageView; an AppCompatImageView that hands its
     * colour filter on to it is returned in its place.
     */
    @Override
    public void findViewsWithText(ArrayList<View> outViews, CharSequence searched, int flags) {
        final int start = outViews.size();
        super.findViewsWithText(outViews, searched, flags);
        for (int n = start; n < outViews.size(); n++) {
            final View view = outViews.get(n);
            if (view instanceof ImageView && !(view instanceof AppCompatImageView)
                    && view.getParent() instanceof android.widget.ActionMenuView) {
                outViews.set(n, new AppCompatImageView((ImageView) view));
            }
        }
    }

    public class ContentInsets {

        /** Sets the start and end content insets. */
        public void setRelative(int start, int end) {
            setContentInsetsRelative(start, end);
        }
    }

    public static class LayoutParams extends android.widget.Toolbar.LayoutParams {

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}

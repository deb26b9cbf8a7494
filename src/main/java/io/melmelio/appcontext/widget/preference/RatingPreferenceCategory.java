/*
 * A ChildTrackingCategory that is also typed as a LifecycleObserver; it declares no lifecycle
 * callbacks of its own, and its view creation defers entirely to the parent class.
 */
package io.melmelio.appcontext.widget.preference;

import android.arch.lifecycle.LifecycleObserver;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RatingPreferenceCategory extends ChildTrackingCategory
        implements LifecycleObserver {

    public RatingPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }
}

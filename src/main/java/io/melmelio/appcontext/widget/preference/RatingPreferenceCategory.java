package io.melmelio.appcontext.widget.preference;

import android.arch.lifecycle.d;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adds nothing beyond ChildTrackingCategory; onCreateView passes straight through.
 */
public class RatingPreferenceCategory extends ChildTrackingCategory
        implements d {

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }
}

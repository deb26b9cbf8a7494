/*
 * A plain preference that adds nothing but a package-visible parent field, which
 * ChildTrackingCategory fills with itself when the child is added, and a log line whenever the
 * parent changes.
 */
package io.melmelio.appcontext.widget.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;

public final class CategoryChildPreference extends Preference {
    CategoryParent parent;

    protected CategoryChildPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onParentChanged(Preference parent, boolean disableChild) {
        super.onParentChanged(parent, disableChild);
        Log.v("", "onParentChanged(), parent: " + parent.getClass() + ", disableChild: " + disableChild);
    }
}

/*
 * A plain preference that keeps the Context it was built with in a package-visible field; clicking
 * it does only what the base Preference does.
 */
package io.melmelio.appcontext.widget.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class TranslatorsPreference extends Preference {
    Context context;

    public TranslatorsPreference(Context context, AttributeSet attrs) {
        super (context, attrs);
        this.context = context;
    }

    @Override
    protected void onClick() {
        super.onClick();
    }
}

package io.melmelio.appcontext.views.tabs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A tab item: its title, icon and position.
 */
public final class TabView extends View {
    /**
     * Plain holder; these fields are set directly by code in this package.
     */
    Drawable icon;
    CharSequence title;
    int position;

    TabView(Context context) {
        super(context);
    }
}

// Stand-in for the Android support library's ActionMenuView; the platform ActionMenuView does the work.
package android.support.v7.widget;

import android.content.Context;

public class ActionMenuView extends android.widget.ActionMenuView {

    public ActionMenuView(Context context) {
        super(context);
    }
}

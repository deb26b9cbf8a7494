// Stand-in for the Android support library's ActionMenuItemView (a text view with the item's icon).
package android.support.v7.view.menu;

import android.content.Context;
import android.widget.TextView;

public class ActionMenuItemView extends TextView {

    public ActionMenuItemView(Context context) {
        super(context);
    }
}

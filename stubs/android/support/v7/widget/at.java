// Stand-in for the Android support library's PopupMenu, under the obfuscated names the app calls; the platform PopupMenu does the work.
package android.support.v7.widget;

import android.content.Context;
import android.support.v7.view.menu.MenuPopupHelper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

public class at {

    final PopupMenu popup;
    /** The menu. */
    public final Menu a_4;
    /** The anchor view. */
    public final View b;
    /** Shows the popup. */
    public final MenuPopupHelper c;
    /** Gets the item clicks. */
    public a d;
    /** The anchor's touch listener, once made. */
    public View.OnTouchListener e;

    public at(Context context, View anchor) {
        this.popup = new PopupMenu(context, anchor);
        this.a_4 = popup.getMenu();
        this.b = anchor;
        this.c = new MenuPopupHelper(popup);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return d != null && d.a(item);
            }
        });
    }

    /** The inflater for the menu. */
    public MenuInflater a() {
        return popup.getMenuInflater();
    }

    public interface a {
        boolean a(MenuItem item);
    }
}

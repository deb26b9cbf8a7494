// Stand-in for the Android support library's PopupMenu; the platform PopupMenu does the work.
package android.support.v7.widget;

import android.content.Context;
import android.support.v7.view.menu.MenuPopupHelper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public class PopupMenu {

    final android.widget.PopupMenu popup;
    /** The menu. */
    public final Menu mMenu;
    /** The anchor view. */
    public final View mAnchor;
    /** Shows the popup. */
    public final MenuPopupHelper mPopup;
    /** Gets the item clicks. */
    public OnMenuItemClickListener mMenuItemClickListener;
    /** The anchor's touch listener, once made. */
    public View.OnTouchListener mDragListener;

    /**
     * Leaves mDragListener null; the support library's PopupMenu sets it lazily from
     * getDragToOpenListener, which this stub lacks.
     */
    public PopupMenu(Context context, View anchor) {
        this.popup = new android.widget.PopupMenu(context, anchor);
        this.mMenu = popup.getMenu();
        this.mAnchor = anchor;
        this.mPopup = new MenuPopupHelper(popup);
        popup.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return mMenuItemClickListener != null && mMenuItemClickListener.onMenuItemClick(item);
            }
        });
    }

    /** The inflater for the menu. */
    public MenuInflater getMenuInflater() {
        return popup.getMenuInflater();
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }
}

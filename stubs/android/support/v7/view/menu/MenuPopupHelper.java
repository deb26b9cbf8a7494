// Stand-in for the Android support library's MenuPopupHelper; the app reaches it only as PopupMenu.mPopup.
package android.support.v7.view.menu;

import android.widget.PopupMenu;

public class MenuPopupHelper {

    private final PopupMenu popup;

    public MenuPopupHelper(PopupMenu popup) {
        this.popup = popup;
    }

    /** Shows the popup. */
    public void show() {
        popup.show();
    }
}

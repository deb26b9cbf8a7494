// Stand-in for the Android support library's PopupMenu drag-to-open listener (an anonymous class there).
package android.support.v7.widget;

import android.view.MotionEvent;
import android.view.View;

public class PopupMenuDragToOpenListener implements View.OnTouchListener {

    private final View.OnTouchListener dragToOpen;

    public PopupMenuDragToOpenListener(PopupMenu menu, View anchor) {
        // The anchor is ignored; the platform listener already knows it.
        this.dragToOpen = menu.popup.getDragToOpenListener();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return dragToOpen.onTouch(view, event);
    }
}

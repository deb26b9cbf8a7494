// Stand-in for the Android support library's PopupMenu drag-to-open listener, under the name the app calls.
package android.support.v7.widget;

import android.view.MotionEvent;
import android.view.View;

public class at$3 implements View.OnTouchListener {

    private final View.OnTouchListener dragToOpen;

    public at$3(at menu, View anchor) {
        this.dragToOpen = menu.popup.getDragToOpenListener();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return dragToOpen.onTouch(view, event);
    }
}

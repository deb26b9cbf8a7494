// Stand-in for the Android design library's Snackbar.
package android.support.design.widget;

import android.support.design.internal.SnackbarContentLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class Snackbar {

    static final int LENGTH_INDEFINITE = -2;
    static final int LENGTH_SHORT = -1;
    static final int LENGTH_LONG = 0;
    static final int DISMISS_EVENT_TIMEOUT = 2;

    private final ViewGroup parent;
    /** The snackbar's layout; its first child is the SnackbarContentLayout. */
    public final FrameLayout mView;
    /** The duration. */
    public int mDuration = LENGTH_LONG;
    /** The callback through which the manager shows and dismisses it. */
    public final SnackbarManager.Callback mManagerCallback = new SnackbarManager.Callback() {
        @Override
        public void show() {
            parent.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            SnackbarManager.getInstance().onShown(this);
        }

        @Override
        public void dismiss(int event) {
            parent.removeView(mView);
            SnackbarManager.getInstance().onDismissed(this);
        }
    };

    private Snackbar(View view, CharSequence text) {
        this.parent = (ViewGroup) view.getParent();
        this.mView = new FrameLayout(view.getContext());
        this.mView.addView(new SnackbarContentLayout(view.getContext(), text));
    }

    /** Makes a snackbar with the text, to show in the view's parent. */
    public static Snackbar make(View view, CharSequence text) {
        return new Snackbar(view, text);
    }

    /** Dismisses it for the event. */
    public void dispatchDismiss(int event) {
        SnackbarManager.getInstance().dismiss(mManagerCallback, event);
    }
}

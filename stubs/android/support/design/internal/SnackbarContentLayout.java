// Stand-in for the Android design library's SnackbarContentLayout: the snackbar's message and action.
package android.support.design.internal;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.melmelio.appcontext.R;

public class SnackbarContentLayout extends LinearLayout {

    private final Button actionView;

    /**
     * Builds its message view and hidden action button in code, with fixed colours, and takes the
     * message in its constructor. The library's class gets these views from a layout and takes no
     * message in its constructor.
     */
    public SnackbarContentLayout(Context context, CharSequence message) {
        super(context);
        setBackgroundColor(0xFF323232);
        final TextView messageView = new TextView(context);
        messageView.setTextColor(0xFFFFFFFF);
        messageView.setText(message);
        addView(messageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        actionView = new Button(context);
        actionView.setId(R.id.snackbar_action);
        actionView.setVisibility(View.GONE);
        addView(actionView);
    }

    public TextView getActionView() {
        return actionView;
    }
}

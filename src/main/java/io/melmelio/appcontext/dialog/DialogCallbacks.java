package io.melmelio.appcontext.dialog;

import android.view.View;

import com.afollestad.materialdialogs.DialogAction;

/**
 * Holds the callback interface for dialog actions
 */

public class DialogCallbacks {
    /**
     * Receives the dialog key plus either the pressed action or the clicked view; the other
     * argument is null.
     */
    public interface ActionCallback {
        void onAction(String key, DialogAction action, View view);
    }
}

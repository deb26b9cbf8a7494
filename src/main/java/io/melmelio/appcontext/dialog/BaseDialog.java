/*
 * Base for dialogs built once at construction: the constructor calls the subclass's createDialog
 * and keeps the result in dialog.
 */
package io.melmelio.appcontext.dialog;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

public abstract class BaseDialog {
    public MaterialDialog dialog;

    BaseDialog(Context context) {
        this.dialog = createDialog(context);
    }

    public abstract MaterialDialog createDialog(Context context);
}

/*
 * Handles clicks on the purchase and donation buttons of dialogs 9, 12, 14 and 15: it cancels the
 * dialog first, then, if a selection listener was given, reports the dialog id and the clicked
 * button's view id.
 */
package io.melmelio.appcontext;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

final class PurchaseClickListener implements View.OnClickListener {

    final MaterialDialog dialog;
    final AppDialogs.SelectionListener selectionListener;
    final int dialogId;

    PurchaseClickListener(MaterialDialog dialog, AppDialogs.SelectionListener selectionListener, int dialogId) {
        this.dialog = dialog;
        this.selectionListener = selectionListener;
        this.dialogId = dialogId;
    }

    @Override
    public final void onClick(View v) {
        dialog.cancel();
        if (selectionListener != null) {
            selectionListener.onAction(dialogId, v.getId());
        }
    }
}

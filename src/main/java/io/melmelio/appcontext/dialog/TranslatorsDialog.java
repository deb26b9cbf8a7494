/*
 * Builds a cancelable list dialog whose rows come from TranslatorsAdapter, with fixed English
 * title, intro text and an Okay button. The dialog is created in the BaseDialog constructor and
 * kept in the dialog field, and callers must show it themselves.
 */
package io.melmelio.appcontext.dialog;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;

import io.melmelio.appcontext.adapter.TranslatorsAdapter;

public final class TranslatorsDialog extends BaseDialog {
    public TranslatorsDialog(Context context) {
        super(context);
    }

    @Override
    public final MaterialDialog createDialog(Context context) {
        return new MaterialDialog.Builder(context)
                .adapter(new TranslatorsAdapter(context))
                .title("Translators")
                .content("Meet the awesome people who helped AppContext reach a bigger audience:")
                .positiveText("Okay")
                .cancelable(true)
                .alwaysCallSingleChoiceCallback()
                .build();
    }
}

// Stands in for material-dialogs' MaterialDialog (com.afollestad.materialdialogs) and its Builder.
// It is a platform Dialog whose view is built in code:
// title, content text, custom view or list, and a row of up to three buttons.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class MaterialDialog extends Dialog implements View.OnClickListener {

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    private final SingleButtonCallback callback;
    private final TextView contentView;
    private final View customView;
    // Indexed by DialogAction.ordinal().
    private final Button[] buttons = new Button[3];

    MaterialDialog(Builder builder) {
        super(builder.context);
        callback = builder.callback;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(builder.cancelable);
        setOnDismissListener(builder.dismissListener);
        setOnCancelListener(builder.cancelListener);

        Context context = getContext();
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 3);

        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            title.setPadding(0, 0, 0, pad / 2);
            root.addView(title);
        }

        // Content and custom view scroll together; the weight lets them shrink so the buttons stay
        // on screen.
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        contentView = new TextView(context);
        contentView.setText(builder.content);
        contentView.setVisibility(builder.content != null ? View.VISIBLE : View.GONE);
        body.addView(contentView);
        if (builder.customLayout != 0) {
            customView = LayoutInflater.from(context).inflate(builder.customLayout, body, false);
        } else {
            customView = builder.customView;
        }
        if (customView != null) {
            body.addView(customView);
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(body);
        root.addView(scroll, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        if (builder.adapter != null) {
            RecyclerView list = new RecyclerView(context);
            list.setLayoutManager(new LinearLayoutManager(context));
            list.setAdapter(builder.adapter);
            root.addView(list, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }

        LinearLayout buttonRow = new LinearLayout(context);
        buttonRow.setGravity(Gravity.END);
        CharSequence[] texts = {builder.positiveText, builder.neutralText, builder.negativeText};
        DialogAction[] order = {DialogAction.NEUTRAL, DialogAction.NEGATIVE, DialogAction.POSITIVE};
        for (DialogAction action : order) {
            Button button = new Button(context);
            button.setTag(action);
            button.setOnClickListener(this);
            button.setText(texts[action.ordinal()]);
            button.setVisibility(texts[action.ordinal()] != null ? View.VISIBLE : View.GONE);
            buttons[action.ordinal()] = button;
            buttonRow.addView(button);
        }
        root.addView(buttonRow);

        setContentView(root);
    }

    /** The custom view, or null when the dialog has none. */
    public final View getCustomView() {
        return customView;
    }

    /** Replaces the content text. */
    public final void setContent(int contentRes) {
        contentView.setText(contentRes);
        contentView.setVisibility(View.VISIBLE);
    }

    /** Replaces the text of one button and shows it. */
    public final void setActionButton(DialogAction action, int textRes) {
        Button button = buttons[action.ordinal()];
        button.setText(textRes);
        button.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (callback != null) {
            callback.onClick(this, (DialogAction) v.getTag());
        }
        // material-dialogs dismisses after a button press by default (autoDismiss).
        dismiss();
    }

    public static class Builder {
        final Context context;
        CharSequence title;
        CharSequence content;
        CharSequence positiveText;
        CharSequence neutralText;
        CharSequence negativeText;
        int customLayout;
        View customView;
        RecyclerView.Adapter adapter;
        boolean cancelable = true;
        SingleButtonCallback callback;
        DialogInterface.OnDismissListener dismissListener;
        DialogInterface.OnCancelListener cancelListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** The context the dialog is built with. */
        public final Context getContext() {
            return context;
        }

        /** Title. */
        public final Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        /** Title. */
        public final Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        /** Content text. */
        public final Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        /** Content text. */
        public final Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        /** A list option (always call the list callback) that has no effect on an adapter list. */
        public final Builder alwaysCallSingleChoiceCallback() {
            return this;
        }

        /** Positive button text, set for an entry of AppDialogs' cancel table (which is empty). */
        public final Builder positiveTextForCancel(int textRes) {
            return positiveText(context.getText(textRes));
        }

        /** Positive button text. */
        public final Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        /** Positive button text. */
        public final Builder positiveText(int textRes) {
            return positiveTextForCancel(textRes);
        }

        /** Neutral button text. */
        public final Builder neutralText(int textRes) {
            this.neutralText = context.getText(textRes);
            return this;
        }

        /** Negative button text. */
        public final Builder negativeText(int textRes) {
            this.negativeText = context.getText(textRes);
            return this;
        }

        /** Custom view inflated from a layout. */
        public final Builder customView(int layoutRes) {
            this.customLayout = layoutRes;
            return this;
        }

        /** Custom view. */
        public final Builder customView(View view) {
            this.customView = view;
            return this;
        }

        /** A list whose rows come from the adapter. */
        public final Builder adapter(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
            return this;
        }

        public final Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Called with the action of every button press. */
        public final Builder onAny(SingleButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        public final Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public final Builder cancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /** Builds the dialog without showing it. */
        public final MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}

/*
 * Feeds a RecyclerView with translator credits read from a string-array resource in which each
 * element is a JSON string. The constructors chain from Context to Resources to the array, and
 * each element is parsed with LanguageInfo.fromJsonString into a fixed array. Binding fills four
 * text views. When an entry has both a link URL and link text, it also shows a button whose tag
 * holds the URL, and clicking it opens the URL with an ACTION_VIEW intent.
 */
package io.melmelio.appcontext.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import io.melmelio.appcontext.R;
import io.melmelio.appcontext.model.LanguageInfo;

public final class TranslatorsAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Looks up the row's views once, at creation, so binding only sets their content.
     */
    static final class TranslatorViewHolder extends RecyclerView.ViewHolder {
        TextView languageMain;
        TextView languageSub;
        TextView translatorName;
        TextView translatorNameSub;
        Button   linkButton;

        TranslatorViewHolder(final View view) {
            super(view);

            this.languageMain        = view.findViewById(R.id.textview_language_main);
            this.languageSub         = view.findViewById(R.id.textview_language_sub);
            this.translatorName      = view.findViewById(R.id.textview_translator_name);
            this.translatorNameSub   = view.findViewById(R.id.textview_translator_name_sub);
            this.linkButton          = view.findViewById(R.id.button_translator_link);
        }
    }

    private LanguageInfo[] translators;

    public TranslatorsAdapter(final Context context) {
        this(context.getResources());
    }

    private TranslatorsAdapter(final Resources resources) {
        this(resources.getStringArray(R.array.translators));
    }

    private TranslatorsAdapter(final String[] jsonEntries) {
        super();

        // A null array gives an empty adapter with zero items instead of failing.
        final int n = jsonEntries != null ? jsonEntries.length : 0;
        final LanguageInfo[] entries = new LanguageInfo[n];
        for (int i = 0; i < n; ++i) {
            final String jsonString = jsonEntries[i];
            entries[i] = LanguageInfo.fromJsonString(jsonString);
        }
        this.translators = entries;
    }

    // number of translator entries
    @Override
    public final int getItemCount() {
        return (this.translators != null) ? this.translators.length : 0;
    }

    // binds a translator entry to its view holder
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final TranslatorViewHolder translatorHolder = (TranslatorViewHolder) viewHolder;
        final LanguageInfo translator = this.translators[position];

        translatorHolder.languageMain.setText(translator.nameMain);
        translatorHolder.languageSub.setText(translator.nameSub);
        translatorHolder.translatorName.setText(translator.translatorName);
        translatorHolder.translatorNameSub.setText(translator.translatorSub);

        //noinspection StringBuilderWithoutAssignment
        new StringBuilder("getLinkText(), linkUrl: ").append(translator.linkUrl);

        // The link text is used only when the URL is non-empty, so text without a URL shows no
        // button.
        final String linkText = !TextUtils.isEmpty(translator.getLinkUrl()) ? translator.linkText : "";
        if (!TextUtils.isEmpty(linkText)) {
            translatorHolder.linkButton.setText(linkText);
            translatorHolder.linkButton.setVisibility(View.VISIBLE);
            translatorHolder.linkButton.setTag(translator.getLinkUrl());
            translatorHolder.linkButton.setOnClickListener(this);
        } else {
            // INVISIBLE keeps the button's space in the layout. Setting visibility in both
            // branches stops a recycled holder from showing an earlier row's button.
            translatorHolder.linkButton.setVisibility(View.INVISIBLE);
        }
    }

    // creates the view holder for a translator entry
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent) {
        // Inflating with the parent but without attaching gives the row its layout params; the
        // RecyclerView attaches it itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_translator, parent, false);

        return new TranslatorViewHolder(view);
    }

    @Override
    public final void onClick(final View view) {
        // Only the link button carries this listener; its tag holds the URL set in
        // onBindViewHolder.
        if (view.getId() == R.id.button_translator_link) {
            final String url = (String) view.getTag();
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}

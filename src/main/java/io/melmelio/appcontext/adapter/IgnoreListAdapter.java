/*
 * Backs an editable list of ignore entries. Each entry is a package and an activity joined by
 * "!!!", with "any" standing for an empty field. Tapping a row opens dialog 11 with that entry,
 * the delete icon removes the row, and a positive dialog reply writes the edited entry back
 * through addItem. Every notifyDataSetChanged, including those from setItems, addItem and deletes,
 * also saves the whole list to AppPreferences as a set.
 */
package io.melmelio.appcontext.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import io.melmelio.appcontext.AppDialogs;
import io.melmelio.appcontext.R;
import io.melmelio.appcontext.util.AppPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class IgnoreListAdapter extends BaseAdapter implements View.OnClickListener, AppDialogs.DialogButtonListener {
    private final LayoutInflater inflater;
    private Context              context;
    /**
     * Holds the caller's list object itself, so changes here change that list. Every entry needs
     * text after "!!!", since index 1 of the split is read.
     */
    public  List<String>         items;

    public IgnoreListAdapter(final Context context, final ArrayList<String> items) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.context = context;

        // context is assigned first so the notify inside setItems can save. Because items starts
        // null, setItems always stores and saves the given list.
        this.setItems(items);
    }

    @Override
    public final void onClick(final View v) {
        final int id       = v.getId();
        // The tag is the row position set in getView.
        final int position = (Integer) v.getTag();

        switch (id) {
            case R.id.layout_ignore_list_primary_action: {
                // For example, "com.example.app!!!any" gives package com.example.app and activity
                // "any".
                final String activity    = this.getItemAt(position).split("!!!")[1];
                final String packageName = this.getItemAt(position).split("!!!")[0];
                final Bundle args = new Bundle(3);
                args.putString("ARG_IGNORE_DIALOG_ACTIVITY", activity);
                args.putString("ARG_IGNORE_DIALOG_PACKAGE", packageName);
                // The position goes into the dialog so the positive reply can replace this entry
                // instead of adding a new one.
                args.putInt("ARG_IGNORE_DIALOG_POSITION", position);
                // dialog 11 edits an ignored app entry
                AppDialogs.showDialogWithArgs(11, this.context, this, null, args);
                break;
            }

            case R.id.imageview_delete: {
                // Removes by index; the notify that follows also saves the shortened list.
                this.items.remove(position);
                this.notifyDataSetChanged();
                break;
            }

            default: {
            }
        }
    }

    @Override
    public final void onDialogButton(final MaterialDialog dialog, final int dialogId, final com.afollestad.materialdialogs.DialogAction which) {
        switch (dialogId) {
            case 11: {
                switch (which) {
                    case POSITIVE: {
                        final String activity = ((EditText) dialog.getCustomView().findViewById(R.id.edittext_ignored_app_activity)).getText().toString().trim();
                        final String packageString = ((EditText) dialog.getCustomView().findViewById(R.id.edittext_ignored_app_package)).getText().toString().trim();

                        // Empty fields become "any", so a stored entry always has text on both
                        // sides of "!!!" and the split finds index 1.
                        final String       newActivity        = (activity.length()      > 0) ? activity      : "any";
                        final String       newPackageString   = (packageString.length() > 0) ? packageString : "any";
                        final String       newItem            = newPackageString + "!!!" + newActivity;
                        final View         positionInvisibleArg = dialog.getCustomView().findViewById(R.id.textview_ignored_app_invisible_arg_position);
                        // When the hidden view carries no tag, the position is the list size,
                        // which makes addItem append.
                        final Integer      position             = (positionInvisibleArg.getTag() == null) ? Integer.valueOf(this.items.size()) : (Integer) positionInvisibleArg.getTag();

                        this.addItem(newItem, position.intValue());
                        break;
                    }

                    default: {
                    }
                }
                break;
            }

            default: {
            }
        }
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return this.getItemAt(position);
    }

    private String getItemAt(final int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        final ViewHolder viewHolder;

        // New rows cache their child views in a ViewHolder tag; recycled rows reuse it instead of
        // searching the views again.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.listitem_ignorelist, null);

            viewHolder = new ViewHolder();

            viewHolder.actionLayout = convertView.findViewById(R.id.layout_ignore_list_primary_action);
            viewHolder.titleView    = convertView.findViewById(R.id.textview_title);
            viewHolder.subtitleView = convertView.findViewById(R.id.textview_subtitle);
            viewHolder.deleteButton = convertView.findViewById(R.id.imageview_delete);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final String packageName = this.getItemAt(position).split("!!!")[0];
        final String activity    = this.getItemAt(position).split("!!!")[1];

        // Listeners and position tags are set on every bind, so a recycled row reports its current
        // position when clicked.
        viewHolder.actionLayout.setOnClickListener(this);
        viewHolder.actionLayout.setTag(Integer.valueOf(position));

        viewHolder.deleteButton.setOnClickListener(this);
        viewHolder.deleteButton.setTag(Integer.valueOf(position));

        // The wildcard "any" is shown as "Any window" or "Any app"; other values appear as stored.
        viewHolder.subtitleView.setText(
                activity.equals("any") ? "Any window" : activity
        );
        viewHolder.titleView.setText(
                packageName.equals("any") ? "Any app" : packageName
        );

        return convertView;
    }

    /**
     * A position inside the list replaces that entry: the old one is removed, then the new item is
     * inserted there unless an equal entry already exists. Example: [a, b, c] with addItem("d", 1)
     * gives [a, d, c], while addItem("c", 1) gives [a, c]. A position equal to the size, or a
     * negative one, appends.
     */
    public final void addItem(final String item, final int position) {
        if ((position < this.items.size()) && (position >= 0)) {
            this.items.remove(position);
        }
        if (!this.items.contains(item)) {
            if (position >= 0) {
                this.items.add(position, item);
            } else {
                this.items.add(item);
            }
        }
        this.notifyDataSetChanged();
    }

    public final void setItems(final ArrayList<String> items) {
        // A list equal by content to the current one is skipped, so no notify and no save happen.
        if ((this.items == null) || !this.items.equals(items)) {
            this.items = items;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public final void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // Saves a HashSet copy, so list order and duplicates are not kept in storage. Nothing is
        // saved while items or context is null.
        if ((this.items != null) && (this.context != null)) {
            AppPreferences.getInstance(this.context).setIgnoreList(new HashSet<String>(this.items));
        } else {
            new StringBuilder("mItems is null: ").append(this.items==null).append(", mContext is null: ").append(this.context==null);
        }
    }

    /**
     * Caches the four row views that getView fills on each bind.
     */
    private static final class ViewHolder {
        LinearLayout actionLayout;
        TextView     titleView;
        TextView     subtitleView;
        ImageView    deleteButton;
    }
}

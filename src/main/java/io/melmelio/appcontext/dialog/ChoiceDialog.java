/*
 * Shows a dialog for choosing between the start and stop triggers, chosen by a key string that
 * selects its title, layout, positive button and ignore-recents visibility from static maps. show
 * builds the dialog and restores the radio and checkbox state from extras. It then wires click
 * listeners that toggle the info text and the ignore-recents row. Button presses and clicks on
 * those views both go to the one ActionCallback, tagged with the same key. Button presses come
 * with an action and a null view; view clicks come with a null action and the view.
 */
package io.melmelio.appcontext.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import io.melmelio.appcontext.R;
import io.melmelio.appcontext.enums.Trigger;
import io.melmelio.appcontext.util.AppPreferences;

import java.util.HashMap;

/**
 * Controller for the choice dialog
 */

public final class ChoiceDialog {
    /**
     * Each map below has exactly the two keys DIALOG_KEY_CHOICE_EVENT and
     * DIALOG_KEY_CHOICE_CONDITION, so the key passed to show must be one of them.
     */
    private static final HashMap<String, Integer> titleIds = new HashMap<String, Integer>() {{
        put("DIALOG_KEY_CHOICE_EVENT", R.string.dialog_title_choice_event);
        put("DIALOG_KEY_CHOICE_CONDITION", R.string.dialog_title_choice_condition);
    }};

    private static final HashMap<String, Integer> layoutIds = new HashMap<String, Integer>() {{
        put("DIALOG_KEY_CHOICE_EVENT", R.layout.dialog_choice_event);
        put("DIALOG_KEY_CHOICE_CONDITION", R.layout.dialog_choice_condition);
    }};

    private static final HashMap<String, Integer> positiveButtonIds = new HashMap<String, Integer>() {{
        put("DIALOG_KEY_CHOICE_EVENT", R.string.dialog_positivebtn_choice_event);
        put("DIALOG_KEY_CHOICE_CONDITION", R.string.dialog_positivebtn_choice_condition);
    }};

    /**
     * Visibility of the ignore-recents row when the start radio is selected, and in the next map
     * when stop is selected. For example, the event key shows the row only for stop, and the
     * condition key shows it only for start.
     */
    private static final HashMap<String, Integer> startRecentsVisibility = new HashMap<String, Integer>() {{
        put("DIALOG_KEY_CHOICE_EVENT", View.GONE);
        put("DIALOG_KEY_CHOICE_CONDITION", View.VISIBLE);
    }};

    private static final HashMap<String, Integer> stopRecentsVisibility = new HashMap<String, Integer>() {{
        put("DIALOG_KEY_CHOICE_EVENT", View.VISIBLE);
        put("DIALOG_KEY_CHOICE_CONDITION", View.GONE);
    }};

    /**
     * extras must be non-null whenever the layout inflates, because it is read without a null
     * check. The callback may be null, in which case clicks only update the views.
     */
    public static void show(final Context context, final String key, Bundle extras, final DialogCallbacks.ActionCallback callback) {
        // The resource ids are unboxed from the maps, so a key missing from them fails here before
        // anything is shown.
        MaterialDialog dialog = new MaterialDialog.Builder(context)
                .title(titleIds.get(key))
                .customView(layoutIds.get(key))
                .positiveText(positiveButtonIds.get(key))
                .negativeText(R.string.dialog_negativebtn_default)
                .onAny(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction action) {
                        // Button presses report the action with a null view, which lets the
                        // receiver tell them apart from radio, checkbox and info clicks.
                        if (callback != null) {
                            callback.onAction(key, action, null);
                        }
                    }
                })
                .cancelable(false)
                .build();

        // All view setup is skipped if there is no custom view, and the dialog is then shown bare.
        final View root = dialog.getCustomView();
        if (root != null) {
            // Any trigger other than START checks the stop radio below.
            final Trigger trigger = Trigger.fromCode(extras.getInt("ARG_TRIGGER_DIALOG_CHOICE"));
            // Only this extras flag decides the initial visibility of the row; later radio clicks
            // instead consult the experimental preference.
            final boolean ignoreRecents = extras.getBoolean("ARG_IGNORERECENTS_ENABLED_DIALOG_CHOICE", false);

            //Restore radio and checkbox state
            ((RadioButton) root.findViewById(trigger == Trigger.START ? R.id.radio_dialog_choice_start : R.id.radio_dialog_choice_stop)).setChecked(true);
            // The checkbox state is restored only when the feature flag is set; otherwise the row
            // is hidden and the checkbox keeps its layout default.
            final View ignoreRecentsLayout = root.findViewById(R.id.layout_dialog_dialog_choice_ignore_recents);
            if (ignoreRecents) {
                ((CheckBox) root.findViewById(R.id.checkbox_dialog_choice_ignore_recents)).setChecked(extras.getBoolean("ARG_IGNORERECENTS_DIALOG_CHOICE"));

                // A trigger that is neither START nor STOP leaves the row at the visibility set in
                // the layout.
                if (trigger == Trigger.START) {
                    ignoreRecentsLayout.setVisibility(startRecentsVisibility.get(key));
                } else if (trigger == Trigger.STOP) {
                    ignoreRecentsLayout.setVisibility(stopRecentsVisibility.get(key));
                }
            } else {
                ignoreRecentsLayout.setVisibility(View.GONE);
            }

            //Set up click listeners

            int[] ids = {
                    R.id.radio_dialog_choice_start,
                    R.id.radio_dialog_choice_stop,
                    R.id.imageview_dialog_choice_info,
                    R.id.checkbox_dialog_choice_ignore_recents
            };


            // One shared listener handles all four views and switches on the clicked id.
            for (final int id : ids) {
                root.findViewById(id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        View visibilityTarget = null;
                        // GONE is only a default; it is applied just when a target view is chosen
                        // below.
                        int targetVisibility = View.GONE;
                        switch (view.getId()) {
                            case R.id.imageview_dialog_choice_info:
                                visibilityTarget = root.findViewById(R.id.textview_dialog_choice_info);
                                // Toggles the info text, so each tap on the icon alternates
                                // between shown and hidden.
                                targetVisibility = visibilityTarget.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
                                break;
                            case R.id.radio_dialog_choice_start:
                            case R.id.radio_dialog_choice_stop:
                                // Radio clicks change the row's visibility only while the
                                // experimental recents-ignore preference is on, using the same
                                // maps as the initial restore.
                                if (AppPreferences.getInstance(context).isExperimentalRecentsIgnore()) {
                                    int clickedId = view.getId();
                                    if (clickedId == R.id.radio_dialog_choice_start) {
                                        visibilityTarget = ignoreRecentsLayout;
                                        targetVisibility = startRecentsVisibility.get(key);
                                    } else if (clickedId == R.id.radio_dialog_choice_stop) {
                                        visibilityTarget = ignoreRecentsLayout;
                                        targetVisibility = stopRecentsVisibility.get(key);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                        if (visibilityTarget != null) {
                            visibilityTarget.setVisibility(targetVisibility);
                        }

                        // Every click on the four views is reported with a null action, including
                        // plain checkbox toggles.
                        if (callback != null) {
                            callback.onAction(key, null, view);
                        }
                    }
                });
            }
        }
        dialog.show();
    }
}

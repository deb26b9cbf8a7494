/*
 * Builds and shows the app's numbered MaterialDialogs from one static entry point. buildDialog
 * first resolves version-dependent ids. It then looks up title, content, button and layout
 * resources in per-id SparseIntArray tables, wires click handlers for each id, and applies
 * optional Bundle arguments to the custom view. Every button press goes first to
 * handleButtonClick, which runs built-in actions such as starting intents, and then to the
 * caller's DialogButtonListener. Taps inside custom layouts go to onDialogViewClicked,
 * PurchaseClickListener or the SelectionListener. Shared static state tracks the two most recently
 * shown dialogs and an activeDialogs map that is checked before a new dialog is shown.
 */
package io.melmelio.appcontext;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import io.melmelio.appcontext.catalog.ProductCatalog;
import io.melmelio.appcontext.enums.Trigger;
import io.melmelio.appcontext.util.AppUtils;

/**
 * Holds only static members, so its dialog history and activeDialogs map are shared by every
 * caller and every Context.
 */
public final class AppDialogs {

    /**
     * Receives every button press after handleButtonClick has run, with the resolved dialog id
     * rather than the id the caller passed.
     */
    public interface DialogButtonListener {
        void onDialogButton(MaterialDialog dialog, int dialogId, DialogAction which);
    }

    /**
     * Receives taps inside custom layouts; viewId is normally the tapped view's id, or -1 when the
     * ignore-recents checkbox becomes unchecked.
     */
    public interface SelectionListener {
        void onAction(int dialogId, int viewId);
    }

    public interface DialogCallback {
    }

    /**
     * Most recently shown dialog; with previousDialog it forms a two-slot history that buildDialog
     * shifts on each show, so older dialogs drop out of isDialogShowing.
     */
    private static MaterialDialog latestDialog;
    private static MaterialDialog previousDialog;

    /**
     * True if either of the last two shown dialogs is still on screen; a dialog hidden by
     * buildDialog's loop counts as not showing.
     */
    public static boolean isDialogShowing() {
        return (latestDialog != null && latestDialog.isShowing()) ||
               (previousDialog != null && previousDialog.isShowing());
    }

    /**
     * Passes no listeners and no arguments, so built-in button actions still run but all
     * Bundle-driven setup is skipped.
     */
    public static void showDialog(int dialogId, Context context) {
        buildDialog(dialogId, context, null, null, null);
    }

    /**
     * args may be null; its keys are read only for ids 1, 2, 8, 9, 10, 11, 12, 14 and 15.
     */
    public static void showDialogWithArgs(int dialogId, Context context, DialogButtonListener buttonListener, SelectionListener selectionListener, Bundle args) {
        buildDialog(dialogId, context, buttonListener, selectionListener, args);
    }

    /**
     * An id that is absent from every table still yields a cancelable dialog, with only the
     * default negative button.
     */
    private static void buildDialog(int dialogIdArg, Context context, final DialogButtonListener buttonListener, final SelectionListener selectionListener, Bundle extras) {

        // Ids 22 to 25 resolve to the API 15 or API 21 variant of the Xposed dialogs
        int dialogId = -1;
        // For example, 25 becomes 26 on SDK 21 or later and 0 below it; ids other than 22 to 25
        // pass through unchanged.
        switch (dialogIdArg) {
            case 22:
                dialogId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? 17
                        : 5;
                break;
            case 23:
                dialogId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? 18
                        : 6;
                break;
            case 24:
                dialogId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? 19
                        : 7;
                break;
            case 25:
                dialogId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? 26
                        : 0;
                break;
            default:
                dialogId = dialogIdArg;
        }

        final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        int rId;

        // Every table lookup uses -1 as the missing marker, so a resource is applied only when the
        // resolved id has an entry.
        rId = titleResIds.get(dialogId, -1);
        if (rId != -1) {
            String title = builder.getContext().getResources().getString(rId);
            // Dialog 21's title string is treated as a format string, and the fixed text is
            // substituted into it.
            if (dialogId == 21) {
                title = String.format(title, "0.4.7.2");
            }
            builder.title(title);
        }

        rId = contentResIds.get(dialogId, -1);
        if (rId != -1) { builder.content(rId); }

        builder.cancelable(true);

        rId = positiveButtonResIds.get(dialogId, -1);
        if (rId != -1) { builder.positiveText(rId); }

        rId = neutralButtonResIds.get(dialogId, -1);
        if (rId != -1) { builder.neutralText(rId); }

        // Every dialog gets a negative button; ids without their own entry (all except 13 and 21)
        // fall back to the default label.
        rId = negativeButtonResIds.get(dialogId, -1);
        if (rId != -1) {
            builder.negativeText(rId);
        } else {
            builder.negativeText(R.string.dialog_negativebtn_default);
        }

        // dialogId is reassigned above, so this final copy is what the anonymous listeners
        // capture.
        final int finalDialogId = dialogId;

        // Built-in actions run before the caller's listener, so the caller sees the dialog after
        // any cancel that handleButtonClick performed.
        builder.onAny(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                handleButtonClick(dialog, finalDialogId, which);
                if (buttonListener != null) {
                    buttonListener.onDialogButton(dialog, finalDialogId, which);
                }
            }
        });

        // Dismissal removes the activeDialogs entry whose key equals the resolved dialog id.
        builder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removeActiveDialog(finalDialogId);
            }
        });

        // cancelResIds holds no entries, so this branch is not taken for any id.
        rId = cancelResIds.get(dialogId, -1);
        if (rId != -1) {
            builder.positiveTextForCancel(rId);
            builder.cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    removeActiveDialog(finalDialogId);
                }
            });
        }

        // The view-wiring and extras switches below assume that the layout set here contains every
        // view id they look up.
        rId = layoutResIds.get(dialogId, -1);
        if (rId != -1) { builder.customView(rId); }

        // Views are looked up on the built dialog's custom view, so build must come before the
        // wiring below; show happens only at the end.
        final MaterialDialog finalDialog = builder.build();
        View.OnClickListener purchaseListener;
        int buttonIds[];

        // Wires click handlers per id; ids not listed here get no view listeners.
        switch (dialogId) {

            case 1:
            case 2:

                // Both radio buttons share one handler, which toggles the ignore-recents row
                // through onDialogViewClicked.
                View.OnClickListener radioClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDialogViewClicked(finalDialog, finalDialogId, v.getId());
                    }
                };
                finalDialog.getCustomView().findViewById(R.id.radio_dialog_choice_start).setOnClickListener(radioClickListener);
                finalDialog.getCustomView().findViewById(R.id.radio_dialog_choice_stop).setOnClickListener(radioClickListener);
                // The info icon rewrites the open dialog in place: it adds a neutral button and
                // replaces the content text without rebuilding the dialog.
                finalDialog.getCustomView().findViewById(R.id.imageview_dialog_choice_info).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalDialog.setActionButton(DialogAction.NEUTRAL, R.string.dialog_neutralbtn_choice_info);
                        finalDialog.setContent(R.string.dialog_content_choice_info);

                    }
                });

                // Reports the checkbox's own id when it becomes checked and -1 when it becomes
                // unchecked, so the listener can tell the two states apart from viewId alone.
                finalDialog.getCustomView().findViewById(R.id.checkbox_dialog_choice_ignore_recents).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectionListener != null) {
                            selectionListener.onAction(finalDialogId, ((CheckBox)v).isChecked() ? R.id.checkbox_dialog_choice_ignore_recents : -1);
                        }
                    }
                });
                break;

            case 3:

                // These two text views pass 0 and 1 rather than view ids; onDialogViewClicked maps
                // them to the two openTaskerPage variants.
                finalDialog.getCustomView().findViewById(R.id.textview_dialog_tasker_installed_off_play_store).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDialogViewClicked(finalDialog, finalDialogId, 0);
                    }
                });
                finalDialog.getCustomView().findViewById(R.id.textview_dialog_tasker_installed_off_website).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDialogViewClicked(finalDialog, finalDialogId, 1);
                    }
                });
                break;

            case 9:
            case 12:
            case 14:
            case 15:

                // Dialog 12 keeps this default six-button list, while 9, 14 and 15 replace it. The
                // four-button lists include the 'more' button, which gets the same purchase
                // listener.
                buttonIds = new int[] {
                        R.id.button_gopro_purchase_ten,
                        R.id.button_gopro_purchase_fifteen,
                        R.id.button_gopro_purchase_twenty,
                        R.id.button_gopro_purchase_twentyfive,
                        R.id.button_gopro_purchase_thirty,
                        R.id.button_gopro_purchase_hundred
                    };
                 switch(dialogId) {
                    case 9:
                        buttonIds = new int[] { R.id.button_gopro_purchase_one, R.id.button_gopro_purchase_two, R.id.button_gopro_purchase_five, R.id.button_purchase_more };
                        break;
                    case 14:
                        buttonIds = new int[] { R.id.button_donation_purchase_one, R.id.button_donation_purchase_two, R.id.button_donation_purchase_five, R.id.button_purchase_more };
                        break;
                    case 12:
                        // already set above
                        break;
                    case 15:
                        buttonIds = new int[] {
                                R.id.button_donation_purchase_ten,
                                R.id.button_donation_purchase_fifteen,
                                R.id.button_donation_purchase_twenty,
                                R.id.button_donation_purchase_twentyfive,
                                R.id.button_donation_purchase_thirty,
                                R.id.button_donation_purchase_hundred
                        };
                }

                // One listener instance serves every button; it cancels the dialog and then
                // reports the clicked view id.
                purchaseListener = new PurchaseClickListener(finalDialog, selectionListener, dialogId);

                for (int buttonId : buttonIds) {
                    finalDialog.getCustomView().findViewById(buttonId).setOnClickListener(purchaseListener);
                }

                break;

            case 10:

                // Both options cancel the dialog before reporting, so the listener runs after the
                // cancel.
                finalDialog.getCustomView().findViewById(R.id.textview_dialog_add_ignore_auto).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalDialog.cancel();
                        if (selectionListener != null) {
                            selectionListener.onAction(finalDialogId, v.getId());
                        }
                    }
                });
                finalDialog.getCustomView().findViewById(R.id.textview_dialog_add_ignore_manual).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalDialog.cancel();
                        if (selectionListener != null) {
                            selectionListener.onAction(finalDialogId, v.getId());
                        }
                    }
                });
                break;

            case 21:

                // All three contact text views share a handler that only cancels the dialog.
                View.OnClickListener emailListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalDialog.cancel();
                    }
                };
                finalDialog.getCustomView().findViewById(R.id.textview_dialog_about_email).setOnClickListener(emailListener);
                finalDialog.getCustomView().findViewById(R.id.textview_dialog_about_twitter_melmelio_studio).setOnClickListener(emailListener);
                finalDialog.getCustomView().findViewById(R.id.textview_dialog_about_twitter_jay_melmelio).setOnClickListener(emailListener);
                break;

        }

        // showDialog passes null, so dialogs opened that way keep their layout's default state.
        if (extras != null) {
            View customView = finalDialog.getCustomView();
            switch (dialogId) {
                case 1:
                case 2:
                    String keylist = "defaultsettings includes keys: ";
                    for (String s : extras.keySet()) {
                        keylist += s + " ";
                    }
                    // Any trigger other than START, including one decoded from a missing key,
                    // checks the stop radio.
                    Trigger trigger = Trigger.fromCode(extras.getInt("ARG_TRIGGER_DIALOG_CHOICE"));
                    ((RadioButton)customView.findViewById(
                            trigger == Trigger.START
                                    ? R.id.radio_dialog_choice_start
                                    : R.id.radio_dialog_choice_stop)
                    ).setChecked(true);

                    boolean ignoreRecentState = extras.getBoolean("ARG_IGNORERECENTS_DIALOG_CHOICE");
                    ((CheckBox)customView.findViewById(R.id.checkbox_dialog_choice_ignore_recents)).setChecked(ignoreRecentState);

                    // Dialog 1 shows the ignore-recents row only for the stop trigger, and dialog
                    // 2 only for the start trigger. For example, dialog 2 with START gives
                    // VISIBLE. onDialogViewClicked applies the same rule when the radio selection
                    // changes.
                    int manualStartVisibility = (dialogId == 1) ? View.GONE : View.VISIBLE;
                    int manualStopVisibility  = (dialogId == 1) ? View.VISIBLE : View.GONE;
                    if (trigger == Trigger.START) {
                        customView.findViewById(R.id.layout_dialog_dialog_choice_ignore_recents).setVisibility(manualStartVisibility);
                    } else {
                        customView.findViewById(R.id.layout_dialog_dialog_choice_ignore_recents).setVisibility(manualStopVisibility);
                    }

                    break;

                case 10:
                    // A missing key reads as false, so without the flag the auto option is
                    // disabled, struck through and accompanied by its warning row.
                    boolean isXposedEnabled = extras.getBoolean("ARG_IGNORE_DIALOG_XPOSED_ENABLED");
                    customView.findViewById(R.id.layout_dialog_ignore_add_auto_disabled_xposed).setVisibility(isXposedEnabled ? View.GONE : View.VISIBLE);

                    // Only the color matching the current state is read; a missing key gives 0.
                    int autoIgnoreTextColor = extras.getInt(
                            isXposedEnabled
                            ? "ARG_IGNORE_DIALOG_COLOR_ENABLED"
                            : "ARG_IGNORE_DIALOG_COLOR_DISABLED");
                    TextView autoIgnoreTextView = customView.findViewById(R.id.textview_dialog_add_ignore_auto);
                    autoIgnoreTextView.setEnabled(isXposedEnabled);
                    autoIgnoreTextView.setTextColor(autoIgnoreTextColor);
                    if (!isXposedEnabled) {
                        autoIgnoreTextView.setPaintFlags(autoIgnoreTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }

                    break;

                case 11:
                    // Both strings must be present because equals is called on them; the value any
                    // is shown as an empty field.
                    String activityName = extras.getString("ARG_IGNORE_DIALOG_ACTIVITY");
                    String packageName = extras.getString("ARG_IGNORE_DIALOG_PACKAGE");
                    int position = extras.getInt("ARG_IGNORE_DIALOG_POSITION", -1);
                    ((EditText)customView.findViewById(R.id.edittext_ignored_app_activity))
                            .setText(activityName.equals("any") ? "" : activityName);
                    ((EditText)customView.findViewById(R.id.edittext_ignored_app_package))
                            .setText(packageName.equals("any") ? "" : packageName);
                    // When a list position is given, it is stored as the tag of a hidden text
                    // view; -1 means absent and leaves the tag unset.
                    if (position != -1)
                        customView.findViewById(R.id.textview_ignored_app_invisible_arg_position).setTag(position);
                    break;

                case 9:
                case 14:
                case 12:
                case 15:

                    String  productId = "";

                     // Uses the same per-id choice as the wiring switch, except that the
                     // four-button lists leave out the 'more' button, which has no entry in
                     // purchaseProductIds.
                     buttonIds = new int[] {
                            R.id.button_gopro_purchase_ten,
                            R.id.button_gopro_purchase_fifteen,
                            R.id.button_gopro_purchase_twenty,
                            R.id.button_gopro_purchase_twentyfive,
                            R.id.button_gopro_purchase_thirty,
                            R.id.button_gopro_purchase_hundred
                    };
                    switch(dialogId) {
                        case 9:
                            buttonIds = new int[] { R.id.button_gopro_purchase_one, R.id.button_gopro_purchase_two, R.id.button_gopro_purchase_five };
                            break;
                        case 14:
                            buttonIds = new int[] { R.id.button_donation_purchase_one, R.id.button_donation_purchase_two, R.id.button_donation_purchase_five };
                            break;
                        case 12:
                            // already set above
                            break;
                        case 15:
                            buttonIds = new int[] {
                                    R.id.button_donation_purchase_ten,
                                    R.id.button_donation_purchase_fifteen,
                                    R.id.button_donation_purchase_twenty,
                                    R.id.button_donation_purchase_twentyfive,
                                    R.id.button_donation_purchase_thirty,
                                    R.id.button_donation_purchase_hundred
                            };
                    }

                    // Each label is read from extras under the button's product id, so the caller
                    // must key each display string by product id.
                    for (int buttonId : buttonIds) {
                        productId = purchaseProductIds.get(buttonId);
                        ((Button)customView.findViewById(buttonId)).setText(extras.getString(productId));
                    }
                    break;

                case 8:
                    // selection defaults to false, so without the key the nothing-selected texts
                    // replace the content set from contentResIds.
                    boolean selection = extras.getBoolean("selection", false);
                    finalDialog.setContent(selection ? R.string.dialog_content_confirm_back_anything_selected : R.string.dialog_content_confirm_back_nothing_selected);
                    finalDialog.setActionButton(DialogAction.POSITIVE, selection ? R.string.dialog_positivebtn_confirm_back_anything_selected : R.string.dialog_positivebtn_confirm_back_nothing_selected);
                    finalDialog.setActionButton(DialogAction.NEGATIVE, selection ? R.string.dialog_negativebtn_confirm_back_anything_selected : R.string.dialog_negativebtn_confirm_back_nothing_selected);
                    break;
            }

        }

        // Called for every id, but it changes only dialogs 17 and 18.
        populateXposedInfo(dialogId, finalDialog);

        boolean show = true;
        int size = activeDialogs.size();

        // Hide dialogs with a score of 0 or less; a higher-scored dialog keeps the new one from showing
        for (int i = 0; i < size; i++) {
            int score = activeDialogs.keyAt(i);
            MaterialDialog activeDialog = activeDialogs.get(score, null);
            if (activeDialog.isShowing()) {
                if (score <= 0) {
                    activeDialog.hide();
                } else {
                    show = false;
                }
            }
        }
        // Within this file every dialog is stored under key 0. So this put replaces any earlier
        // entry, and the loop above hides a showing dialog rather than blocking the new one.
        int score = 0;
        new StringBuilder("adding dialog ").append(dialogIdArg).append(" to SparseArray, with score ").append(score);
        activeDialogs.put(score, finalDialog);
        // When show is false, the dialog stays built and stored but is not shown, and the history
        // is not shifted.
        if (show) {
            finalDialog.show();
            // The two latest shown dialogs are the ones isDialogShowing checks.
            previousDialog = latestDialog;
            latestDialog = finalDialog;
        }
    }

    /**
     * Maps a score key to a dialog. In buildDialog, a showing dialog with a key above 0 blocks the
     * new dialog, and a showing dialog with a key of 0 or below is hidden.
     */
    static SparseArray<MaterialDialog> activeDialogs = new SparseArray<>();

    /**
     * Fills in the device SDK level and ABI list for ids 17 and 18, whose layouts contain both
     * text views; it returns the same dialog.
     */
    private static MaterialDialog populateXposedInfo(int dialogId, MaterialDialog dialog) {

        View view = dialog.getCustomView();

        switch (dialogId) {
            case 17:
            case 18:
                TextView tvSdkInfo = view.findViewById(R.id.textview_dialog_xposed_not_or_partially_installed_api21_sdk_info);
                TextView tvAbiInfo = view.findViewById(R.id.textview_dialog_xposed_not_or_partially_installed_api21_abi_info);
                String sdkInfo = dialog.getContext().getString(R.string.dialog_sdkinfo_xposed_not_installed_api21);
                String abiInfo = dialog.getContext().getString(R.string.dialog_abiinfo_xposed_not_installed_api21);
                String arch = "unkown";
                // SUPPORTED_ABIS is read only on SDK 21 and later; below that, the single CPU_ABI
                // is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (Build.SUPPORTED_ABIS != null
                     && Build.SUPPORTED_ABIS.length > 0) {
                        // Joins the ABIs with ', ' and drops the trailing two characters; for
                        // example, arm64-v8a and armeabi-v7a give 'arm64-v8a, armeabi-v7a'. An
                        // empty array keeps the default text.
                        String joined = "";
                        for (String abi : Build.SUPPORTED_ABIS) {
                            joined += abi + ", ";
                        }
                        arch = joined.substring(0, joined.length() - 2);
                    }
                } else {
                    arch = Build.CPU_ABI;
                }

                // Each string resource is a format string that takes one string argument.
                sdkInfo = String.format(sdkInfo, String.valueOf(Build.VERSION.SDK_INT));
                abiInfo = String.format(abiInfo, arch);

                tvSdkInfo.setText(sdkInfo);
                tvAbiInfo.setText(abiInfo);
        }

        return dialog;
    }

    /**
     * Runs the built-in action for a button before the caller's listener sees it; ids with no case
     * here do nothing.
     */
    private static void handleButtonClick(MaterialDialog dialog, int dialogId, DialogAction which) {
        // Dialog 8 is cancelled on every button, before the per-button handling.
        if (dialogId == 8) {
            dialog.cancel();
        }
        switch (which) {
            case POSITIVE:
                // Ids 0 and 26 open the modules section when an intent can be built, and cancel
                // the dialog either way.
                if (dialogId == 0 || dialogId == 26) {
                    Intent modulesIntent = AppUtils.openXposedSection(dialog.getContext(), "modules");
                    if (modulesIntent != null) {
                        dialog.getContext().startActivity(modulesIntent);
                    }
                    dialog.cancel();
                    return;
                }
                // Every branch returns, which keeps the POSITIVE case from falling through into
                // NEUTRAL.
                switch (dialogId) {
                    // Starts the launch intent for the named package and shows a centered long
                    // toast; the dialog is not cancelled here.
                    case 4:
                        dialog.getContext().startActivity(dialog.getContext().getPackageManager()
                                .getLaunchIntentForPackage("net.dinglisch.android.taskerm"));
                        Toast toast = Toast.makeText(dialog.getContext(),
                                "Enable Tasker by long-pressing the icon in the top left corner.", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.show();
                        return;
                    case 5:
                        dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://repo.xposed.info/module/de.robv.android.xposed.installer")));
                        dialog.cancel();
                        return;
                    // Ids 6 and 18 open the install section without cancelling, so the dialog
                    // stays open.
                    case 6:
                    case 18:
                        Intent installIntent = AppUtils.openXposedSection(dialog.getContext(), "install");
                        if (installIntent != null) {
                            dialog.getContext().startActivity(installIntent);
                        }
                        return;
                    case 17:
                        dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://forum.xda-developers.com/showthread.php?t=3034811")));
                        dialog.cancel();
                        return;
                    default:
                        return;
                }
            // Neutral on 5 and 18 opens a web page and cancels; on 12 it only cancels; on other
            // ids it does nothing.
            case NEUTRAL:
                if (dialogId == 5) {
                    dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://forum.xda-developers.com/showthread.php?t=2714053")));
                    dialog.cancel();
                } else if (dialogId == 12) {
                    dialog.cancel();
                } else if (dialogId == 18) {
                    dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://forum.xda-developers.com/showthread.php?t=3034811")));
                    dialog.cancel();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Deletes by key; SparseArray.delete ignores a key that is not present.
     */
    static void removeActiveDialog(int key) {
        activeDialogs.delete(key);
    }

    // The Tasker dialog passes 0 or 1 instead of a view id
    private static void onDialogViewClicked(MaterialDialog dialog, int dialogId, int clickedId) {
        // For ids 1 and 2, only the two radio ids change visibility; for id 3, only 0 and 1
        // trigger an action.
        switch (dialogId) {
            case 1:
            case 2:
                int startVisibility = dialogId == 1 ? View.GONE : View.VISIBLE;
                int stopVisibility = dialogId == 1 ? View.VISIBLE : View.GONE;
                if (clickedId == R.id.radio_dialog_choice_start) {
                    dialog.getCustomView().findViewById(R.id.layout_dialog_dialog_choice_ignore_recents).setVisibility(startVisibility);
                } else if (clickedId == R.id.radio_dialog_choice_stop) {
                    dialog.getCustomView().findViewById(R.id.layout_dialog_dialog_choice_ignore_recents).setVisibility(stopVisibility);
                }
                break;
            case 3:
                if (clickedId == 0) {
                    AppUtils.openTaskerPage(dialog.getContext(), true);
                } else if (clickedId == 1) {
                    AppUtils.openTaskerPage(dialog.getContext(), false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Titles keyed by resolved id; 22 to 25 never appear as keys because they are mapped first,
     * and id 8 has no title.
     */
    private static SparseIntArray titleResIds = new SparseIntArray() {
        {
            this.put(0,            R.string.dialog_title_xposed_level_framework_enabled);
            this.put(26,           R.string.dialog_title_xposed_level_framework_enabled);
            this.put(1,            R.string.dialog_title_choice_event);
            this.put(2,            R.string.dialog_title_choice_condition);
            this.put(3,            R.string.dialog_title_tasker_installed);
            this.put(4,            R.string.dialog_title_tasker_enabled);
            this.put(5,            R.string.dialog_title_xposed_level_none);
            this.put(6,            R.string.dialog_title_xposed_level_installer_only);
            this.put(7,            R.string.dialog_title_xposed_installer_frozen);
            this.put(9,            R.string.dialog_title_iab_go_pro);
            this.put(10,           R.string.dialog_title_ignore_add);
            this.put(11,           R.string.dialog_title_ignore_edit);
            this.put(12,           R.string.dialog_title_iab_go_pro_more);
            this.put(13,           R.string.dialog_title_purchase_history);
            this.put(14,           R.string.dialog_title_iab_donate_again);
            this.put(15,           R.string.dialog_title_iab_donate_again_more);
            this.put(17,           R.string.dialog_title_xposed_level_none);
            this.put(18,           R.string.dialog_title_xposed_level_installer_only);
            this.put(19,           R.string.dialog_title_xposed_installer_frozen);
            this.put(21,           R.string.dialog_title_about);
        }
    };

    /**
     * Only these ids get static content; dialog 8's entry is replaced from extras whenever args
     * are given.
     */
    private static SparseIntArray contentResIds = new SparseIntArray() {
        {
            this.put(0,            R.string.dialog_content_xposed_level_framework_enabled_api15);
            this.put(26,           R.string.dialog_content_xposed_level_framework_enabled_api21);
            this.put(5,            R.string.dialog_content_xposed_level_none_api15);
            this.put(6,            R.string.dialog_content_xposed_level_installer_only_api15);
            this.put(7,            R.string.dialog_content_xposed_installer_frozen_api15);
            this.put(4,            R.string.dialog_content_tasker_enabled);
            this.put(8,            R.string.dialog_content_confirm_back_anything_selected);
            this.put(19,           R.string.dialog_content_xposed_installer_frozen_api21);
        }
    };

    /**
     * Holds no entries, so every lookup returns the -1 default.
     */
    private static SparseIntArray cancelResIds = new SparseIntArray() {};

    /**
     * Custom layout per id; only these ids have a custom view for the wiring and extras switches
     * to search.
     */
    private static SparseIntArray layoutResIds = new SparseIntArray() {
        {
            this.put(3,            R.layout.dialog_tasker_installed_off);
            this.put(1,            R.layout.dialog_choice_event);
            this.put(2,            R.layout.dialog_choice_condition);
            this.put(10,           R.layout.dialog_add_ignored_app);
            this.put(11,           R.layout.dialog_ignored_app);
            this.put(9,            R.layout.dialog_gopro);
            this.put(12,           R.layout.dialog_gopro_more);
            this.put(14,           R.layout.dialog_donate_again);
            this.put(15,           R.layout.dialog_donate_again_more);
            this.put(21,           R.layout.dialog_about);
            this.put(17,           R.layout.dialog_xposed_not_installed_api21);
            this.put(18,           R.layout.dialog_xposed_level_installer_only_api21);
        }
    };

    /**
     * Positive labels; ids without an entry, such as the purchase dialogs, show no positive
     * button.
     */
    private static SparseIntArray positiveButtonResIds = new SparseIntArray() {
        {
            this.put(0,            R.string.dialog_positivebtn_xposed_level_framework_enabled);
            this.put(26,           R.string.dialog_positivebtn_xposed_enabled_api21);
            this.put(5,            R.string.dialog_positivebtn_xposed_level_none_api15);
            this.put(17,           R.string.dialog_positivebtn_xposed_level_none_api21);
            this.put(6,            R.string.dialog_positivebtn_xposed_level_installer_only);
            this.put(18,           R.string.dialog_positivebtn_xposed_partially_installed_api21);
            this.put(4,            R.string.dialog_positivebtn_tasker_enabled);
            this.put(1,            R.string.dialog_positivebtn_choice_event);
            this.put(2,            R.string.dialog_positivebtn_choice_condition);
            this.put(8,            R.string.dialog_positivebtn_confirm_back_anything_selected);
            this.put(11,           R.string.dialog_positivebtn_ignore_edit);
        }
    };

    /**
     * Neutral labels for these four ids only; dialogs 1 and 2 gain a neutral button at runtime
     * from the info icon.
     */
    private static SparseIntArray neutralButtonResIds = new SparseIntArray() {
        {
            this.put(12,           R.string.dialog_neutralbtn_iab_go_pro_more);
            this.put(15,           R.string.dialog_neutralbtn_iab_donate_again_more);
            this.put(5,            R.string.dialog_neutralbtn_xposed_level_none_api15);
            this.put(18,           R.string.dialog_neutralbtn_xposed_level_installer_only_api21);
        }
    };

    /**
     * Only 13 and 21 override the default negative label.
     */
    private static SparseIntArray negativeButtonResIds = new SparseIntArray() {
        {
            this.put(13,           R.string.dialog_negativebtn_purchase_history);
            this.put(21,           R.string.dialog_negativebtn_about);
        }
    };

    /**
     * Maps each purchase or donation button id to its product id. buildDialog reads the button
     * labels under these keys, and the view ids that PurchaseClickListener reports can be looked
     * up here. Initial capacity comes from the catalog's price count.
     */
    public static final SparseArray<String> purchaseProductIds = new SparseArray<String>(ProductCatalog.prices.size()) {
        {
            this.put(R.id.button_gopro_purchase_one, "appcontext.iap.pro");
            this.put(R.id.button_gopro_purchase_two, "appcontext.iap.pro.two");
            this.put(R.id.button_gopro_purchase_five, "appcontext.iap.pro.five");
            this.put(R.id.button_gopro_purchase_ten, "appcontext.iap.pro.ten");
            this.put(R.id.button_gopro_purchase_fifteen, "appcontext.iap.pro.fifteen");
            this.put(R.id.button_gopro_purchase_twenty, "appcontext.iap.pro.twenty");
            this.put(R.id.button_gopro_purchase_twentyfive, "appcontext.iap.pro.twentyfive");
            this.put(R.id.button_gopro_purchase_thirty, "appcontext.iap.pro.thirty");
            this.put(R.id.button_gopro_purchase_hundred, "appcontext.iap.pro.hundred");
            this.put(R.id.button_donation_purchase_one, "appcontext.iap.donation.one");
            this.put(R.id.button_donation_purchase_two, "appcontext.iap.donation.two");
            this.put(R.id.button_donation_purchase_five, "appcontext.iap.donation.five");
            this.put(R.id.button_donation_purchase_ten, "appcontext.iap.donation.ten");
            this.put(R.id.button_donation_purchase_fifteen, "appcontext.iap.donation.fifteen");
            this.put(R.id.button_donation_purchase_twenty, "appcontext.iap.donation.twenty");
            this.put(R.id.button_donation_purchase_twentyfive, "appcontext.iap.donation.twentyfive");
            this.put(R.id.button_donation_purchase_thirty, "appcontext.iap.donation.thirty");
            this.put(R.id.button_donation_purchase_hundred, "appcontext.iap.donation.hundred");
        }
    };
}

/*
 * Shows troubleshooting dialogs for four install levels of the framework, numbered 0 to 3. show
 * switches on the level and builds a dialog whose text, buttons and custom content vary with it
 * and with whether the device runs Lollipop or later. The level 0 and 1 dialogs on newer devices
 * embed a layout filled by InstallInfoView with the device's SDK and ABI details. Button handlers
 * open a web page, or an intent from AppUtils.openXposedSection, and close the dialog. Each
 * handler then reports the level's key and the pressed action through an optional ActionCallback.
 */
package io.melmelio.appcontext.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import io.melmelio.appcontext.R;
import io.melmelio.appcontext.util.AppUtils;

/**
 * Handles dialogs used during Xposed installation status troubleshooting
 */

public final class XposedDialogs extends DialogCallbacks {
    /**
     * Maps each level number to the key string reported to the callback, so receivers can tell
     * which dialog a button came from.
     */
    static final SparseArray<String> levelKeys = new SparseArray<String>() {{
        put(0, "DIALOG_KEY_XPOSED_INSTALL_LEVEL_NONE");
        put(1, "DIALOG_KEY_XPOSED_INSTALL_LEVEL_INSTALLER_ONLY");
        put(2, "DIALOG_KEY_XPOSED_INSTALL_LEVEL_FRAMEWORK_INSTALLED");
        put(3, "DIALOG_KEY_XPOSED_INSTALL_LEVEL_FRAMEWORK_ENABLED");
    }};

    /**
     * Shortcut that shows a cancelable dialog and reports no button presses.
     */
    public static void show(Context context, int level) {
        show(context, level, true, null);
    }

    /**
     * Shows one troubleshooting dialog for an install level from 0 to 3. Any other level falls
     * through the switch and shows nothing. After handling a button, each level passes its key
     * from levelKeys, the pressed action and a null view to the optional callback.
     */
    public static void show(Context context, int level, boolean cancelable, final ActionCallback callback) {
        View contentView = null;

        switch (level) {
            case 0:
                // Level 0: nothing is installed, so the buttons point to pages that tell how to
                // install it, with the page depending on the API level.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                        .title(R.string.dialog_title_xposed_level_none)
                        .positiveText(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                                R.string.dialog_positivebtn_xposed_level_none_api15 :
                                R.string.dialog_positivebtn_xposed_level_none_api21)
                        .negativeText(R.string.dialog_negativebtn_default)
                        .onAny(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction action) {
                                // Only positive and neutral set a page to open. Negative leaves
                                // link null and so only reaches the callback.
                                String link = null;
                                switch (action) {
                                    case POSITIVE:
                                        link = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                                                "http://repo.xposed.info/module/de.robv.android.xposed.installer" :
                                                "https://forum.xda-developers.com/showthread.php?t=3034811";
                                        break;
                                    case NEUTRAL:
                                        link = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                                                "https://forum.xda-developers.com/showthread.php?t=2714053" :
                                                "https://forum.xda-developers.com/showthread.php?t=3034811";
                                        break;
                                }
                                // The dialog is cancelled only after a page was opened; for other
                                // buttons closing is left to the library.
                                if (link != null) {
                                    materialDialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                                    materialDialog.cancel();
                                }

                                if (callback != null) {
                                    callback.onAction(levelKeys.get(0), action, null);
                                }
                            }
                        })
                        .cancelable(cancelable);

                // Below Lollipop the dialog has plain text and a neutral button. From Lollipop on
                // it has the custom info view and no neutral button, so NEUTRAL can only arrive on
                // older devices.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    builder.content(R.string.dialog_content_xposed_level_none_api15);
                    builder.neutralText(R.string.dialog_neutralbtn_xposed_level_none_api15);
                } else {
                    boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
                    // Inflated without a parent so the dialog can host it, then filled with the
                    // SDK and ABI details.
                    contentView = LayoutInflater.from(context).inflate(isLollipop ? R.layout.dialog_xposed_not_installed_api21 : -1, null);
                    contentView = InstallInfoView.bindInstallInfo(context, contentView);

                    builder.customView(contentView);
                }
                builder.build().show();
                break;
            // Level 1: only the installer is present. Positive opens its install section, and from
            // Lollipop on neutral opens a web page.
            case 1:
                builder = new MaterialDialog.Builder(context)
                        .title(R.string.dialog_title_xposed_level_installer_only)
                        .positiveText(R.string.dialog_positivebtn_xposed_level_installer_only)
                        .negativeText(R.string.dialog_negativebtn_default)
                        .onAny(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction action) {
                                // openXposedSection may yield null, which is checked before
                                // starting the activity.
                                Intent intent = null;
                                switch (action) {
                                    case POSITIVE:
                                        intent = AppUtils.openXposedSection(materialDialog.getContext(), "install");
                                        break;
                                    case NEUTRAL:
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://forum.xda-developers.com/showthread.php?t=3034811"));
                                            break;
                                        }
                                }
                                if (intent != null) {
                                    materialDialog.getContext().startActivity(intent);
                                }
                                // Unlike level 0, this dialog is cancelled for every button,
                                // whether or not an intent was started.
                                materialDialog.cancel();

                                if (callback != null) {
                                    callback.onAction(levelKeys.get(1), action, null);
                                }
                            }
                        })
                        .cancelable(cancelable);

                // Older devices get plain text only; newer ones also get the neutral button and
                // the info view built from the installer-only layout.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    builder.content(R.string.dialog_content_xposed_level_installer_only_api15);
                } else {
                    builder.neutralText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                            R.string.dialog_neutralbtn_xposed_level_installer_only_api21 : -1);
                    builder.customView(InstallInfoView.bindInstallInfo(context, LayoutInflater.from(context).inflate(
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                                    R.layout.dialog_xposed_level_installer_only_api21 : -1, null)));
                }
                builder.build().show();
                break;
            // Level 2: the framework is installed but not yet active. Only positive opens the
            // install section, and every button cancels the dialog.
            case 2:
                new MaterialDialog.Builder(context)
                        .title(R.string.dialog_title_xposed_level_framework_installed)
                        .content(R.string.dialog_content_xposed_level_framework_installed)
                        .positiveText(R.string.dialog_positivebtn_xposed_level_framework_installed)
                        .negativeText(R.string.dialog_negativebtn_xposed_level_framework_installed)
                        .onAny(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction action) {
                                Intent intent = null;
                                switch (action) {
                                    case POSITIVE:
                                        intent = AppUtils.openXposedSection(materialDialog.getContext(), "install");
                                        break;
                                }
                                if (intent != null) {
                                    materialDialog.getContext().startActivity(intent);
                                }
                                materialDialog.cancel();

                                if (callback != null) {
                                    callback.onAction(levelKeys.get(2), action, null);
                                }
                            }
                        })
                        .cancelable(cancelable)
                        .build()
                        .show();
                break;
            // Level 3: the framework is active. The content text varies by API level and positive
            // opens the modules section.
            case 3:
                new MaterialDialog.Builder(context)
                        .title(R.string.dialog_title_xposed_level_framework_enabled)
                        .content(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ?
                                R.string.dialog_content_xposed_level_framework_enabled_api15 :
                                R.string.dialog_content_xposed_level_framework_enabled_api21)
                        .positiveText(R.string.dialog_positivebtn_xposed_level_framework_enabled)
                        .negativeText(R.string.dialog_negativebtn_default)
                        .onAny(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog materialDialog, DialogAction action) {
                                // Only the positive branch starts an intent and cancels the
                                // dialog. Other buttons go straight to the callback.
                                switch (action) {
                                    case POSITIVE:
                                        Intent intent = AppUtils.openXposedSection(materialDialog.getContext(), "modules");
                                        if (intent != null) {
                                            materialDialog.getContext().startActivity(intent);
                                        }
                                        materialDialog.cancel();
                                        break;
                                }

                                // The callback runs for every button, after any intent has been
                                // started.
                                if (callback != null) {
                                    callback.onAction(levelKeys.get(3), action, null);
                                }
                            }
                        })
                        .cancelable(cancelable)
                        .build()
                        .show();
                break;
        }
    }
}

/*
 * Fills two text views of an inflated install-status layout with the device's SDK level and its
 * CPU ABIs, each inserted into a format string resource. Before Lollipop it uses the single
 * CPU_ABI value. From Lollipop on it joins SUPPORTED_ABIS with commas, keeping a fallback text
 * when that array is null or empty. It returns the same view, so callers can pass the result
 * straight to a dialog builder.
 */
package io.melmelio.appcontext.dialog;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import io.melmelio.appcontext.R;

/**
 * Fills the SDK and ABI info text views of the given view.
 */

final class InstallInfoView {
    /**
     * The view must contain both text views; they are looked up by id and used without null
     * checks.
     */
    static View bindInstallInfo(Context context, View view) {
        TextView sdkInfoView = view.findViewById(R.id.textview_dialog_xposed_not_or_partially_installed_api21_sdk_info);
        TextView abiInfoView = view.findViewById(R.id.textview_dialog_xposed_not_or_partially_installed_api21_abi_info);

        String sdkInfoMsg = context.getString(R.string.dialog_sdkinfo_xposed_not_installed_api21);
        String abiInfoMsg = context.getString(R.string.dialog_abiinfo_xposed_not_installed_api21);
        String deviceArch = "unkown";

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            deviceArch = Build.CPU_ABI;
        } else {
            final String[] supportedAbis = Build.SUPPORTED_ABIS;
            if (supportedAbis != null && supportedAbis.length > 0) {
                String deviceABIList = "";
                // For example, arm64-v8a and armeabi-v7a build "arm64-v8a, armeabi-v7a, ", and the
                // substring below drops the trailing two characters.
                for (String deviceABI : supportedAbis) {
                    deviceABIList += deviceABI + ", ";
                }
                deviceArch = deviceABIList.substring(0, deviceABIList.length() - 2);
            }
        }

        // Each resource string is formatted with a single argument: the SDK number as text, or the
        // ABI list.
        sdkInfoMsg = String.format(sdkInfoMsg, String.valueOf(Build.VERSION.SDK_INT));
        abiInfoMsg = String.format(abiInfoMsg, deviceArch);

        sdkInfoView.setText(sdkInfoMsg);
        abiInfoView.setText(abiInfoMsg);
        return view;
    }
}

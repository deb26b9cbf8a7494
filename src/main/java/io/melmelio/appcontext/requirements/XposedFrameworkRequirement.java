/*
 * Reports the Xposed framework requirement from xposedLevel in RequirementLevels. It is satisfied
 * from level 3, so level 4 satisfies it too, and it is enabled at any level of 0 or above.
 */
package io.melmelio.appcontext.requirements;

import android.content.Context;

import io.melmelio.appcontext.R;
import io.melmelio.appcontext.util.XposedUtils;

public class XposedFrameworkRequirement extends Requirement {

    public XposedFrameworkRequirement(Context context) {
        super(context);
    }
    @Override
    final int getLevel(Context context) {
        return RequirementLevels.get(context).xposedLevel;
    }

    @Override
    final String getSummary(Context context, int level) {
        switch (level) {
            case 4:
                int xposedVersion = XposedUtils.getActiveFrameworkVersion();
                // With a version other than -1, the level 4 summary embeds that version as text;
                // with -1 it reuses the framework-enabled text of level 3.
                if (xposedVersion != -1) {
                    return context.getString(R.string.preference_summary_on_xposed_framework_installed_install_level_module_enabled, String.valueOf(xposedVersion));
                }
                return context.getString(R.string.preference_summary_on_xposed_framework_installed_install_level_framework_enabled);
            case 3:
                return context.getString(R.string.preference_summary_on_xposed_framework_installed_install_level_framework_enabled);
            case 2:
                return context.getString(R.string.preference_summary_off_xposed_framework_installed_install_level_framework_installed);
            case 1:
                return context.getString(R.string.preference_summary_off_xposed_install_level_installer_only);
            case 0:
                return context.getString(R.string.preference_summary_off_xposed_install_level_none);
            // Levels outside 0 to 4 get an empty summary.
            default:
                return "";
        }
    }

    @Override
    final String getPreferenceKey() {
        return "preference_key_xposed_framework_installed";
    }

    @Override
    final int getSatisfiedLevel() {
        // At threshold 3, a framework-enabled level already satisfies this row, while
        // XposedModuleRequirement waits for level 4.
        return 3;
    }

    @Override
    final int getEnabledLevel() {
        return 0;
    }
}

/*
 * Reports the Xposed module requirement from the same xposedLevel; it is satisfied only at level 4
 * and enabled from level 3.
 */
package io.melmelio.appcontext.requirements;

import android.content.Context;

import io.melmelio.appcontext.R;

public class XposedModuleRequirement extends Requirement {

    public XposedModuleRequirement(Context context) {
        super(context);
    }
    @Override
    final int getLevel(Context context) {
        return RequirementLevels.get(context).xposedLevel;
    }

    @Override
    final String getSummary(Context context, int level) {
        // Example: level 3 is enabled but unsatisfied and shows the off text, while level 4 shows
        // the on text.
        if (level >= 4) {
            return context.getString(R.string.preference_summary_on_xposed_module_enabled_install_level_module_enabled);
        }
        return context.getString(R.string.preference_summary_off_xposed_module_enabled_install_level_module_enabled);
    }

    @Override
    final String getPreferenceKey() {
        return "preference_key_xposed_module_enabled";
    }

    @Override
    final int getSatisfiedLevel() {
        return 4;
    }

    @Override
    final int getEnabledLevel() {
        return 3;
    }
}

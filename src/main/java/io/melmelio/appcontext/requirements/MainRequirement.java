/*
 * Folds the Xposed and Tasker levels from RequirementLevels into one level of 0 to 2, which picks
 * the summary for the "pref_key_desc" preference. The Requirement constructor runs getLevel and
 * getSummary, then compares the level with the satisfied and enabled thresholds.
 */
package io.melmelio.appcontext.requirements;

import android.content.Context;

import io.melmelio.appcontext.R;

public class MainRequirement extends Requirement {

    public MainRequirement(Context context) {
        super(context);
    }

    /**
     * Combined level of all requirements: the Tasker level once the Xposed module is enabled (level 4),
     * otherwise 0.
     */
    @Override
    final int getLevel(Context context) {
        int level = 0;
        int xposedLevel = RequirementLevels.get(context).xposedLevel;
        int taskerLevel = RequirementLevels.get(context).taskerLevel;
        // Example: xposedLevel 4 with taskerLevel 1 gives 1 and the partial summary, while
        // xposedLevel 3 gives 0 whatever Tasker reports.
        if (xposedLevel >= 4) {
            if (taskerLevel >= 2) {
                level = 2;
            } else if(taskerLevel == 1) {
                level = 1;
            } else if (taskerLevel <= 0) {
                level = 0;
            }
        }

        return level;
    }

    @Override
    final String getSummary(Context context, int level) {
        switch (level) {
            case 2:
                return context.getString(R.string.preference_summary_how_to_on);
            case 1:
                return context.getString(R.string.preference_summary_how_to_partial);
            case 0:
            default:
                return context.getString(R.string.preference_summary_how_to_off);
        }
    }

    @Override
    final String getPreferenceKey() {
        return "pref_key_desc";
    }

    /**
     * The requirement is satisfied only at 2, and the enabled threshold of 0 means every level
     * this getLevel returns counts as enabled.
     */
    @Override
    final int getSatisfiedLevel() {
        return 2;
    }

    @Override
    final int getEnabledLevel() {
        return 0;
    }
}

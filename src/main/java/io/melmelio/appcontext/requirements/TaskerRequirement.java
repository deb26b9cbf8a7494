/*
 * Reports the Tasker requirement from taskerLevel in RequirementLevels; it is satisfied only at
 * level 2 and enabled from level 0.
 */
package io.melmelio.appcontext.requirements;

import android.content.Context;
import android.text.TextUtils;

import io.melmelio.appcontext.R;
import io.melmelio.appcontext.util.TaskerDetector;

public class TaskerRequirement extends Requirement {

    public TaskerRequirement(Context context) {
        super(context);
    }
    @Override
    final int getLevel(Context context) {
        // The level is read from the shared RequirementLevels of the context rather than computed
        // here, so it matches the value MainRequirement combines.
        return RequirementLevels.get(context).taskerLevel;
    }

    @Override
    final String getSummary(Context context, int level) {
        switch (level) {
            case 2:
                String name = TaskerDetector.getTaskerName(context);
                // When TaskerDetector yields no name, the level 2 summary falls back to the text
                // without a version.
                if (!TextUtils.isEmpty(name)) {
                    return context.getString(R.string.preference_summary_on_tasker_enabled_version, name);
                }
                return context.getString(R.string.preference_summary_on_tasker_enabled);
            case 1:
                return context.getString(R.string.preference_summary_off_tasker_enabled);
            case 0:
                return context.getString(R.string.preference_summary_off_tasker_installed);
            // Any level outside 0 to 2 gets an empty summary, and a negative level also falls
            // below the enabled threshold of 0.
            default:
                return "";
        }
    }

    @Override
    final String getPreferenceKey() {
        return "preference_key_tasker_installed";
    }

    @Override
    final int getSatisfiedLevel() {
        return 2;
    }

    @Override
    final int getEnabledLevel() {
        return 0;
    }
}

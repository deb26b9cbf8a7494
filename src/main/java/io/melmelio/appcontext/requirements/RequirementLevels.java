/*
 * Snapshot of the two requirement levels, read once by get from XposedUtils and TaskerDetector.
 * The fields are final, so a new get call is needed after either level changes.
 */
package io.melmelio.appcontext.requirements;

import android.content.Context;

import io.melmelio.appcontext.util.TaskerDetector;
import io.melmelio.appcontext.util.XposedUtils;

/**
 * The current levels of the app's requirements: the Xposed install level (0 to 4) and the Tasker
 * state (0 to 2).
 */
public final class RequirementLevels {
    public final int xposedLevel;
    public final int taskerLevel;

    private RequirementLevels(int xposedLevel, int taskerLevel) {
        this.xposedLevel = xposedLevel;
        this.taskerLevel = taskerLevel;
    }

    public static RequirementLevels get(Context context) {
        return new RequirementLevels(XposedUtils.getInstallLevel(context), TaskerDetector.getTaskerState(context));
    }
}

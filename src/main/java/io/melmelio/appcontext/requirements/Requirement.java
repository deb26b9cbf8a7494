/*
 * Evaluates a requirement once in the constructor and freezes the outcome in a public Status: it
 * asks the subclass for the key, level, thresholds and summary, then marks the requirement
 * satisfied and enabled by comparing the level with the two thresholds.
 */
package io.melmelio.appcontext.requirements;

import android.content.Context;
import android.support.annotation.Keep;

public abstract class Requirement {

    public Status status;


    @Keep
    public Requirement(Context context) {
        // The abstract methods run from this constructor before any subclass fields are
        // initialized, so overrides must not depend on them.
        String prefKey = getPreferenceKey();
        int level = getLevel(context);
        int satisfactionLevel = getSatisfiedLevel();
        int enabledLevel = getEnabledLevel();
        String summary = getSummary(context, level);
        getClass().getSimpleName();
        new StringBuilder("Checked requirements, level: ").append(level).append(", satisfactionLevel: ").append(satisfactionLevel);
        // Example: level 3 with a satisfied threshold of 4 and an enabled threshold of 3 gives
        // satisfied false and enabled true.
        status = new Status(prefKey, (level >= satisfactionLevel), level, summary, (level >= enabledLevel));
    }

    abstract int getLevel(Context context);
    abstract String getSummary(Context context, int level);
    abstract String getPreferenceKey();
    // Level from which the requirement counts as satisfied.
    abstract int getSatisfiedLevel();
    // Level from which the requirement counts as enabled.
    abstract int getEnabledLevel();

    public static final class Status {
        
        String key;
        public boolean satisfied;
        public boolean enabled;
        int level;
        public String summary;

        Status(String key, boolean satisfied, int level, String summary, boolean enabled) {
            this.key = key;
            this.satisfied = satisfied;
            this.enabled = enabled;
            this.level = level;
            this.summary = summary;
        }
    }
}

// Stand-in for the Android support library's TaskStackBuilder;
// the platform's TaskStackBuilder finds the parent activities.
package android.support.v4.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public final class TaskStackBuilder {

    /** Gives the PendingIntent for a stack of intents. */
    public static final Impl IMPL = new Impl();

    /** The intents, root first. */
    public final ArrayList<Intent> mIntents = new ArrayList<>();

    /** The context the builder was created with. */
    public final Context mSourceContext;

    private TaskStackBuilder(Context context) {
        mSourceContext = context;
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    /** Adds the intents of the activity's parents (from the manifest), root first, after the present ones. */
    public TaskStackBuilder addParentStack(Class<?> sourceActivityClass) {
        android.app.TaskStackBuilder parents = android.app.TaskStackBuilder.create(mSourceContext);
        parents.addParentStack(sourceActivityClass);
        for (int i = 0; i < parents.getIntentCount(); i++) {
            mIntents.add(parents.editIntentAt(i));
        }
        return this;
    }

    /** Adds an intent at the top of the stack. */
    public TaskStackBuilder addNextIntent(Intent intent) {
        mIntents.add(intent);
        return this;
    }

    public static final class Impl {

        public PendingIntent getPendingIntent(Context context, Intent[] intents) {
            // Request code and flags are fixed at 0 and FLAG_UPDATE_CURRENT here; the support
            // library takes them as arguments.
            return PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }
}

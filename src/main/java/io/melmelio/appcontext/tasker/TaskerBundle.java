/*
 * Writes and reads the Bundle that carries a Tasker condition's configuration. createContextBundle
 * records the version code, the optional trigger, the ignore-recents flag and the query mode. It
 * also sorts the selected apps into three package-name arrays according to whether an Activity, a
 * service or both are checked. getTrigger and getIgnoreRecents read two of those keys back.
 */
package io.melmelio.appcontext.tasker;

import android.content.Context;
import android.os.Bundle;

import io.melmelio.appcontext.enums.Trigger;
import io.melmelio.appcontext.model.AppInfo;
import io.melmelio.appcontext.util.AppUtils;

import java.util.ArrayList;

public final class TaskerBundle {

    public static Bundle createContextBundle(Context context, int queryMode, ArrayList<AppInfo> appList,
                                             Trigger trigger, boolean ignoreRecents) {

        Bundle bundle = new Bundle();
        bundle.putInt("io.melmelio.appcontext.tasker.bundle.extra.INT_VERSION_CODE", AppUtils.getAppVersionCode(context));
        // A null trigger leaves the key absent, which getTrigger then reports as null.
        if (trigger != null) bundle.putString("io.melmelio.appcontext.tasker.bundle.extra.TRIGGER", trigger.toString());
        bundle.putBoolean("io.melmelio.appcontext.tasker.bundle.extra.IGNORE_RECENTS", ignoreRecents);

        // Prepare String[] variable with all packages from which an Activity and/or service is active
        int size = appList.size();
        ArrayList<String> activitySet = new ArrayList<>();
        ArrayList<String> servicesSet = new ArrayList<>();
        ArrayList<String> commonSet = new ArrayList<>();

        AppInfo info;

        for(int i = 0; i < size; i++) {
            info = appList.get(i);
            // Each package lands in at most one array: both checks give PKG_NAMES_FOR_ANY, only
            // activityChecked gives LIST, and only serviceChecked gives PKG_NAMES_FOR_SERVICES. A
            // package with neither check, or with a value other than 1, is left out.
            if (info.activityChecked == 1 && info.serviceChecked == 1)
                commonSet.add(info.packageName);
            else
            if (info.activityChecked == 1)
                activitySet.add(info.packageName);
            else
            if (info.serviceChecked == 1)
                servicesSet.add(info.packageName);
        }

        bundle.putStringArray("io.melmelio.appcontext.tasker.bundle.extra.LIST", activitySet.toArray(new String[0]));
        bundle.putStringArray("io.melmelio.appcontext.tasker.bundle.extra.PKG_NAMES_FOR_SERVICES", servicesSet.toArray(new String[0]));
        bundle.putStringArray("io.melmelio.appcontext.tasker.bundle.extra.PKG_NAMES_FOR_ANY", commonSet.toArray(new String[0]));

        bundle.putInt("io.melmelio.appcontext.tasker.bundle.extra.TYPE", queryMode);
        return bundle;

    }

    public static Trigger getTrigger(Bundle bundle) {
        String triggerName = bundle.getString("io.melmelio.appcontext.tasker.bundle.extra.TRIGGER");
        // The key holds trigger.toString(), so reading it back relies on that text matching a
        // constant name; valueOf throws IllegalArgumentException otherwise.
        if (triggerName != null) return Trigger.valueOf(triggerName);
        else return null;
    }

    public static boolean getIgnoreRecents(Bundle bundle) {
        // The true default applies only when the key is absent, because createContextBundle always
        // writes it.
        return bundle.getBoolean("io.melmelio.appcontext.tasker.bundle.extra.IGNORE_RECENTS", true);
    }


}

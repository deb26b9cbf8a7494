/*
 * Exposes three preference files, including the ignore-list file that SharedPrefProvider writes,
 * to other processes through a RemotePreferences provider under its own authority.
 */
package io.melmelio.appcontext.providers;

import com.crossbowffs.remotepreferences.RemotePreferenceProvider;

public class XposedPrefProvider extends RemotePreferenceProvider {

    // Preference files shared with the hooked processes
    public XposedPrefProvider() {
        super("io.melmelio.appcontext.providers.XposedPrefProvider", new String[]
                {
                        "HOOKED_SERVICES",
                        "EXPERIMENTAL_FEATURES",
                        "io.melmelio.appcontext.ignore_list",
                });
    }

}

/*
 * Probes for Xposed. getInstallLevel runs its checks from strongest to weakest and returns the
 * first one that holds, while isFrameworkEnabled inspects the current call stack.
 * sharedPreferencesMode picks a preferences file mode from the SDK level.
 */
package io.melmelio.appcontext.util;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class XposedUtils {

    public static final boolean isLegacy = Build.VERSION.SDK_INT < Build.VERSION_CODES.N || Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    /**
     * MODE_WORLD_WRITEABLE when isLegacy holds, otherwise MODE_PRIVATE.
     */
    public static final int sharedPreferencesMode = isLegacy ? Context.MODE_WORLD_WRITEABLE : Context.MODE_PRIVATE;

    // 4: module enabled, 3: framework enabled, 2: framework installed, 1: installer installed, 0: none
    static public int getInstallLevel(Context context) {
        if (isModuleEnabled()) {
            return 4;
        }
        if (isFrameworkEnabled()) {
            return 3;
        }
        // Level 2 needs any one of three XposedBridge.jar locations to exist on disk, while level
        // 1 only needs the installer package to be installed.
        if ( (new File("/data/data/de.robv.android.xposed.installer/bin/XposedBridge.jar").exists() ||
                new File("/system/framework/XposedBridge.jar").exists() || new File("/magisk/xposed/system/framework/XposedBridge.jar").exists()) ) {
            return 2;
        }
        if (AppUtils.isPackageInstalled(
                context, "de.robv.android.xposed.installer")) {
            return 1;
        }
        return 0;
    }

    public static boolean isModuleEnabled() {
        return false;
    }

    public static boolean servicesHooked() {
        return false;
    }

    public static boolean isFrameworkEnabled() {
        try {
            // Throwing and catching an exception captures the stack of this call. The loop walks
            // that stack from the outermost frame inward and returns true as soon as a frame
            // belongs to de.robv.android.xposed.XposedBridge.
            throw new Exception("isFrameworkEnabled");
        } catch (Exception e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            for (int i = stackTraceElements.length - 1; i >= 0; i--) {
                new StringBuilder().append(stackTraceElements[i].getClassName()).append("->").append(stackTraceElements[i].getMethodName());
                if (stackTraceElements[i].getClassName().equals("de.robv.android.xposed.XposedBridge")) {
                    return true;
                }
            }
        }

        return false;
    }

    public static int getActiveFrameworkVersion() {
        return -1;
    }
}

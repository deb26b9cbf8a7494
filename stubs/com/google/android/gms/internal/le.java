// Stand-in for Google Mobile Ads' logger: logs through android.util.Log under the tag "Ads".
package com.google.android.gms.internal;

import android.util.Log;

public final class le {
    public static void b(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }

    public static void c(String message, Throwable throwable) {
        Log.w("Ads", message, throwable);
    }
}

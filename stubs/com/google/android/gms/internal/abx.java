// Stand-in for Google Mobile Ads' settings manager: initializing it does nothing (no network, no threads).
package com.google.android.gms.internal;

import android.content.Context;

import com.google.android.gms.dynamic.ObjectWrapper;

public final class abx {
    /** Runs the call and returns the manager it gives. */
    public static abx a(Context context, boolean remote, acd call) {
        return call.a;
    }

    public final void b() {
    }

    public final void a(String appId, ObjectWrapper callback) {
    }
}

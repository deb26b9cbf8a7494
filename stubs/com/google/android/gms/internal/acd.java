// Stand-in for Google Mobile Ads' settings manager call: gives the manager it was built with.
package com.google.android.gms.internal;

import android.content.Context;

public final class acd {
    final abx a;

    public acd(abx manager, Context context) {
        this.a = manager;
    }
}

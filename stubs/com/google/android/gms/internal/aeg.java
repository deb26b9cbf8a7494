// Stand-in for Google Mobile Ads' initialization callback object: holds the holder and context, does nothing.
package com.google.android.gms.internal;

import android.content.Context;

public final class aeg {
    private final aef a;
    private final Context b;

    public aeg(aef settingManager, Context context) {
        this.a = settingManager;
        this.b = context;
    }
}

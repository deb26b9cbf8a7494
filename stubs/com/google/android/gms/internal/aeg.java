// Stand-in for Google Mobile Ads' initialization callback object: does nothing.
package com.google.android.gms.internal;

import android.content.Context;

public final class aeg {
    public aeg(aef settingManager, Context context) {
    }
}

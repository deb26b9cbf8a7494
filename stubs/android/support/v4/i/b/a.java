// Stand-in for the Android support library's FastOutLinearInInterpolator, under the name the app calls.
package android.support.v4.i.b;

import android.view.animation.PathInterpolator;

public class a extends PathInterpolator {

    public a() {
        super(0.4f, 0f, 1f, 1f);
    }
}

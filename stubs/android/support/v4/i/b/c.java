// Stand-in for the Android support library's LinearOutSlowInInterpolator, under the name the app calls.
package android.support.v4.i.b;

import android.view.animation.PathInterpolator;

public class c extends PathInterpolator {

    public c() {
        super(0f, 0f, 0.2f, 1f);
    }
}

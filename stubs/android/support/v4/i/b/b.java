// Stand-in for the Android support library's FastOutSlowInInterpolator, under the name the app calls.
package android.support.v4.i.b;

import android.view.animation.PathInterpolator;

public class b extends PathInterpolator {

    public b() {
        super(0.4f, 0f, 0.2f, 1f);
    }
}

/*
 * Shared interpolator instances and an integer interpolation helper for the tab animations.
 */
package io.melmelio.appcontext.views.tabs;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

final class Interpolators {

    // Interpolators
    static final Interpolator LINEAR = new LinearInterpolator();
    static final Interpolator fastOutSlowIn = new android.support.v4.view.animation.FastOutSlowInInterpolator();
    static final Interpolator fastOutLinearIn = new android.support.v4.view.animation.FastOutLinearInInterpolator();
    static final Interpolator linearOutSlowIn = new android.support.v4.view.animation.LinearOutSlowInInterpolator();
    static final Interpolator DECELERATE = new DecelerateInterpolator();

    /**
     * Moves from startValue toward endValue by fraction and rounds the step. For example, lerp(10,
     * 20, 0.25f) adds round(2.5) = 3 to give 13, while lerp(20, 10, 0.25f) adds round(-2.5) = -2
     * to give 18.
     */
    static int lerp(int startValue, int endValue, float fraction) {
        return startValue + Math.round(fraction * (endValue - startValue));
    }

}

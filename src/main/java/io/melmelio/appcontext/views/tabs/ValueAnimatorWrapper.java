/*
 * Implements the tab animator contract on a platform ValueAnimator, with each method forwarding to
 * it one to one. Listeners are adapted to the platform callback types and added, never replaced.
 */
package io.melmelio.appcontext.views.tabs;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.animation.Interpolator;

/**
 * Marks the class for lint as needing API 12 or later, which the ValueAnimator calls here require.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
final class ValueAnimatorWrapper extends TabAnimator.AnimatorBase {
    private final ValueAnimator animator;

    ValueAnimatorWrapper() {
        animator = new ValueAnimator();
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    @Override
    public void setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
    }

    @Override
    public void addUpdateListener(final UpdateListener listener) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                listener.onUpdate();
            }
        });
    }

    @Override
    public void addEndListener(final EndListener listener) {
        // The platform animator also calls onAnimationEnd after a cancel, so the end listener runs
        // both when the animation finishes and when it is cancelled. The empty overrides keep the
        // start and cancel callbacks silent.
        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
    }

    @Override
    public void setIntValues(int from, int to) {
        animator.setIntValues(from, to);
    }

    @Override
    public int getValue() {
        // The animated value is boxed, and the cast unboxes it as an Integer. It therefore holds
        // only after setIntValues and before prepare replaces the values with floats.
        return (int)animator.getAnimatedValue();
    }

    @Override
    public void prepare() {
        // Resets the value range to floats from 0 to 1, replacing any int values set before.
        animator.setFloatValues(0f, 1f);
    }

    @Override
    public void setDuration(long duration) {
        animator.setDuration(duration);
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    @Override
    public float getFraction() {
        return animator.getAnimatedFraction();
    }

    @Override
    public long getDuration() {
        return animator.getDuration();
    }
}

/*
 * Wraps an AnimatorBase, forwards a few setters to it and turns its bare update and end callbacks
 * into listener types that receive this wrapper. TabFactory creates the instances, and its creator
 * pairs each one with its own ValueAnimatorWrapper. The impl field is package-visible so classes
 * in this package can start, cancel and read the value directly.
 */
package io.melmelio.appcontext.views.tabs;

import android.view.animation.Interpolator;

/**
 * Wrapper for the tab animator implementation.
 */
public final class TabAnimator {
    /**
     * The actual animator, to which every public setter forwards.
     */
    final AnimatorBase impl;

    /**
     * Interface definition for a callback to be invoked when a value
     * change event has occurred on this animator.
     */
    interface AnimatorUpdateListener {
        /**
         * <p>Notifies the occurrence of another frame of
         * the animation.</p>
         *
         * @param animation The animation which was updated.
         */
        void onAnimationUpdate(TabAnimator animation);
    }

    /**
     * Listener whose onEnd does nothing, for callers that need a non-null end listener.
     */
    static class NoOpListener implements TabAnimator.Listener {

        @Override
        public void onEnd() {

        }
    }

    interface Listener {

        void onEnd();
    }

    interface Creator {
        TabAnimator create();
    }

    TabAnimator(AnimatorBase impl) {
        this.impl = impl;
    }

    public final void setInterpolator(Interpolator interpolator) {
        impl.setInterpolator(interpolator);
    }

    /**
     * Each call registers a new adapter instead of replacing the old one, so calling this twice
     * leaves both listeners active.
     */
    public final void setUpdateListener(final AnimatorUpdateListener listener) {
        impl.addUpdateListener(new AnimatorBase.UpdateListener() {
            @Override
            public void onUpdate() {
                listener.onAnimationUpdate(TabAnimator.this);
            }
        });
    }

    /**
     * A non-null listener is wrapped the same way as the update listener, while null is passed to
     * impl unchanged.
     */
    public final void setEndListener(final Listener listener) {
        if (listener != null) {
            impl.addEndListener(new AnimatorBase.EndListener() {
                @Override
                public void onEnd() {
                    listener.onEnd();
                }
            });
        } else {
            impl.addEndListener(null);
        }
    }

    public final void setDuration(long duration) {
        impl.setDuration(duration);
    }

    /**
     * Animator contract, as ValueAnimatorWrapper fills it. prepare sets a float range from 0 to 1,
     * setIntValues sets an int range that getValue reads, and getFraction reports the current
     * progress.
     */
    abstract static class AnimatorBase {
        interface UpdateListener {
            void onUpdate();
        }

        interface EndListener {
            void onEnd();
        }

        abstract void setInterpolator(Interpolator interpolator);

        abstract void prepare();

        abstract void start();

        abstract void cancel();

        abstract boolean isRunning();

        abstract void setIntValues(int from, int to);

        abstract int getValue();

        abstract void setDuration(long duration);

        abstract long getDuration();

        abstract float getFraction();

        abstract void addUpdateListener(UpdateListener updateListener);

        abstract void addEndListener(EndListener endListener);
    }
}

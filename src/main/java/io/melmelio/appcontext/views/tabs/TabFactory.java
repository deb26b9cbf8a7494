/*
 * A single creator builds each TabAnimator on a fresh ValueAnimatorWrapper, so no two animators
 * share state.
 */
package io.melmelio.appcontext.views.tabs;

final class TabFactory {
    static final TabAnimator.Creator factory = new TabAnimator.Creator() {
        public TabAnimator create() {
            return new TabAnimator(new ValueAnimatorWrapper());
        }
    };

    static TabAnimator create() {
        return factory.create();
    }
}

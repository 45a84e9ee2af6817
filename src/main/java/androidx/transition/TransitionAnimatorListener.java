/*
 * Keeps two animator registries in step. An animator joins the transition's mCurrentAnimators when
 * it starts, and it leaves both that list and the shared runningAnimators map when it ends.
 */
package androidx.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.collection.ArrayMap;

public final class TransitionAnimatorListener extends AnimatorListenerAdapter {
    public final ArrayMap runningAnimators;
    public final Transition transition;

    public TransitionAnimatorListener(Transition transition2, ArrayMap arrayMap) {
        transition = transition2;
        runningAnimators = arrayMap;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // Removing the animator from both collections on end stops finished animators from
        // lingering in either one.
        this.runningAnimators.remove(animator);
        this.transition.mCurrentAnimators.remove(animator);
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        this.transition.mCurrentAnimators.add(animator);
    }
}

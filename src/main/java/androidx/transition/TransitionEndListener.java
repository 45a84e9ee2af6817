/*
 * Drops a finished transition from the running list of its scene root, which it finds through the
 * pre-draw listener that started it, and then unregisters itself.
 */
package androidx.transition;

import android.view.ViewGroup;

import java.util.ArrayList;

import androidx.collection.ArrayMap;

public final class TransitionEndListener extends TransitionListenerAdapter {
    public final TransitionPreDrawListener preDrawListener;
    public final ArrayMap runningTransitions;

    public TransitionEndListener(TransitionPreDrawListener transitionPreDrawListener, ArrayMap arrayMap) {
        this.preDrawListener = transitionPreDrawListener;
        this.runningTransitions = arrayMap;
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        ViewGroup sceneRoot = this.preDrawListener.sceneRoot;
        ((ArrayList) this.runningTransitions.getOrDefault(sceneRoot, null)).remove(transition);
        // Unregistering makes this cleanup run only once per transition.
        transition.removeListener(this);
    }
}

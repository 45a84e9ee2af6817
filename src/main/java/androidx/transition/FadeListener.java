/*
 * When the transition ends, sets the view's transition alpha back to 1, clears its non-transition
 * alpha and unregisters itself.
 */
package androidx.transition;

import android.view.View;

/** Restores a faded view's transition alpha once its fade ends. */
public final class FadeListener extends TransitionListenerAdapter {
    public final int kind;
    public final View view;

    public FadeListener(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        ViewUtils.setTransitionAlpha(view, 1.0f);
        ViewUtils.clearNonTransitionAlpha(view);
        // Removing itself stops a reused transition from resetting this view again.
        transition.removeListener(this);
    }
}

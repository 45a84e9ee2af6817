/*
 * At the end of the transition it hides the given view and makes every view in exitingViews
 * visible again.
 */
package androidx.transition;

import android.view.View;

import java.util.ArrayList;

/** Hides the fragment view when its exit transition ends and shows the exiting views again. */
public final class ViewTargetListener extends TransitionListenerAdapter {
    public final View view;
    public final ArrayList exitingViews;

    public ViewTargetListener(View view, ArrayList exitingViews) {
        this.view = view;
        this.exitingViews = exitingViews;
    }

    @Override
    public final void onTransitionStart(Transition transition) {
        transition.removeListener(this);
        transition.addListener(this);
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        // The listener removes itself before changing any visibility, so this runs once per
        // registration.
        transition.removeListener(this);
        view.setVisibility(View.GONE);
        // Each element of exitingViews must be a View, or the cast throws ClassCastException
        // partway through the list.
        for (Object exiting : exitingViews) {
            ((View) exiting).setVisibility(View.VISIBLE);
        }
    }
}

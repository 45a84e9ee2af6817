/*
 * Moves a view to a hardware layer for the animation when it has overlapping content and no layer
 * yet. At the end it restores full transition alpha and removes only a layer it added itself.
 */
package androidx.recyclerview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Draws the view on a hardware layer while it animates, and leaves it fully opaque at the end. */
public final class AnimatorViewListener extends AnimatorListenerAdapter {
    public final View view;
    public boolean layerTypeChanged;

    public AnimatorViewListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        // A view that already has a layer keeps it and layerTypeChanged stays false, so
        // onAnimationEnd leaves that layer alone.
        if (view.hasOverlappingRendering() && view.getLayerType() == View.LAYER_TYPE_NONE) {
            layerTypeChanged = true;
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        view.setTransitionAlpha(1.0f);
        if (layerTypeChanged) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }
}

/*
 * Fades views in and out by animating their transition alpha through ViewUtils. captureStartValues
 * records the view's current transition alpha, and onAppear and onDisappear read it back to choose
 * where the fade starts. Both go through createFadeAnimator, which applies the start alpha at once
 * and returns an ObjectAnimator toward the end alpha, or null when there is nothing to animate.
 */
package androidx.transition;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

public final class Fade extends Visibility {
    /**
     * The argument is passed unchanged to setMode, which selects which visibility changes this
     * transition handles.
     */
    public Fade(int i) {
        setMode(i);
    }

    @Override
    public final void captureStartValues(TransitionValues transitionValues) {
        super.captureStartValues(transitionValues);
        Map hashMap = transitionValues.values;
        View view = transitionValues.view;
        hashMap.put("android:fade:transitionAlpha", Float.valueOf(ViewUtils.getTransitionAlpha(view)));
    }

    public final ObjectAnimator createFadeAnimator(View view, float f, float f2) {
        // Equal start and end values yield null rather than an animator that would change nothing.
        if (f == f2) {
            return null;
        }
        // The start value is applied before the animator is built because ofFloat receives only
        // the end value, so it animates from whatever the property holds when it starts.
        ViewUtils.setTransitionAlpha(view, f);
        ObjectAnimator ofFloat = ObjectAnimator.ofFloat(view, ViewUtils.TRANSITION_ALPHA, new float[]{f2});
        ofFloat.addListener(new androidx.recyclerview.widget.AnimatorViewListener(view));
        addListener(new FadeListener(0, view));
        return ofFloat;
    }

    @Override
    public final Animator onAppear(ViewGroup viewGroup, View view, TransitionValues transitionValues, TransitionValues transitionValues2) {
        float f = 0.0f;
        Float alpha;
        if (!(transitionValues == null || (alpha = (Float) transitionValues.values.get("android:fade:transitionAlpha")) == null)) {
            f = alpha.floatValue();
        }
        // A captured alpha of 1 means the view already looked fully shown, and starting there
        // would make createFadeAnimator return null, so the fade restarts from 0. Example: no
        // captured value gives 0 to 1, and a captured 0.4 gives 0.4 to 1.
        if (f == 1.0f) {
            f = 0.0f;
        }
        return createFadeAnimator(view, f, 1.0f);
    }

    @Override
    public final Animator onDisappear(ViewGroup viewGroup, View view, TransitionValues transitionValues, TransitionValues transitionValues2) {
        // Defaults to fully opaque when nothing was captured, so a disappearing view fades from 1
        // to 0; a captured 0 gives null because start equals end.
        float f = 1.0f;
        Float alpha;
        if (!(transitionValues == null || (alpha = (Float) transitionValues.values.get("android:fade:transitionAlpha")) == null)) {
            f = alpha.floatValue();
        }
        return createFadeAnimator(view, f, 0.0f);
    }

    public Fade() {
    }
}

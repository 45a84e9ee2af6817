/*
 * Completes a delayed transition for one scene root and is registered for both pre-draw and
 * attach-state events. onPreDraw runs once, records end values and plays the transition, while
 * onViewDetachedFromWindow abandons it if the root leaves the window before drawing. transition
 * and sceneRoot must be set before it is registered.
 */
package androidx.transition;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.Iterator;

import androidx.collection.ArrayMap;

public final class TransitionPreDrawListener implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener {
    public Transition transition;
    public ViewGroup sceneRoot;

    @Override
    public final boolean onPreDraw() {
        ViewGroup viewGroup = this.sceneRoot;
        // Both registrations are dropped first, so this runs for a single frame only.
        viewGroup.getViewTreeObserver().removeOnPreDrawListener(this);
        viewGroup.removeOnAttachStateChangeListener(this);
        // A root that is no longer pending was already handled, for example by the detach path, so
        // the frame draws without a transition.
        if (!TransitionManager.sPendingSceneRoots.remove(this.sceneRoot)) {
            return true;
        }
        ViewGroup viewGroup2 = this.sceneRoot;
        ArrayMap runningTransitions = TransitionManager.getRunningTransitions();
        ArrayList arrayList2 = null;
        ArrayList arrayList = (ArrayList) runningTransitions.getOrDefault(viewGroup2, null);
        if (arrayList == null) {
            arrayList = new ArrayList();
            runningTransitions.put(viewGroup2, arrayList);
        } else if (arrayList.size() > 0) {
            // Copies the other running transitions before this one joins the list, so only those
            // paused earlier by beginDelayedTransition are resumed below.
            arrayList2 = new ArrayList(arrayList);
        }
        Transition transition2 = this.transition;
        arrayList.add(transition2);
        transition2.addListener(new TransitionEndListener(this, runningTransitions));
        // false marks these as end values, captured now that the new layout is in place but not
        // yet drawn.
        transition2.captureValues(viewGroup2, false);
        if (arrayList2 != null) {
            Iterator it = arrayList2.iterator();
            while (it.hasNext()) {
                ((Transition) it.next()).resume(viewGroup2);
            }
        }
        transition2.playTransition(viewGroup2);
        // Returning true lets the frame draw.
        return true;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
        ViewGroup viewGroup = this.sceneRoot;
        viewGroup.getViewTreeObserver().removeOnPreDrawListener(this);
        viewGroup.removeOnAttachStateChangeListener(this);
        TransitionManager.sPendingSceneRoots.remove(this.sceneRoot);
        ArrayList arrayList = (ArrayList) TransitionManager.getRunningTransitions().getOrDefault(this.sceneRoot, null);
        if (arrayList != null && arrayList.size() > 0) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                ((Transition) it.next()).resume(this.sceneRoot);
            }
        }
        // Discards the start values captured in beginDelayedTransition, since the transition will
        // not play.
        this.transition.clearValues(true);
    }
}

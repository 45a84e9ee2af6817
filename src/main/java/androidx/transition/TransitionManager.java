/*
 * Starts delayed transitions on a scene root. beginDelayedTransition captures start values now and
 * registers a TransitionPreDrawListener, which captures end values and plays the transition just
 * before the next frame. sPendingSceneRoots marks roots waiting for that frame, and the per-thread
 * map from getRunningTransitions lists the transitions running on each root.
 */
package androidx.transition;

import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

import androidx.collection.ArrayMap;

public abstract class TransitionManager {
    public static final AutoTransition DEFAULT_TRANSITION = new AutoTransition();
    public static final ThreadLocal sThreadLocalTransitions = new ThreadLocal();
    /**
     * Roots awaiting their pre-draw; a root is added only if absent, so repeated calls for it
     * before the frame are ignored.
     */
    public static final ArrayList sPendingSceneRoots = new ArrayList();

    public static void beginDelayedTransition(ViewGroup viewGroup, Transition transition) {
        // Ignored when the root already waits for a frame or has not been laid out yet, since
        // there is no start layout to capture.
        if (!sPendingSceneRoots.contains(viewGroup)) {
            if (ViewCompat.isLaidOut(viewGroup)) {
                sPendingSceneRoots.add(viewGroup);
                if (transition == null) {
                    transition = DEFAULT_TRANSITION;
                }
                // The clone means the caller's instance, or the shared DEFAULT_TRANSITION used for
                // null, is never captured into or played directly.
                Transition clone = transition.clone();
                ArrayList arrayList2 = (ArrayList) getRunningTransitions().getOrDefault(viewGroup, null);
                if (arrayList2 != null && arrayList2.size() > 0) {
                    // Transitions still running on this root are paused before capturing;
                    // TransitionPreDrawListener resumes them in onPreDraw or on detach.
                    Iterator it = arrayList2.iterator();
                    while (it.hasNext()) {
                        ((Transition) it.next()).pause(viewGroup);
                    }
                }
                if (clone != null) {
                    // true marks these as start values.
                    clone.captureValues(viewGroup, true);
                }
                if (viewGroup.getTag(R.id.transition_current_scene) != null) {
                    throw new ClassCastException();
                }
                viewGroup.setTag(R.id.transition_current_scene, null);
                if (clone != null) {
                    TransitionPreDrawListener transitionPreDrawListener = new TransitionPreDrawListener();
                    transitionPreDrawListener.transition = clone;
                    transitionPreDrawListener.sceneRoot = viewGroup;
                    // One object serves both roles: the pre-draw callback plays the transition,
                    // and the detach callback abandons it if the root leaves the window first.
                    viewGroup.addOnAttachStateChangeListener(transitionPreDrawListener);
                    viewGroup.getViewTreeObserver().addOnPreDrawListener(transitionPreDrawListener);
                }
            }
        }
    }

    /**
     * The map is held through a WeakReference per thread, so it can be collected and quietly
     * replaced by an empty map when nothing else holds it.
     */
    public static ArrayMap getRunningTransitions() {
        ThreadLocal threadLocal = sThreadLocalTransitions;
        WeakReference weakReference = (WeakReference) threadLocal.get();
        if (weakReference != null) {
            ArrayMap arrayMap = (ArrayMap) weakReference.get();
            if (arrayMap != null) {
                return arrayMap;
            }
        }
        ArrayMap arrayMap2 = new ArrayMap();
        threadLocal.set(new WeakReference(arrayMap2));
        return arrayMap2;
    }
}

/*
 * Listens to a combined transition. When it starts, replaceTargets is called on each of the enter,
 * exit and shared transitions that exist, with that transition's view list and null as the new
 * targets; when it ends, the listener unregisters itself.
 */
package androidx.transition;

import java.util.ArrayList;

/** Takes the shared-element targets off the enter, exit and shared transitions as they start. */
public final class SharedElementListener extends TransitionListenerAdapter {
    public final TransitionImpl impl;
    public final Object enter;
    public final ArrayList enterViews;
    public final Object exit;
    public final ArrayList exitViews;
    public final Object shared;
    public final ArrayList sharedViews;

    public SharedElementListener(TransitionImpl impl, Object enter, ArrayList enterViews, Object exit, ArrayList exitViews, Object shared, ArrayList sharedViews) {
        this.impl = impl;
        this.enter = enter;
        this.enterViews = enterViews;
        this.exit = exit;
        this.exitViews = exitViews;
        this.shared = shared;
        this.sharedViews = sharedViews;
    }

    @Override
    public final void onTransitionStart(Transition transition) {
        // A null transition is skipped, so any of the three may be absent; each view list is used
        // only with its own transition.
        if (enter != null) {
            impl.replaceTargets(enter, enterViews, null);
        }
        if (exit != null) {
            impl.replaceTargets(exit, exitViews, null);
        }
        if (shared != null) {
            impl.replaceTargets(shared, sharedViews, null);
        }
    }

    @Override
    public final void onTransitionEnd(Transition transition) {
        // Because the listener removes itself at the end, the target swap runs for a single run of
        // the transition.
        transition.removeListener(this);
    }
}

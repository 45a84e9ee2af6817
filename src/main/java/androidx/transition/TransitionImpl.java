/*
 * Lets the fragment framework drive androidx Transition objects; each non-null Object argument is
 * expected to be a Transition or TransitionSet, which canHandle checks by type. addTargets and
 * replaceTargets recurse through TransitionSet children and change only leaf transitions that
 * select no targets by id, name or type, so filtered transitions keep their own rules. The merge
 * methods nest exit, enter and shared-element transitions into TransitionSets, while the schedule
 * methods defer their work to listeners registered on the transition.
 */
package androidx.transition;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransitionImpl;

import java.util.ArrayList;
import java.util.List;

public class TransitionImpl extends FragmentTransitionImpl {
    /**
     * True when any of target ids, names or types is non-empty, meaning the transition already
     * chooses its own views.
     */
    public static boolean hasTargetCriteria(Transition transition) {
        return !FragmentTransitionImpl.isNullOrEmpty(transition.getTargetIds()) || !FragmentTransitionImpl.isNullOrEmpty(transition.getTargetNames()) || !FragmentTransitionImpl.isNullOrEmpty(transition.getTargetTypes());
    }

    @Override
    public final void addTarget(Object obj, View view) {
        if (obj != null) {
            ((Transition) obj).addTarget(view);
        }
    }

    @Override
    public final void addTargets(Object obj, ArrayList arrayList) {
        Transition transition = (Transition) obj;
        if (transition == null) {
            return;
        }
        // A set is not targeted itself; each child is visited instead, and the index guard would
        // hand null to the recursive call, which returns at once.
        boolean z = transition instanceof TransitionSet;
        int i = 0;
        if (z) {
            TransitionSet transitionSet = (TransitionSet) transition;
            int size = transitionSet.getTransitionCount();
            for (; i < size; i++) {
                addTargets(i >= 0 && i < transitionSet.getTransitionCount() ? transitionSet.getTransitionAt(i) : null, arrayList);
            }
        } else if (!hasTargetCriteria(transition) && FragmentTransitionImpl.isNullOrEmpty(transition.getTargets())) {
            int size = arrayList.size();
            for (; i < size; i++) {
                transition.addTarget((View) arrayList.get(i));
            }
        }
    }

    @Override
    public final void beginDelayedTransition(ViewGroup viewGroup, Object obj) {
        TransitionManager.beginDelayedTransition(viewGroup, (Transition) obj);
    }

    @Override
    public final boolean canHandle(Object obj) {
        return obj instanceof Transition;
    }

    @Override
    public final Object cloneTransition(Object obj) {
        Transition transition;
        if (obj != null) {
            // Cloning lets the fragment's copy be retargeted without altering the transition it
            // was given; null passes through as null.
            transition = ((Transition) obj).clone();
        } else {
            transition = null;
        }
        return transition;
    }

    @Override
    public final Object mergeTransitionsInSequence(Object obj, Object obj2, Object obj3) {
        Transition transition = (Transition) obj;
        Transition transition2 = (Transition) obj2;
        Transition transition3 = (Transition) obj3;
        // Combines the first two in sequence. Example: exit A and enter B give a set [A, B] with
        // ordering 1, which TransitionSet treats as sequential. If only one of them is non-null,
        // that one stands alone; if both are null, the result stays null.
        if (transition == null || transition2 == null) {
            if (transition != null) {
                transition2 = transition;
            }
        } else {
            TransitionSet transitionSet = new TransitionSet();
            transitionSet.addTransition(transition);
            transitionSet.addTransition(transition2);
            transitionSet.setOrdering(1);
            transition2 = transitionSet;
        }
        // The third transition plays alongside the sequenced pair in an outer set with
        // TransitionSet's default ordering. Without a third transition, the pair (or null) is
        // returned unwrapped.
        if (transition3 == null) {
            return transition2;
        }
        TransitionSet transitionSet2 = new TransitionSet();
        if (transition2 != null) {
            transitionSet2.addTransition(transition2);
        }
        transitionSet2.addTransition(transition3);
        return transitionSet2;
    }

    @Override
    public final Object mergeTransitionsTogether(Object obj, Object obj2, Object obj3) {
        // Always returns a set, which is empty when all three inputs are null, unlike
        // mergeTransitionsInSequence.
        TransitionSet transitionSet = new TransitionSet();
        if (obj != null) {
            transitionSet.addTransition((Transition) obj);
        }
        if (obj2 != null) {
            transitionSet.addTransition((Transition) obj2);
        }
        if (obj3 != null) {
            transitionSet.addTransition((Transition) obj3);
        }
        return transitionSet;
    }

    @Override
    public final void scheduleHideFragmentView(Object obj, View view, ArrayList arrayList) {
        // Nothing is hidden now; the ViewTargetListener registered on the transition receives the
        // transition's lifecycle callbacks and acts then.
        ViewTargetListener viewTargetListener = new ViewTargetListener(view, arrayList);
        ((Transition) obj).addListener(viewTargetListener);
    }

    @Override
    public final void scheduleRemoveTargets(Object obj, Object obj2, ArrayList arrayList, Object obj3, ArrayList arrayList2, Object obj4, ArrayList arrayList3) {
        // The three transition-and-list pairs are captured in a SharedElementListener registered
        // on the first transition, which acts on them from its callbacks.
        SharedElementListener sharedElementListener = new SharedElementListener(this, obj2, arrayList, obj3, arrayList2, obj4, arrayList3);
        ((Transition) obj).addListener(sharedElementListener);
    }

    @Override
    public final void setEpicenter(Object obj, View view) {
        // With no view, no epicenter is set. Otherwise the view's on-screen bounds are copied into
        // a fresh Rect now, so later moves of the view do not shift the epicenter.
        if (view != null) {
            Transition transition = (Transition) obj;
            Rect rect = new Rect();
            getBoundsOnScreen(view, rect);
            EpicenterCallback epicenterCallback = new EpicenterCallback(0, rect);
            transition.setEpicenterCallback(epicenterCallback);
        }
    }

    @Override
    public final void setEpicenter(Object obj, Rect rect) {
        // Here the caller's Rect is used directly instead of being measured from a view.
        if (obj != null) {
            EpicenterCallback epicenterCallback = new EpicenterCallback(1, rect);
            ((Transition) obj).setEpicenterCallback(epicenterCallback);
        }
    }

    @Override
    public final void setSharedElementTargets(Object obj, View view, ArrayList arrayList) {
        TransitionSet transitionSet = (TransitionSet) obj;
        // The set's own target list is rebuilt: it is cleared, then filled with every shared
        // element and its descendants, added breadth-first.
        List<View> targets = transitionSet.getTargets();
        targets.clear();
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            FragmentTransitionImpl.bfsAddViewChildren(targets, (View) arrayList.get(i));
        }
        // The non-shared view is added to both lists, so the caller's list is modified here.
        // addTargets then pushes the combined list into child transitions that have no targets of
        // their own.
        targets.add(view);
        arrayList.add(view);
        addTargets(transitionSet, arrayList);
    }

    @Override
    public final void swapSharedElementTargets(Object obj, ArrayList arrayList, ArrayList arrayList2) {
        // Replaces the set's own targets with the new list, then applies the same old-to-new swap
        // in each child through replaceTargets; a null set does nothing.
        Transition transition = (TransitionSet) obj;
        if (transition != null) {
            transition.getTargets().clear();
            transition.getTargets().addAll(arrayList2);
            replaceTargets(transition, arrayList, arrayList2);
        }
    }

    @Override
    public final Object wrapTransitionInSet(Object obj) {
        if (obj == null) {
            return null;
        }
        TransitionSet transitionSet = new TransitionSet();
        transitionSet.addTransition((Transition) obj);
        return transitionSet;
    }

    @Override
    public final void removeTarget(Object obj, View view) {
        if (obj != null) {
            ((Transition) obj).removeTarget(view);
        }
    }

    @Override
    public final void replaceTargets(Object obj, ArrayList arrayList, ArrayList arrayList2) {
        int i;
        Transition transition = (Transition) obj;
        boolean z = transition instanceof TransitionSet;
        if (z) {
            TransitionSet transitionSet = (TransitionSet) transition;
            int size = transitionSet.getTransitionCount();
            for (int i2 = 0; i2 < size; i2++) {
                replaceTargets(i2 >= 0 && i2 < transitionSet.getTransitionCount() ? transitionSet.getTransitionAt(i2) : null, arrayList, arrayList2);
            }
        } else if (!hasTargetCriteria(transition)) {
            List<View> targets = transition.getTargets();
            // Only a leaf whose targets are exactly the old views (same count, all present) is
            // rewritten: new views are added first, then the old ones are removed. Example:
            // targets [a, b] with old [b, a] and new [c] become [c], while targets [a, b, x] are
            // left alone.
            if (targets.size() == arrayList.size() && targets.containsAll(arrayList)) {
                // A null new list adds nothing, so the old views are only removed.
                if (arrayList2 == null) {
                    i = 0;
                } else {
                    i = arrayList2.size();
                }
                for (int i3 = 0; i3 < i; i3++) {
                    transition.addTarget((View) arrayList2.get(i3));
                }
                for (int size = arrayList.size() - 1; size >= 0; size--) {
                    transition.removeTarget((View) arrayList.get(size));
                }
            }
        }
    }
}

/*
 * Plain holder pairing a view and its name with its window, transition and values.
 */
package androidx.transition;

import android.view.View;

public final class ViewTransitionInfo {
    public View view;
    public String name;
    public WindowIdImpl windowId;
    public Transition transition;
    public TransitionValues values;
}

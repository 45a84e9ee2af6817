/*
 * Returns a fixed rect as a transition's epicenter. Kind 0 returns it as it is; any other kind
 * turns a null or empty rect into null.
 */
package androidx.transition;

import android.graphics.Rect;

/** Kind 0 always returns the rect; kind 1 returns null for a missing or empty rect. */
public final class EpicenterCallback extends Transition.EpicenterCallback {
    public final int kind;
    public final Rect rect;

    public EpicenterCallback(int kind, Rect rect) {
        this.kind = kind;
        this.rect = rect;
    }

    @Override
    public final Rect onGetEpicenter(Transition transition) {
        // Every kind other than 0 takes this branch, not only kind 1.
        if (kind != 0 && (rect == null || rect.isEmpty())) {
            return null;
        }
        return rect;
    }
}

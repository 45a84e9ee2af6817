// Stand-in for the AppCompat listener that hides the action-mode bar once its fade ends.
package appdelegate;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;

public final class AnimationCallback implements ViewPropertyAnimatorListener {
    public final int kind;
    public final Object owner;

    public AnimationCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(View view) {
    }

    @Override
    public void onAnimationEnd(View view) {
        // Only hides the view; AppCompat's listener also dismisses the popup, kills the mode and
        // drops the fade animation.
        view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(View view) {
    }
}

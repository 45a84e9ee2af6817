/*
 * Click handler for the tutorial's buttons, chosen by action. 0 closes the activity. 1 goes back
 * one step unless it is already on the first. Any other value goes forward, or finishes the
 * activity on the last step.
 */
package app.adb;

import android.view.View;

import kotlin.collections.CollectionsKt;

import com.bw.controllergateway.TutorialActivity;

@SuppressWarnings({"unused","RedundantSuppression"})
public final class TutorialButtonListener implements View.OnClickListener {
    public final int action;
    public final TutorialActivity activity;

    public TutorialButtonListener(TutorialActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.action) {
            case 0:
                this.activity.finish();
                return;
            case 1:
                int current = this.activity.step;
                if (current > 0) {
                    this.activity.showStep(current - 1);
                    return;
                }
                return;
            default:
                // getLastIndex is the size minus 1, so with 4 steps, step 2 advances to 3 and step
                // 3 finishes.
                if (this.activity.step < CollectionsKt.getLastIndex(this.activity.steps)) {
                    this.activity.showStep(this.activity.step + 1);
                    return;
                }
                this.activity.finish();
                return;
        }
    }
}

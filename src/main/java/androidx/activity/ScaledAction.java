/*
 * Runs after a licence revalidation. It ends the busy state, marks the licence as checked for this
 * start and redraws the licence button, then reports on the status line when no key is left.
 */
package androidx.activity;

import app.adb.LicenseController;

/** Kind 4: on the UI thread after a revalidation; a licence that no longer holds is reported. */
public final class ScaledAction implements Runnable {
    public final int kind;
    public final LicenseController controller;

    public ScaledAction(int kind, LicenseController controller) {
        this.kind = kind;
        this.controller = controller;
    }

    @Override
    public final void run() {
        // Clearing busy and setting validated together keep InputPollTask from starting another
        // revalidation on any later tick.
        controller.busy = false;
        controller.validated = true;
        // A refused licence was cleared by the revalidation; its key is gone.
        controller.expired = controller.licenseManager.getLicenseKey() == null;
        controller.updateLicenseButton();
        if (controller.expired) {
            controller.activity.getStatusText().setText("Your license is no longer valid on this device.");
        }
    }
}

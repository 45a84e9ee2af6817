/*
 * A repeating main-thread tick. It adds trial time and redraws the licence button. When a key and
 * an instance ID are stored and no check has passed or is running, it starts one revalidation
 * thread. It then reschedules itself TICK_MS later.
 */
package app.tasks;

import app.adb.ActionDispatcher;
import app.adb.LicenseController;
import app.adb.NetworkTask;
import app.license.LicenseManager;

/**
 * Kind 8: the licence tick, once a minute while the main screen is shown. It adds unlicensed time
 * to the trial, refreshes the licence button, and revalidates a stored licence once per start.
 */
public final class InputPollTask implements Runnable {
    public static final long TICK_MS = 60000L;
    public final int kind;
    public final Object target;

    public InputPollTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        LicenseController controller = (LicenseController) target;
        controller.accumulateTrialTime();
        controller.updateLicenseButton();
        LicenseManager manager = controller.licenseManager;
        String key = manager.getLicenseKey();
        String instanceId = manager.getInstanceId();
        if (!controller.validated && !controller.busy && key != null && instanceId != null) {
            // Setting busy first keeps later ticks from starting a second request; ScaledAction
            // clears busy and sets validated, which ends these checks for the session.
            controller.busy = true;
            new Thread(new NetworkTask(manager, key, instanceId, new ActionDispatcher(1, controller), 0), "cgw-license").start();
        }
        // Removing first leaves a single pending tick, even when run is called directly while a
        // tick is already queued.
        controller.handler.removeCallbacks(this);
        controller.handler.postDelayed(this, TICK_MS);
    }
}

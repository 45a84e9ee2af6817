/*
 * Checks whether a host can be reached and reports the result on the UI thread, dropping results
 * from attempts that are no longer current. Mode 0 does the check and posts either a mode 1 task
 * or a ButtonEnableTask. Modes 1 and 2 compare their attempt id with the session's connectToken or
 * armAttempt counter. Only on a match do they cancel the pending timeout, clear the busy flag,
 * re-enable the button and show the unreachable message.
 */
package app.adb;

import android.app.Activity;

import androidx.annotation.NonNull;

/**
 * Mode 0 checks the host and posts the outcome to the UI thread; modes 1 and 2 report an
 * unreachable host if their attempt is still the current one.
 */
public final class ReachabilityTask implements Runnable {
    public final int mode;
    public final int attemptId;
    public final PairingSession controller;
    public final String host;

    public ReachabilityTask(int attemptId, @NonNull PairingSession controller, @NonNull String host, int mode) {
        this.mode = mode;
        this.attemptId = attemptId;
        this.controller = controller;
        this.host = host;
    }

    /**
     * The parameter order differs from the four-argument constructor: the attempt id comes last
     * and the mode is fixed at 0.
     */
    public ReachabilityTask(@NonNull PairingSession controller, @NonNull String host, int attemptId) {
        this.mode = 0;
        this.controller = controller;
        this.host = host;
        this.attemptId = attemptId;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0: {
                boolean reachable = PairingSession.isReachable(host);
                Activity activity = controller.activity;
                if (!reachable) {
                    // Unreachable results from mode 0 always go to the start path's mode 1
                    // handler, never to mode 2.
                    activity.runOnUiThread(new ReachabilityTask(attemptId, controller, host, 1));
                } else {
                    boolean adbListening = controller.isAdbListening(host);
                    activity.runOnUiThread(new ButtonEnableTask(attemptId, controller, adbListening));
                }
                return;
            }
            case 1: {
                // For example, if a second start has moved connectToken from 3 to 4, a late result
                // carrying attempt 3 is ignored and leaves the newer attempt's UI alone.
                if (attemptId == controller.connectToken) {
                    UiUpdate timeout = controller.connectTimeout;
                    if (timeout != null) {
                        // Removing the timeout keeps it from firing later and overwriting the
                        // message shown here.
                        controller.handler.removeCallbacks(timeout);
                    }
                    controller.connecting = false;
                    controller.activity.getConnectButton().setEnabled(true);
                    controller.activity.getConnectButton().setText("Start");
                    controller.activity.getStatusText().setText("Can't reach the Fire Stick at " + host
                            + ". Check it's on and on the SAME Wi\u2011Fi as this phone \u2014 some routers isolate devices from each other.");
                }
                return;
            }
            default: {
                // Same stale-result guard for background connect attempts, using the arming counter
                // rather than the start path's.
                if (attemptId == controller.armAttempt) {
                    UiUpdate timeout = controller.armTimeout;
                    if (timeout != null) {
                        controller.handler.removeCallbacks(timeout);
                    }
                    controller.arming = false;
                    controller.activity.getBackgroundButton().setEnabled(true);
                    controller.activity.getStatusText().setText("Can't reach the Fire Stick at " + host
                            + ". Check it's on and on the SAME Wi\u2011Fi as this phone \u2014 some routers isolate devices from each other (turn off \u201cclient/AP isolation\u201d, or put both on the same 2.4/5 GHz band).");
                    controller.onUnreachable();
                }
                return;
            }
        }
    }
}

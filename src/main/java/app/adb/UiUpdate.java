/*
 * Runnable posted for a numbered attempt that makes one of five UI changes, chosen by kind. Kind 0
 * shows a retry message for attempts above 0. Kind 1 acts only while attempt equals connectToken;
 * kinds 2 to 4 act only while it equals armAttempt. So an update queued for an attempt that has
 * since been replaced does nothing.
 */
package app.adb;

import com.bw.controllergateway.R;

/** UI updates posted for a given attempt; stale attempts are ignored. */
public final class UiUpdate implements Runnable {
    public final int attempt;
    public final int kind;
    public final PairingSession session;

    public UiUpdate(int a, PairingSession session, int kind) {
        this.attempt = a;
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                if (attempt > 0) {
                    session.activity.setDiscoveryStatus(
                            session.activity.getString(R.string.service_discovery_retry_log, attempt));
                }
                return;
            case 1:
                if (attempt == session.connectToken) {
                    // Advancing the token makes any other update queued for this connect attempt
                    // stale.
                    session.connectToken++;
                    session.connecting = false;
                    session.activity.getConnectButton().setText("Start");
                    session.activity.getStatusText().setText("Couldn't connect in time. Check it's the right Fire Stick, that ADB debugging is on, and approve the “Allow USB debugging?” dialog on the TV — then tap Start.");
                    // The connection is detached from the session first, then handed to a
                    // CallbackRunner of kind 2 on a daemon thread instead of this one.
                    AdbConnection oldConnection = session.connection;
                    session.connection = null;
                    Thread thread = new Thread(new CallbackRunner(oldConnection, 2));
                    thread.setDaemon(true);
                    thread.start();
                }
                return;
            case 2:
                if (attempt == session.armAttempt) {
                    session.activity.getStatusText().setText("Arming Fire Stick — if the TV shows “Allow USB debugging?”, approve it (tick “Always allow”)…");
                }
                return;
            case 3:
                if (attempt == session.armAttempt) {
                    if (session.armTimeout != null) {
                        // The pending arm timeout is removed so it cannot also run for this failed
                        // attempt.
                        session.handler.removeCallbacks(session.armTimeout);
                    }
                    session.arming = false;
                    session.activity.getBackgroundButton().setEnabled(true);
                    session.activity.getStatusText().setText("Couldn't arm the Fire Stick. Check ADB debugging is on and approve the “Allow USB debugging?” dialog on the TV, then try again.");
                    session.resetState();
                }
                return;
            default:
                if (attempt == session.armAttempt) {
                    // Unlike kind 3, this case advances armAttempt, so any later update queued for
                    // the same attempt is dropped, and the background button is left as it is.
                    session.armAttempt++;
                    session.arming = false;
                    session.activity.getStatusText().setText("Couldn't enable background mode in time. Make sure Wireless debugging is ON and, first time, approve the Fire Stick's “Allow USB debugging?” dialog — then try again.");
                    session.resetState();
                }
        }
    }
}

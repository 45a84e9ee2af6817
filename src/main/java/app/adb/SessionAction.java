/*
 * Runnable that performs one of two actions on a PairingSession, chosen by kind when it is built.
 * One closes the session's ADB connection; the other creates a new service handle from the
 * session's activity and then resets the session.
 */
package app.adb;

import background.ServiceCompanion;

import com.bw.controllergateway.BackgroundService;

/** Kind 0 closes the ADB connection; any other kind refreshes the handle and resets the session. */
public final class SessionAction implements Runnable {
    public final int kind;
    public final PairingSession session;

    public SessionAction(PairingSession session, int kind) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // With no connection, kind 0 does nothing.
                if (session.connection != null) {
                    session.connection.closeQuietly();
                }
                return;
            default:
                ServiceCompanion companion = BackgroundService.Companion;
                session.handle = companion.createHandle(session.activity);
                session.resetState();
        }
    }
}

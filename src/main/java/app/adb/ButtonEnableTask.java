/*
 * Finishes a connect attempt. If its attempt number still equals the session's connectToken, it
 * removes the timeout, clears connecting, and either starts streaming or resets the button to
 * "Start"; a stale attempt changes nothing.
 */
package app.adb;

public final class ButtonEnableTask implements Runnable {
    public final int attempt;
    public final PairingSession session;
    public final boolean connected;

    public ButtonEnableTask(int i, PairingSession pairingSession, boolean z) {
        this.attempt = i;
        this.session = pairingSession;
        this.connected = z;
    }

    @Override
    public final void run() {
        int i = this.attempt;
        PairingSession pairingSession = this.session;
        boolean z = this.connected;
        // A cancel or a newer attempt has already advanced connectToken, so this check drops an
        // outdated result.
        if (i == pairingSession.connectToken) {
            UiUpdate connectTimeout = pairingSession.connectTimeout;
            if (connectTimeout != null) {
                pairingSession.handler.removeCallbacks(connectTimeout);
            }
            pairingSession.connecting = false;
            pairingSession.activity.getConnectButton().setEnabled(true);
            if (z) {
                pairingSession.activity.startStreaming();
            } else {
                pairingSession.activity.getConnectButton().setText("Start");
            }
        }
    }
}

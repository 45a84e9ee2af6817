/*
 * Writes a message to the activity's status text. Every mode but 1 always writes; mode 1 writes
 * only while a start is still running.
 */
package app.adb;

import androidx.annotation.NonNull;

/**
 * Shows a status message; mode 1 only does so while a start is still in progress.
 */
public final class StatusTextUpdater implements Runnable {
    public final int mode;
    public final PairingSession controller;
    public final String msg;

    public StatusTextUpdater(@NonNull PairingSession controller, @NonNull String msg, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.msg = msg;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                controller.activity.getStatusText().setText(msg);
                return;
            case 1:
                // The flag is checked when the runnable runs, not when it was posted, so a message
                // arriving after the start ended is dropped.
                if (controller.connecting) {
                    controller.activity.getStatusText().setText(msg);
                }
                return;
            default:
                controller.activity.getStatusText().setText(msg);
                return;
        }
    }
}

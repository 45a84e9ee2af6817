/*
 * Static helpers that run Robolectric's main looper on the test thread, so that work posted by
 * clicks or by background threads has run before a test asserts.
 */
package com.bw.controllergateway;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Waits on work that other threads post to the main looper, and reads the dialogs it opens. */
final class TestSupport {
    private TestSupport() {
    }

    /**
     * Idles the main looper before each check so that callbacks posted from other threads get run.
     * It polls every 20 ms and fails the test after 15000 ms.
     */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                fail("interrupted");
            }
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so that a dialog shown from a posted callback is already recorded. The cast
     * throws ClassCastException if the latest dialog is not an AppCompat AlertDialog.
     */
    static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        // Gives an empty string, not null, when the dialog has no standard message view.
        return message == null ? "" : message.getText().toString();
    }
}

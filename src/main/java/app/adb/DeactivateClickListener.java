/*
 * Handles a tap on the dialog's deactivate button. It locks the controls, shows a progress message
 * and builds a DeactivateResultCallback over the same views. If the manager holds both a stored
 * key and an instance id it starts a NetworkTask in mode 1 on a new thread to deactivate remotely;
 * otherwise it clears the local license and reports success straight to the callback. The
 * callback, reached from either path, posts a DeactivateUiUpdate that unlocks the controls again.
 */
package app.adb;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import app.license.LicenseManager;

public final class DeactivateClickListener implements View.OnClickListener {
    public final TextView messageView;
    public final LicenseController controller;
    public final ProgressBar progressBar;
    public final Button button;
    public final MaterialButton deactivateButton;
    public final TextInputEditText keyInput;

    public DeactivateClickListener(
            Button button,
            ProgressBar progressBar,
            TextView messageView,
            LicenseController controller,
            MaterialButton deactivateButton,
            TextInputEditText keyInput
    ) {
        this.messageView = messageView;
        this.controller = controller;
        this.progressBar = progressBar;
        this.button = button;
        this.deactivateButton = deactivateButton;
        this.keyInput = keyInput;
    }

    @Override
    public final void onClick(View view) {
        ProgressBar progressBar = this.progressBar;
        Button button = this.button;
        MaterialButton deactivateButton = this.deactivateButton;
        TextInputEditText keyInput = this.keyInput;

        // Locking first keeps a second tap from starting another deactivation, or an activation,
        // while this one is pending.
        LicenseController.setBusy(progressBar, button, deactivateButton, keyInput, true);
        TextView messageView = this.messageView;
        messageView.setText("Deactivating\u2026");

        LicenseManager manager = this.controller.licenseManager;
        DeactivateResultCallback callback = new DeactivateResultCallback(
                button,
                progressBar,
                messageView,
                this.controller,
                deactivateButton,
                keyInput
        );

        manager.getClass();
        String key = manager.getLicenseKey();
        String instanceId = manager.getInstanceId();
        // The remote request needs both values; if either is missing there is nothing to send.
        if (key != null && instanceId != null) {
            // Mode 1 selects NetworkTask's deactivate branch, which sends the key and instance id
            // and passes a SuccessResult or ErrorResult to the callback.
            Thread t = new Thread(new NetworkTask(manager, key, instanceId, callback, 1));
            t.start();
        } else {
            // Nothing stored to deactivate remotely: just clear locally
            manager.clearLicense();
            // Called here on the UI thread, so the callback's runOnUiThread runs the update at
            // once and the controls unlock before onClick returns.
            callback.invoke(SuccessResult.INSTANCE);
        }
    }
}

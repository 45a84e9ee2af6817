/*
 * Applies an activation result on the UI thread. It first unlocks the dialog controls and
 * refreshes the license button label, then on success closes the dialog, sets the activity's
 * status text and runs the optional success action. On failure the dialog stays open showing the
 * error message, so the user can correct the key and try again.
 */
package app.adb;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import kotlin.jvm.functions.Function0;

public final class ActivationUiUpdate implements Runnable {
    public final LicenseController controller;
    public final ActivationResult result;
    public final AlertDialog dialog;
    public final Function0 onSuccess;
    public final TextView messageView;
    public final ProgressBar progressBar;
    public final Button button;
    public final MaterialButton deactivateButton;
    public final TextInputEditText keyInput;

    public ActivationUiUpdate(
            LicenseController controller,
            ActivationResult result,
            AlertDialog dialog,
            Function0 onSuccess,
            TextView messageView,
            ProgressBar progressBar,
            Button button,
            MaterialButton deactivateButton,
            TextInputEditText keyInput
    ) {
        this.controller = controller;
        this.result = result;
        this.dialog = dialog;
        this.onSuccess = onSuccess;
        this.messageView = messageView;
        this.progressBar = progressBar;
        this.button = button;
        this.deactivateButton = deactivateButton;
        this.keyInput = keyInput;
    }

    @Override
    public final void run() {
        // Unlocking comes before the branch so the controls are usable again after both success
        // and error.
        LicenseController.setBusy(progressBar, button, deactivateButton, keyInput, false);
        // Refreshed for either outcome so the label follows whatever license state the manager now
        // holds.
        controller.updateLicenseButton();

        if (result instanceof SuccessResult) {
            dialog.dismiss();
            controller.activity.getStatusText().setText("License activated");
            // onSuccess is null when the dialog was opened through LicenseClickListener, which
            // passes none.
            if (onSuccess != null) onSuccess.invoke();
        } else if (result instanceof ErrorResult) {
            ErrorResult error = (ErrorResult) result;
            messageView.setText(error.message);
        } else {
            // Reached only by an ActivationResult subclass other than SuccessResult and
            // ErrorResult.
            throw new kotlin.NoWhenBranchMatchedException();
        }
    }
}
